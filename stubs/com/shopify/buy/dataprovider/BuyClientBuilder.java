// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): makes the BuyClient for a
// shop domain (host:port of the shop), its API key and the app id.
package com.shopify.buy.dataprovider;

public final class BuyClientBuilder {
    private String mShopDomain;
    private String mApiKey;
    private String mAppId;

    public BuyClientBuilder shopDomain(String shopDomain) {
        mShopDomain = shopDomain;
        return this;
    }

    public BuyClientBuilder apiKey(String apiKey) {
        mApiKey = apiKey;
        return this;
    }

    public BuyClientBuilder appId(String appId) {
        mAppId = appId;
        return this;
    }

    public BuyClient build() {
        return new BuyClient(mShopDomain, mApiKey, mAppId);
    }
}
