/*
 * Builds a radio group with one button per product variant, each labelled with its title and
 * formatted price, checks the given variant's button, and hands the group to the details view in
 * place of any earlier selector. When the checked button changes, the public listener field, if
 * set, receives the matching variant.
 */
package com.taldatra.app.shopping.ui;

import android.app.Activity;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.text.NumberFormat;
import java.util.List;

/**
 * Shows the variants of a product with their prices in the details view, the given one checked,
 * and tells the listener which one the user picks.
 */
public final class VariantSelectionController {
    public OnVariantSelectedListener listener;

    public interface OnVariantSelectedListener {
        void onVariantSelected(ProductVariant variant);
    }

    public VariantSelectionController(final Activity activity, final ProductDetailsFragmentView view, final Product product,
                                      final ProductVariant variant, final ProductDetailsTheme theme, final NumberFormat currencyFormat) {
        final List<ProductVariant> variants = product.getVariants();
        final RadioGroup group = new RadioGroup(activity);
        for (final ProductVariant v : variants) {
            final RadioButton button = new RadioButton(activity);
            button.setId(View.generateViewId());
            button.setText(v.getTitle() + " \u2014 " + currencyFormat.format(Double.parseDouble(v.getPrice())));
            button.setTextColor(theme.textColor);
            group.addView(button);
            // The match is by reference, so the given variant is checked only if it is the very
            // object in product.getVariants().
            if (v == variant) {
                group.check(button.getId());
            }
        }
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final RadioGroup radioGroup, final int checkedId) {
                if (listener != null) {
                    // A button's position in the group equals its variant's index, because buttons
                    // were added in list order and the group holds nothing else.
                    listener.onVariantSelected(variants.get(radioGroup.indexOfChild(radioGroup.findViewById(checkedId))));
                }
            }
        });
        view.setVariantSelector(group);
    }
}
