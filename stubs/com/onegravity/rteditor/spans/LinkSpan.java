// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.spans.LinkSpan,
// the base of the editor's link spans. A URLSpan, so that android.text.Html writes it as <a href>;
// a click goes to the editor, which hands it to its RTManager's link click handlers.
package com.onegravity.rteditor.spans;

import android.text.style.URLSpan;
import android.view.View;

import com.onegravity.rteditor.RTEditText;

public abstract class LinkSpan extends URLSpan {

    protected LinkSpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        if (widget instanceof RTEditText) {
            ((RTEditText) widget).onLinkClick(this);
        }
    }
}
