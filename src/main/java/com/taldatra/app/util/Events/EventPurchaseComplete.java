/*
 * Carries the purchased SKU string in a public final field.
 */
package com.taldatra.app.util.Events;

public class EventPurchaseComplete {
    public final String mSku;

    public EventPurchaseComplete(final String sku) {
        mSku = sku;
    }
}
