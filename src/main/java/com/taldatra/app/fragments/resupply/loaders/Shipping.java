/*
 * Immutable holder that pairs a shipping address with an optional shipping id.
 */
package com.taldatra.app.fragments.resupply.loaders;

import com.google.common.base.Optional;
import com.shopify.buy.model.Address;

public final class Shipping {
    public final Address mAddress;
    private final Optional<Long> mShippingId;

    public Shipping(Optional<Long> shippingId, Address address) {
        mShippingId = shippingId;
        mAddress = address;
    }
}
