/*
 * Carries one long product id in a public final field.
 */
package com.taldatra.app.util.Events;

public class EventProductClicked {
    public final long mProductId;

    public EventProductClicked(final long productId) {
        mProductId = productId;
    }
}
