// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.api.RTProxyImpl,
// the editor's access to the activity (kept; the stand-in starts no pickers of its own).
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {

    private final Activity mActivity;

    public RTProxyImpl(Activity activity) {
        mActivity = activity;
    }
}
