// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.utils.HttpLinkClickHandler,
// the app's handler of a click on a web link.
package com.onegravity.rteditor.utils;

import com.onegravity.rteditor.spans.HttpLinkSpan;

public interface HttpLinkClickHandler {

    void handleHttpLinkClick(HttpLinkSpan span);
}
