/*
 * Carries one loaded Shipping object in a public final field.
 */
package com.taldatra.app.util.Events;

import com.taldatra.app.fragments.resupply.loaders.Shipping;

public class EventShippingLoaded {
    public final Shipping mShipping;

    public EventShippingLoaded(final Shipping shipping) {
        mShipping = shipping;
    }
}
