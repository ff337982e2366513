// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.RTEditText.
// An EditText on Android's own text classes: rich text is HTML shown as spans (android.text.Html),
// its links as the editor's AppLinkSpan and HttpLinkSpan, and written back to HTML the same way.
package com.onegravity.rteditor;

import android.content.Context;
import android.graphics.Rect;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;

import com.onegravity.rteditor.api.format.RTFormat;
import com.onegravity.rteditor.spans.AppLinkSpan;
import com.onegravity.rteditor.spans.HttpLinkSpan;
import com.onegravity.rteditor.spans.LinkSpan;

public class RTEditText extends EditText {

    /** The RTManager this editor is registered with. */
    RTManager mListener;

    public RTEditText(Context context) {
        super(context);
    }

    public RTEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RTEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Shows the content: as rich text, HTML turned into spans; else as plain text. */
    public void setRichTextEditing(boolean useRTFormatting, String content) {
        if (!useRTFormatting) {
            setText(content);
            return;
        }
        final SpannableStringBuilder text = new SpannableStringBuilder(
                Html.fromHtml(content == null ? "" : content, Html.FROM_HTML_MODE_LEGACY));
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final AppLinkSpan appLink = AppLinkSpan.fromUrl(span.getURL());
            final LinkSpan link = appLink != null ? appLink : new HttpLinkSpan(span.getURL());
            text.setSpan(link, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
            text.removeSpan(span);
        }
        // Html ends each paragraph with blank lines; drop them so that loading and saving don't add lines
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') end--;
        setText(text.delete(end, text.length()));
    }

    /** The text in the given format: HTML, with the links as <a href> (app links as app://TYPE/ID). */
    public String getText(RTFormat format) {
        final SpannableStringBuilder text = new SpannableStringBuilder(getText());
        BaseInputConnection.removeComposingSpans(text);
        return Html.toHtml(text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
    }

    /** A click on a link: followed (by the RTManager's handlers) while the text is not being edited. */
    public void onLinkClick(LinkSpan span) {
        if (!isFocusable() && mListener != null) {
            mListener.onLinkClick(span);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && !isFocusable() && getLayout() != null) {
            final int offset = getOffsetForPosition(event.getX(), event.getY());
            final LinkSpan[] links = getText().getSpans(offset, offset, LinkSpan.class);
            if (links.length > 0) {
                links[0].onClick(this);
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (mListener != null) {
            mListener.onFocusChanged(this, focused);
        }
    }
}
