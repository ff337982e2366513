// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): the answer of a BuyClient call.
package com.shopify.buy.dataprovider;

public interface Callback<T> {
    void success(T response);

    void failure(BuyClientError error);
}
