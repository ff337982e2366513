/*
 * Carries the clicked suggestion text and the caller-supplied fragment number.
 */
package com.taldatra.app.util.Events;

public class EventSearchSuggestionClicked {
    public final int mFragmentNumber;
    public final String mText;

    public EventSearchSuggestionClicked(int fragmentNumber, String text) {
        mFragmentNumber = fragmentNumber;
        mText = text;
    }
}
