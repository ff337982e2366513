/*
 * Adds one unit of the fragment's currently selected variant to the cart by posting an
 * EventAddVariantToCart on the default EventBus when the view is clicked.
 */
package com.taldatra.app.fragments.resupply;

import android.view.View;

import com.taldatra.app.util.Events.EventAddVariantToCart;

import org.greenrobot.eventbus.EventBus;

final class AddToCartClickListener implements View.OnClickListener {
    final ResupplyProductDetailsFragment fragment;

    AddToCartClickListener(ResupplyProductDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View v) {
        EventBus.getDefault().post(new EventAddVariantToCart(fragment.variant, 1, true));
    }
}
