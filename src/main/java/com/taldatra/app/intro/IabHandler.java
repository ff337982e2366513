/*
 * Setup of the billing helper starts as soon as the handler is created. If setup succeeds, the
 * handler registers for purchase broadcasts and queries the inventory. Each successful query
 * replaces mInventory and posts a sticky EventInventoryReceived. Broadcasts and successful
 * purchase flows both lead back to queryInventory, so the inventory is read again after each
 * change. disposeWhenFinished must be called when the activity goes away, to unregister the
 * receiver and release the helper.
 */
package com.taldatra.app.intro;

import android.content.IntentFilter;

import com.google.common.base.Optional;
import com.taldatra.app.billing.util.IabBroadcastReceiver;
import com.taldatra.app.billing.util.IabHelper;
import com.taldatra.app.billing.util.IabResult;
import com.taldatra.app.billing.util.Inventory;
import com.taldatra.app.billing.util.Purchase;
import com.taldatra.app.util.Events.EventInventoryReceived;
import com.taldatra.app.util.Events.EventPurchaseComplete;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Selector;

import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

/**
 * In-app billing for an {@link IabActivity}: which trails and offline-map SKUs are paid and
 * purchased, and the purchase flow. A trail is paid when its selector has an "sku" tag.
 */
public final class IabHandler implements IabBroadcastReceiver.IabBroadcastListener {

    // The app's public key from its Play listing is not in the sources: no purchase verifies.
    private static final String BASE64_PUBLIC_KEY = "";

    public final IabHelper mHelper;
    /**
     * Checked before the inventory in isSkuPurchased, so a SKU listed here counts as purchased
     * even before the inventory shows it.
     */
    public final Set<String> mSkusJustPurchased = new HashSet<>();
    private final IabActivity mIabActivity;
    /**
     * Null until the first successful query; until then only mSkusJustPurchased counts.
     */
    private Inventory mInventory = null;
    /**
     * Set only when setup succeeds; null tells disposeWhenFinished there is nothing to unregister.
     */
    private IabBroadcastReceiver mBroadcastReceiver = null;

    public IabHandler(final IabActivity iabActivity) {
        mIabActivity = iabActivity;
        mHelper = new IabHelper(iabActivity.getActivity(), BASE64_PUBLIC_KEY);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(final IabResult result) {
                // After a failed setup nothing is registered or queried, so mInventory stays null
                // and every paid trail reads as not purchased unless it is in mSkusJustPurchased.
                if (result.isSuccess()) {
                    // purchases made outside the app are announced by this broadcast
                    mBroadcastReceiver = new IabBroadcastReceiver(IabHandler.this);
                    mIabActivity.getActivity().registerReceiver(mBroadcastReceiver,
                            new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED"));
                    queryInventory();
                }
            }
        });
    }

    private void queryInventory() {
        mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {
                if (result.isSuccess()) {
                    mInventory = inventory;
                    // Sticky, so a subscriber that registers later still gets the latest notice.
                    EventBus.getDefault().postSticky(new EventInventoryReceived());
                }
            }
        });
    }

    @Override
    public void receivedBroadcast() {
        queryInventory();
    }

    public static boolean isTrailPaid(final Selector selector) {
        return TagUtils.containsKey(selector.tags, "sku");
    }

    public boolean isTrailPurchased(final Selector selector) {
        final Optional<String> sku = TagUtils.getStringByKey(selector.tags, "sku");
        // A trail without a sku tag is never purchased, though it is also not paid.
        return sku.isPresent() && isSkuPurchased(sku.get());
    }

    public boolean isSkuPurchased(final String sku) {
        return mSkusJustPurchased.contains(sku) || (mInventory != null && mInventory.hasPurchase(sku));
    }

    /** A paid trail not yet purchased is bought first; any other is shown for confirmation. */
    public void handleTrailClick(final Selector selector) {
        // Example: a trail tagged sku=x whose SKU is not purchased starts the purchase of x. Once
        // x is bought, the same click falls through to the eta check and then to the confirmation
        // dialog.
        if (isTrailPaid(selector) && !isTrailPurchased(selector)) {
            attemptSkuPurchase(TagUtils.getStringByKey(selector.tags, "sku").get());
        } else if (TagUtils.containsKey(selector.tags, "eta")) {
            // not available yet
            ShowTrailETAInfoDialog.showDialog(mIabActivity.getActivity(), selector);
        } else {
            ConfirmSelectedTrailDialog.showDialog(this, selector);
        }
    }

    public void attemptSkuPurchase(final String sku) {
        // The result comes through the listener. On success the event is posted first, then the
        // inventory is queried again, so isSkuPurchased sees the new SKU once that query returns.
        mHelper.launchPurchaseFlow(mIabActivity.getActivity(), sku, 10001,
                new IabHelper.OnIabPurchaseFinishedListener() {
                    @Override
                    public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {
                        if (result.isSuccess()) {
                            EventBus.getDefault().post(new EventPurchaseComplete(purchase.getSku()));
                            queryInventory();
                        }
                    }
                }, "");
    }

    public IabActivity getIabActivity() {
        return mIabActivity;
    }

    public void disposeWhenFinished() {
        if (mBroadcastReceiver != null) {
            mIabActivity.getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        // The receiver is unregistered before the helper is disposed, so no broadcast can start a
        // query on a disposed helper.
        mHelper.disposeWhenFinished();
    }
}
