/*
 * Builds the product details page in code: once the layout is inflated, it inserts an image, a
 * title, a price line, a container for the variant selector and a description at child positions 0
 * to 4, ahead of any children the layout declared. Callers then set the theme and currency format
 * and pass the product. After that, setVariant rewrites only the price line, and the selector view
 * comes from outside through setVariantSelector.
 */
package com.taldatra.app.shopping.ui;

import android.app.Fragment;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;

import java.text.NumberFormat;

/**
 * The product details page: image, title, price of the selected variant, the variant selection,
 * the description, and the checkout button of its layout.
 */
public final class ProductDetailsFragmentView extends LinearLayout {
    private ImageView mImageView;
    private TextView mTitleView;
    private TextView mPriceView;
    private LinearLayout mVariantSelectorContainer;
    private TextView mDescriptionView;
    /**
     * Defaults to the device locale's currency format; setCurrencyFormat replaces it, and only
     * prices set after that call use the new format.
     */
    private NumberFormat mCurrencyFormat = NumberFormat.getCurrencyInstance();

    public ProductDetailsFragmentView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        final Context context = getContext();
        mImageView = new ImageView(context);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The image is 200 dp tall: on a density-2.0 screen that is 400 px, and the int cast drops
        // any fractional pixel.
        addView(mImageView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (200 * getResources().getDisplayMetrics().density)));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(mTitleView, 1);
        mPriceView = new TextView(context);
        addView(mPriceView, 2);
        mVariantSelectorContainer = new LinearLayout(context);
        addView(mVariantSelectorContainer, 3);
        mDescriptionView = new TextView(context);
        addView(mDescriptionView, 4);
    }

    public void setTheme(final ProductDetailsTheme theme) {
        setBackgroundColor(theme.backgroundColor);
        mTitleView.setTextColor(theme.textColor);
        mPriceView.setTextColor(theme.accentColor);
        mDescriptionView.setTextColor(theme.textColor);
    }

    public void setCurrencyFormat(final NumberFormat currencyFormat) {
        mCurrencyFormat = currencyFormat;
    }

    public void setProduct(final Fragment fragment, final Product product, final ProductVariant variant) {
        mTitleView.setText(product.getTitle());
        // A null body shows as empty text instead of being passed to Html.fromHtml.
        mDescriptionView.setText(product.getBodyHtml() == null ? "" : Html.fromHtml(product.getBodyHtml()));
        if (product.getImages() != null && !product.getImages().isEmpty()) {
            // Only the first image is loaded, through Glide tied to the fragment; with no images,
            // the image view keeps whatever it showed before.
            Glide.with(fragment).load(product.getImages().get(0).getSrc()).into(mImageView);
        }
        setVariant(variant);
    }

    public void setVariant(final ProductVariant variant) {
        // The price string is parsed as a double, so "12.5" with a US dollar format and a variant
        // titled "Large" shows "$12.50 · Large"; a non-numeric price throws NumberFormatException.
        mPriceView.setText(mCurrencyFormat.format(Double.parseDouble(variant.getPrice())) + " \u00B7 " + variant.getTitle());
    }

    final void setVariantSelector(final View selector) {
        mVariantSelectorContainer.removeAllViews();
        mVariantSelectorContainer.addView(selector);
    }
}
