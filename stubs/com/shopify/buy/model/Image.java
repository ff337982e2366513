// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a product image.
package com.shopify.buy.model;

public final class Image {
    private String src;

    public String getSrc() {
        return src;
    }
}
