// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.spans.HttpLinkSpan, a web link.
package com.onegravity.rteditor.spans;

public class HttpLinkSpan extends LinkSpan {

    public HttpLinkSpan(String url) {
        super(url);
    }
}
