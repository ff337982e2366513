// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.api.RTApi,
// what an RTManager is given: the application context, the activity proxy and the media factory.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTApi {

    private final Context mContext;
    private final RTProxyImpl mProxy;
    private final RTMediaFactoryImpl mMediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        mContext = context;
        mProxy = proxy;
        mMediaFactory = mediaFactory;
    }
}
