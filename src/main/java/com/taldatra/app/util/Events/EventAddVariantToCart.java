/*
 * Carries a Shopify ProductVariant, a quantity and a flag for showing a confirmation Crouton. The
 * constructor does not check quantity, so zero or negative values pass through to the receiver.
 */
package com.taldatra.app.util.Events;

import com.shopify.buy.model.ProductVariant;

public final class EventAddVariantToCart {
    public final ProductVariant mVariant;
    public final int mQuantity;
    public final boolean mShowConfirmCrouton;

    public EventAddVariantToCart(final ProductVariant variant, final int quantity, final boolean showConfirmCrouton) {
        mVariant = variant;
        mQuantity = quantity;
        mShowConfirmCrouton = showConfirmCrouton;
    }
}
