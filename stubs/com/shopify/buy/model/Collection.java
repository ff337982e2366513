// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a collection of products.
package com.shopify.buy.model;

public final class Collection {
    private long collectionId;
    private String title;
    private String imageUrl;

    public long getCollectionId() {
        return collectionId;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
