// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): the shop, as BuyClient.getShop answers it.
package com.shopify.buy.model;

public final class Shop {
    private String name;
    private String domain;
    private String currency;
}
