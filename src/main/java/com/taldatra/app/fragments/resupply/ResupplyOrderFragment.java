/*
 * Runs a six-page order wizard in a ViewPager whose current page is kept in the shared preference
 * RESUPPLY_ORDER_ACTIVE_PAGE. Pages change by writing that preference, and the listener in
 * mSPListener then moves the pager to match; the pager writes swipes back to the same key. mOrder
 * collects the ETA, the address and the shipping id from EventBus events, handled on the main
 * thread while the fragment is registered, and it is saved whenever the first two pages are left
 * through showPage.
 */
package com.taldatra.app.fragments.resupply;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.fragments.PersistentFragment;
import com.taldatra.app.fragments.resupply.adapters.ResupplyOrderFragmentPagerAdapter;
import com.taldatra.app.util.Events.EventAddVariantToCart;
import com.taldatra.app.util.Events.EventCollectionClicked;
import com.taldatra.app.util.Events.EventEtaDatePicked;
import com.taldatra.app.util.Events.EventProductClicked;
import com.taldatra.app.util.Events.EventShippingIdClicked;
import com.taldatra.app.util.Events.EventShippingLoaded;
import com.taldatra.app.util.SP;
import com.shopify.buy.model.Address;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The resupply order being built, page by page: ETA, shipping, collections, products, product details
 * and cart. The page is SP RESUPPLY_ORDER_ACTIVE_PAGE (back steps it down), the order SP RESUPPLY_ORDER_ID.
 */
public final class ResupplyOrderFragment extends PersistentFragment {
    /**
     * Filled by the event handlers below, and handed to each add-to-cart runnable.
     */
    private final ResupplyOrder mOrder = new ResupplyOrder();
    private ViewPager mPager;
    private View mNextButton;

    @Override public final int titleResourceId() { return R.string.title_fragment_orders; }
    @Override public final int layoutResourceId() { return R.layout.fragment_resupply_order; }
    @Override public final int fragmentLevel() { return 1; }
    @Override public final int fragmentNumber() { return 19; }
    /**
     * Nothing to save here, because the page and the chosen ids are already in the shared
     * preferences.
     */
    @Override protected final void saveState() { }
    @Override protected final void resumeState() { }

    @Override
    public final void prepareActionBar() {
        if (getView() != null) {
            Toolbar toolbar = (Toolbar) getView().findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.getMenu().clear();
                toolbar.inflateMenu(R.menu.menu_blank);
                toolbar.setTitle(R.string.title_fragment_orders);
                toolbar.setNavigationIcon(R.drawable.md_nav_back);
                toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().onBackPressed();
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        mPager = (ViewPager) v.findViewById(R.id.pager);
        mPager.setAdapter(new ResupplyOrderFragmentPagerAdapter(getChildFragmentManager()));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Swipes are stored too, so a recreated fragment reopens on the page last shown.
                SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", position).apply();
                // Index 5 is the cart, the last page, which has no next step.
                mNextButton.setVisibility(position < 5 ? View.VISIBLE : View.GONE);
            }
        });
        mNextButton = v.findViewById(R.id.next);
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through showPage so that leaving page 0 or 1 saves the order; the button is
                // hidden on the last page, so page + 1 stays in range.
                showPage(mPager.getCurrentItem() + 1);
            }
        });
        // onPageSelected does not fire for the page that is already current, such as 0, so the
        // button's visibility is set here as well.
        final int activePage = SP.getDef().getInt("RESUPPLY_ORDER_ACTIVE_PAGE", 0);
        mPager.setCurrentItem(activePage);
        mNextButton.setVisibility(activePage < 5 ? View.VISIBLE : View.GONE);

        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // This makes the preference the way to move the pager: showPage and the collection
                // and product handlers only write it. A write from onPageSelected stores the page
                // already shown, so moving there again changes nothing.
                if (key.equals("RESUPPLY_ORDER_ACTIVE_PAGE")) {
                    mPager.setCurrentItem(sharedPreferences.getInt(key, 0));
                }
            }
        };
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        prepareActionBar();
        super.onActivityCreated(savedInstanceState);
        // EventBus throws when a subscriber registers twice, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /** Goes to a page; leaving the ETA or shipping page saves the order. */
    private void showPage(int page) {
        // Checked before the page changes, so the current item is the page being left.
        if (mPager.getCurrentItem() <= 1) {
            mOrder.saveOrder();
        }
        SP.getDef().edit().putInt("RESUPPLY_ORDER_ACTIVE_PAGE", page).apply();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventEtaDatePicked ev) {
        mOrder.mEta = ev.mEta;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventShippingLoaded ev) {
        mOrder.mAddress = ev.mShipping.mAddress;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventShippingIdClicked ev) {
        // An absent id is stored as 0 and leaves the page as it is, but the typed address is still
        // taken.
        mOrder.mShippingId = ev.mShippingId.or(0L);
        mOrder.mAddress = toAddress(ev.mAddress);
        if (ev.mShippingId.isPresent()) {
            showPage(2);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCollectionClicked ev) {
        // Stores the chosen collection and moves to the products page, 3, in one edit.
        SP.getDef().edit().putLong("RESUPPLY_COLLECTION_ID", ev.mCollectionId).putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 3).apply();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventProductClicked ev) {
        SP.getDef().edit().putLong("RESUPPLY_PRODUCT_ID", ev.mProductId).putInt("RESUPPLY_ORDER_ACTIVE_PAGE", 4).apply();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventAddVariantToCart ev) {
        // Runs on its own thread, off the main thread this handler is called on; the order id is 0
        // if none has been stored.
        new Thread(new ResupplyOrder.AddToCartRunnable(mOrder, SP.getDef().getLong("RESUPPLY_ORDER_ID", 0L), ev.mVariant, ev.mQuantity, ev.mShowConfirmCrouton)).start();
    }

    /** Reads "street[, more], city, ST zip", as the shipping page types it and points' addresses are written. */
    private static Address toAddress(String text) {
        final Address address = new Address();
        // The regex removes spaces before each comma but at most one space after it, and the limit
        // of -1 keeps empty trailing parts. Null text gives one empty part, so only address1 is
        // set, to an empty string.
        final String[] parts = text == null ? new String[] { "" } : text.split("\\s*,\\s?", -1);
        final int n = parts.length;
        address.setAddress1(parts[0].trim());
        // For example, "1 Main St, Unit 2, Townville, ST 12345" splits into 4 parts: address1 "1
        // Main St", address2 "Unit 2" (parts 1 to n-3, joined with ", "), city "Townville",
        // province "ST" and zip "12345".
        if (n > 3) {
            address.setAddress2(TextUtils.join(", ", Arrays.copyOfRange(parts, 1, n - 2)));
        }
        // From three parts up, the last two are the city and "state zip". A last part with no
        // space gives an empty zip.
        if (n > 2) {
            address.setCity(parts[n - 2]);
            final String[] stateZip = parts[n - 1].split(" ", 2);
            address.setProvinceCode(stateZip[0]);
            address.setZip(stateZip.length > 1 ? stateZip[1] : "");
        } else if (n == 2) {
            address.setCity(parts[1]);
        }
        return address;
    }
}
