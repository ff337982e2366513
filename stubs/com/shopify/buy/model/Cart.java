// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): the line items to check out.
package com.shopify.buy.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class Cart {
    private final List<CartLineItem> lineItems = new ArrayList<>();

    public List<CartLineItem> getLineItems() {
        return lineItems;
    }

    /** Sets the quantity of the variant's line item, adding it, or removing it at 0 or less. */
    public void setVariantQuantity(ProductVariant variant, int quantity) {
        for (Iterator<CartLineItem> it = lineItems.iterator(); it.hasNext(); ) {
            CartLineItem item = it.next();
            if (item.getVariant().getId() == variant.getId()) {
                if (quantity > 0) {
                    item.quantity = quantity;
                } else {
                    it.remove();
                }
                return;
            }
        }
        if (quantity > 0) {
            lineItems.add(new CartLineItem(variant, quantity));
        }
    }
}
