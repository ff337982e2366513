// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): one option of a variant (e.g. Size: Large).
package com.shopify.buy.model;

public final class OptionValue {
    private String name;
    private String value;
}
