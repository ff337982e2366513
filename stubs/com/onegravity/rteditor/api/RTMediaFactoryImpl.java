// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.api.RTMediaFactoryImpl,
// the factory of embedded images (kept; the stand-in embeds no media).
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTMediaFactoryImpl {

    private final Context mContext;

    public RTMediaFactoryImpl(Context context) {
        mContext = context;
    }
}
