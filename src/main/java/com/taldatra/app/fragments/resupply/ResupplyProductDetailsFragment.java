/*
 * Shows one product loaded by a ProductDetailsLoader and lets the user pick a variant and add it
 * to the cart. onCreate builds the progress dialog, onCreateView inflates the details view, and
 * onViewCreated wires the theme, the checkout button and a preference listener. onActivityCreated
 * then starts loader 29. When the loader delivers, the product and its first variant are pushed
 * into the view. Variant selections update the shared variant field, which the add-to-cart
 * listener reads on click.
 */
package com.taldatra.app.fragments.resupply;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taldatra.app.R;
import com.taldatra.app.fragments.DelayedEventFragment;
import com.taldatra.app.fragments.resupply.loaders.ProductDetailsLoader;
import com.taldatra.app.shopping.ui.ProductDetailsFragmentView;
import com.taldatra.app.shopping.ui.ProductDetailsTheme;
import com.taldatra.app.shopping.ui.VariantSelectionController;
import com.shopify.buy.model.Product;
import com.shopify.buy.model.ProductVariant;
import com.shopify.buy.utils.CurrencyFormatter;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ResupplyProductDetailsFragment extends DelayedEventFragment {
    /**
     * Cleared back to false on every resume.
     */
    private final AtomicBoolean cancelledCheckout = new AtomicBoolean(false);
    private ProductDetailsTheme theme;
    private ProductDetailsFragmentView view;
    private Button checkoutButton;
    private boolean viewCreated;
    private Product product;
    /**
     * Package-private so that AddToCartClickListener can read the current selection when posting
     * the cart event.
     */
    ProductVariant variant;
    private ProgressDialog progressDialog;
    /**
     * Keeps the fragment's variant, the details view and the checkout button's enabled state in
     * step with the user's choice, so an unavailable variant cannot be added.
     */
    private final VariantSelectionController.OnVariantSelectedListener
            onVariantSelectedListener = new VariantSelectionController.OnVariantSelectedListener() {
        public final void onVariantSelected(ProductVariant selectedVariant) {
            ResupplyProductDetailsFragment.this.variant = selectedVariant;
            ResupplyProductDetailsFragment.this.view.setVariant(selectedVariant);
            ResupplyProductDetailsFragment.this.checkoutButton.setEnabled(selectedVariant.isAvailable());
        }
    };

    @Override
    protected void saveState() {

    }

    @Override
    protected void resumeState() {

    }

    @Override
    public int titleResourceId() {
        return 0;
    }

    @Override
    public int layoutResourceId() {
        return 0;
    }

    @Override
    public int fragmentLevel() {
        return 0;
    }

    @Override
    public int fragmentNumber() {
        return 0;
    }

    @Override
    public Loader<Product> onCreateLoader(int id, Bundle args) {
        return new ProductDetailsLoader(getActivity());
    }

    @Override
    protected void onLoadFinishedAfterDrawerClose(Loader loader, Object data) {
        Product product = (Product) data;
        if (product != null) {
            this.product = product;
            // Defaults the selection to the first variant; a product with an empty variant list
            // makes get(0) throw.
            variant = product.getVariants().get(0);

            // The view, theme and checkout button are only assigned once onViewCreated has run, so
            // binding before then would hit null fields.
            if (viewCreated && this.product != null) {

                NumberFormat currencyFormat = CurrencyFormatter.getFormatter(Locale.getDefault(), "USD");
                Activity activity = this.getActivity();
                ProductDetailsFragmentView detailsView = this.view;
                Product currentProduct = this.product;
                ProductVariant currentVariant = this.variant;
                ProductDetailsTheme currentTheme = this.theme;
                // The controller receives the same formatter as the view, so prices shown by both
                // match; its listener routes later selections back into this fragment.
                VariantSelectionController variantSelectionController = new VariantSelectionController(activity, detailsView, currentProduct, currentVariant, currentTheme, currencyFormat);
                variantSelectionController.listener = this.onVariantSelectedListener;
                this.view.setCurrencyFormat(currencyFormat);
                this.view.setProduct(this, this.product, this.variant);
                this.checkoutButton.setEnabled(this.variant.isAvailable());
            } else {
                if (!this.progressDialog.isShowing()) {
                    this.getString(R.string.loading);
                    this.getString(R.string.loading_product_details);
                    new FinishActivityRunnable(this);
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root of fragment_product_details must be a ProductDetailsFragmentView or this cast
        // throws ClassCastException.
        view =  (ProductDetailsFragmentView) inflater.inflate(R.layout.fragment_product_details, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;

        theme = new ProductDetailsTheme(getResources());
        this.view.setTheme(theme);
        checkoutButton = (Button) this.view.findViewById(R.id.checkout_button);
        checkoutButton.setOnClickListener(new AddToCartClickListener(this));

        // A change to RESUPPLY_PRODUCT_ID forces loader 29 to fetch again, and the result
        // re-enters onLoadFinishedAfterDrawerClose. Other keys are ignored.
        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if (key.equals("RESUPPLY_PRODUCT_ID")) {
                    Loader loader = getLoaderManager().getLoader(29);
                    if (loader != null) {
                        loader.forceLoad();
                    }
                }
            }
        };
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses id 29, the same id the preference listener looks up. Because this runs after
        // onViewCreated, the view fields are set before the first result arrives.
        getLoaderManager().initLoader(29, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // Indeterminate and cancelable, so no progress value is needed and the user can dismiss
        // it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the button without checking variant availability. A later load or selection
        // re-applies the availability check.
        checkoutButton.setEnabled(true);
        cancelledCheckout.set(false);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
