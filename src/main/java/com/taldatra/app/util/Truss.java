package com.taldatra.app.util;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Builds styled text: a span pushed covers all text appended until it is popped.
 */
public final class Truss {

    public final SpannableStringBuilder builder = new SpannableStringBuilder();

    private final Deque<Object[]> mOpenSpans = new ArrayDeque<>();

    public static Object italicSpan() {
        return new StyleSpan(Typeface.ITALIC);
    }

    public Truss append(final CharSequence text) {
        builder.append(text);
        return this;
    }

    /** Starts a span at the current end of the text. */
    public Truss pushSpan(final Object span) {
        mOpenSpans.push(new Object[]{span, builder.length()});
        return this;
    }

    /** Ends the span pushed last, covering the text appended since. */
    public Truss popSpan() {
        final Object[] open = mOpenSpans.pop();
        builder.setSpan(open[0], (Integer) open[1], builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /** Ends any spans still open and returns the text. */
    public CharSequence build() {
        while (!mOpenSpans.isEmpty()) {
            popSpan();
        }
        return builder;
    }
}
