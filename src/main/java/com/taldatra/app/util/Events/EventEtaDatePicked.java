package com.taldatra.app.util.Events;

@SuppressWarnings("unused")
public final class EventEtaDatePicked {
    /**
     * Primitive, so an eta is always present; zero passes through unchecked.
     */
    public final long mEta;

    /**
     * @param eta The picked eta
     */
    public EventEtaDatePicked(final long eta) {
        mEta = eta;
    }
}
