// Stand-in for the Shopify Mobile Buy SDK v2 (TaldaTra's fork; not served): a currency format for a locale and
// an ISO 4217 currency code.
package com.shopify.buy.utils;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;

public final class CurrencyFormatter {
    private CurrencyFormatter() {
    }

    public static NumberFormat getFormatter(Locale locale, String currencyCode) {
        NumberFormat format = NumberFormat.getCurrencyInstance(locale);
        format.setCurrency(Currency.getInstance(currencyCode));
        return format;
    }
}
