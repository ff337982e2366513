/*
 * A TextSwitcher that skips setText when the text now shown already equals the new text. Repeating
 * the same text therefore neither switches views nor replays the transition.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextSwitcher;
import android.widget.TextView;

public class SmarterTextSwitcher extends TextSwitcher {
    @SuppressWarnings("unused")
    public SmarterTextSwitcher(final Context context) {
        super(context);
    }

    @SuppressWarnings("unused")
    public SmarterTextSwitcher(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(final CharSequence text) {
        TextView currentView = (TextView) getCurrentView();
        // Uses equals, so a CharSequence of another class with the same characters may count as
        // different.
        if (!currentView.getText().equals(text)) {
            super.setText(text);
        }
    }
}
