// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.utils.AppLinkClickHandler,
// the app's handler of a click on a link to one of its own objects.
package com.onegravity.rteditor.utils;

import com.onegravity.rteditor.spans.AppLinkSpan;

public interface AppLinkClickHandler {

    void handleAppLinkClick(AppLinkSpan span);
}
