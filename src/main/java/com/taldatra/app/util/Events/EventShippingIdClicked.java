/*
 * Carries an address string and an optional shipping id that may be absent.
 */
package com.taldatra.app.util.Events;

import com.google.common.base.Optional;

public class EventShippingIdClicked {
    public final Optional<Long> mShippingId;
    public final String mAddress;

    public EventShippingIdClicked(final Optional<Long> shipping_id, final String address) {
        mShippingId = shipping_id;
        mAddress = address;
    }
}
