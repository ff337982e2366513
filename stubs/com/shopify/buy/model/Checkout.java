// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a checkout of a Cart, as sent to
// BuyClient.createCheckout (line items, note, shipping address) and as the shop answers it (token, totals, web URL).
package com.shopify.buy.model;

import java.util.ArrayList;
import java.util.List;

public final class Checkout {
    private String token;
    private String webUrl;
    private String subtotalPrice;
    private String totalPrice;
    private String note;
    private Address shippingAddress;
    private final List<LineItem> lineItems = new ArrayList<>();

    private static final class LineItem {
        long variantId;
        int quantity;
        String title;
        String price;
    }

    public Checkout(Cart cart) {
        for (CartLineItem cartLineItem : cart.getLineItems()) {
            LineItem lineItem = new LineItem();
            lineItem.variantId = cartLineItem.getVariant().getId();
            lineItem.quantity = cartLineItem.quantity;
            lineItems.add(lineItem);
        }
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setShippingAddress(Address shippingAddress) {
        this.shippingAddress = shippingAddress;
    }
}
