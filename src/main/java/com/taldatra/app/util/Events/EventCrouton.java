/*
 * Bundles what a Crouton notification needs: text, a Crouton Style, an optional exception and an
 * optional display duration in milliseconds. Four constructors cover the combinations, and every
 * one of them sets mThrottled to false.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;

import de.keyboardsurfer.android.widget.crouton.Style;

public class EventCrouton {
    public final Exception mException;
    public final String mText;
    public final Style mStyle;
    public final Optional<Integer> mDurationMsec;
    public final boolean mThrottled;

    /**
     * The text comes from exception.toString(), so passing a null exception throws
     * NullPointerException inside this constructor.
     */
    public EventCrouton(final Exception exception, final Style style) {
        mException = exception;
        mText = exception.toString();
        mStyle = style;
        mDurationMsec = Optional.absent();
        mThrottled = false;
    }

    public EventCrouton(final String text, final Style style, final Exception exception) {
        mException = exception;
        mText = text;
        mStyle = style;
        mDurationMsec = Optional.absent();
        mThrottled = false;
    }

    /**
     * Only this constructor fills mDurationMsec: new EventCrouton("Saved", style, 3000) gives
     * Optional.of(3000) and a null exception, while the other constructors leave the duration
     * absent.
     */
    public EventCrouton(final String text, final Style style, final int durationMsec) {
        mException = null;
        mText = text;
        mStyle = style;
        mDurationMsec = Optional.of(durationMsec);
        mThrottled = false;
    }

    public EventCrouton(final String text, final Style style) {
        mException = null;
        mText = text;
        mStyle = style;
        mDurationMsec = Optional.absent();
        mThrottled = false;
    }
}
