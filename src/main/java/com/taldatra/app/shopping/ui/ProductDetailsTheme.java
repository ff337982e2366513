/*
 * Reads the three page colours from app resources once; the details view and the variant selector
 * read the package-private fields directly.
 */
package com.taldatra.app.shopping.ui;

import android.content.res.Resources;

import com.taldatra.app.R;

/**
 * The colours of the product details page.
 */
public final class ProductDetailsTheme {
    final int backgroundColor;
    final int textColor;
    final int accentColor;

    public ProductDetailsTheme(final Resources res) {
        backgroundColor = res.getColor(R.color.fragment_background);
        textColor = res.getColor(R.color.info_window_title);
        accentColor = res.getColor(R.color.theme_default_primary);
    }
}
