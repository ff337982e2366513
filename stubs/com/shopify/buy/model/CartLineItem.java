// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a variant and its quantity in a Cart.
package com.shopify.buy.model;

public final class CartLineItem {
    private final ProductVariant variant;
    int quantity;

    CartLineItem(ProductVariant variant, int quantity) {
        this.variant = variant;
        this.quantity = quantity;
    }

    public ProductVariant getVariant() {
        return variant;
    }
}
