/*
 * Wraps the in-app billing service for "inapp" items, always at API version 3. startSetup records
 * whether billing is supported, and queries and purchases answer not set up until it succeeded.
 * queryInventoryAsync runs queryPurchases off the main thread and fills an Inventory with
 * signature-checked purchases. launchPurchaseFlow starts the store's buy intent and stores the
 * request code and listener that handleActivityResult later matches. disposeWhenFinished drops the
 * pending listener and stops inventory callbacks.
 */
package com.taldatra.app.billing.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.android.vending.billing.InAppBillingService;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import org.json.JSONException;

import java.util.List;

/**
 * Talks to Google Play's in-app billing service (API 3) about the app's in-app items: set-up, the
 * items the buyer owns and the purchase flow. Each purchase counts only if its signature verifies
 * against the app's public key. Response codes 0..8 are the service's, negative ones the helper's.
 */
public final class IabHelper {
	/**
	 * The service's success code; any other code from the service is passed on unchanged.
	 */
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	/**
	 * Helper codes count down from -1001, so getResponseDesc can index HELPER_RESPONSES by -1001
	 * minus the code.
	 */
	public static final int IABHELPER_NOT_SET_UP = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	/**
	 * Indexed by the service's response code, 0 to 8.
	 */
	private static final String[] SERVICE_RESPONSES = {"OK", "User canceled", "Service unavailable",
			"Billing unavailable", "Item unavailable", "Developer error", "Error", "Item already owned",
			"Item not owned"};
	/**
	 * Indexed by -1001 minus the helper code: -1001 is index 0 and -1006 is index 5.
	 */
	private static final String[] HELPER_RESPONSES = {"Billing not set up", "Bad response received",
			"Purchase signature verification failed", "Send intent failed", "User cancelled",
			"Unknown purchase response"};

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	/**
	 * The application context, so the helper keeps no activity alive between calls.
	 */
	private final Context mContext;
	private final String mSignatureBase64;
	/**
	 * True only after startSetup found in-app billing supported.
	 */
	private boolean mSetupDone = false;
	/**
	 * Set by disposeWhenFinished; inventory results that arrive later are dropped.
	 */
	private boolean mDisposed = false;
	/**
	 * Request code of the last purchase flow that was started; handleActivityResult matches it.
	 */
	private int mRequestCode;
	/**
	 * Listener of a purchase flow still waiting for its activity result, or null when none is
	 * waiting.
	 */
	private OnIabPurchaseFinishedListener mPurchaseListener = null;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx.getApplicationContext();
		mSignatureBase64 = base64PublicKey;
	}

	public final void startSetup(OnIabSetupFinishedListener listener) {
		// Runs synchronously on the calling thread, and the listener is called before this method
		// returns.
		int response = InAppBillingService.isBillingSupported(3, mContext.getPackageName(), "inapp");
		mSetupDone = response == BILLING_RESPONSE_RESULT_OK;
		listener.onIabSetupFinished(new IabResult(response, mSetupDone ? "Setup successful." : "No in-app billing."));
	}

	/** Queries the owned items in the background; the listener is called on the main thread. */
	public final void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new ThreadPoolAsyncTask<Void, Void, IabResult>() {
			// Each query fills its own Inventory, which is handed over only when the result
			// succeeded.
			final Inventory mInventory = new Inventory();

			@Override
			protected IabResult doInBackground(Void... params) {
				return queryPurchases(mInventory);
			}

			@Override
			protected void onPostExecute(IabResult result) {
				// After dispose the listener is never called.
				if (!mDisposed) {
					listener.onQueryInventoryFinished(result, result.isSuccess() ? mInventory : null);
				}
			}
		}.executeOnThreadPool();
	}

	// adds the owned items whose signature verifies
	final IabResult queryPurchases(Inventory inventory) {
		if (!mSetupDone) {
			return new IabResult(IABHELPER_NOT_SET_UP, null);
		}
		Bundle owned = InAppBillingService.getPurchases(3, mContext.getPackageName(), "inapp", null);
		// The response code is checked before either list is used.
		int response = owned.getInt("RESPONSE_CODE");
		List<String> dataList = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
		List<String> signatureList = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			return new IabResult(response, "Error querying owned items.");
		}
		// Data and signatures pair up by index, so a missing list or lists of different sizes make
		// the whole answer unusable.
		if (dataList == null || signatureList == null || dataList.size() != signatureList.size()) {
			return new IabResult(IABHELPER_BAD_RESPONSE, "Owned items incomplete.");
		}
		for (int i = 0; i < dataList.size(); i++) {
			// A purchase whose signature fails is left out and the query goes on; a purchase whose
			// JSON cannot be parsed fails the whole query.
			if (Security.verifyPurchase(mSignatureBase64, dataList.get(i), signatureList.get(i))) {
				try {
					inventory.addPurchase(new Purchase(dataList.get(i), signatureList.get(i)));
				} catch (JSONException e) {
					return new IabResult(IABHELPER_BAD_RESPONSE, "Bad purchase data.");
				}
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
	}

	/** Starts buying sku; the result comes to handleActivityResult (requestCode), then to the listener. */
	public final void launchPurchaseFlow(Activity act, String sku, int requestCode,
										 OnIabPurchaseFinishedListener listener, String extraData) {
		// If the helper is not set up or is disposed, the listener hears at once and gets no
		// purchase.
		if (!mSetupDone || mDisposed) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_NOT_SET_UP, null), null);
			return;
		}
		Bundle buyIntentBundle = InAppBillingService.getBuyIntent(3, mContext.getPackageName(), sku, "inapp", extraData);
		int response = buyIntentBundle.getInt("RESPONSE_CODE");
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy " + sku), null);
			return;
		}
		PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
		// The request code and listener are stored before the intent starts, because the result
		// arrives later through handleActivityResult.
		mRequestCode = requestCode;
		mPurchaseListener = listener;
		try {
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// If the intent cannot be sent, no result will come, so the pending listener is
			// cleared and told at once.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, null), null);
		}
	}

	/** @return whether the result was the purchase flow's (and so handled here) */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Other request codes, or results when no purchase is pending, are left to the caller.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// The listener is cleared before it is called, so a second result for the same code
		// returns false.
		mPurchaseListener = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, null), null);
		} else if (resultCode != Activity.RESULT_OK || data == null
				|| data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK) != BILLING_RESPONSE_RESULT_OK) {
			// A result code other than OK, missing data, or a RESPONSE_CODE extra other than 0
			// ends here; a missing RESPONSE_CODE counts as 0.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, null), null);
		} else {
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			// The purchase is reported only when its data verifies against the public key.
			if (!Security.verifyPurchase(mSignatureBase64, purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED, null), null);
				return true;
			}
			try {
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
						new Purchase(purchaseData, dataSignature));
			} catch (JSONException e) {
				// Data that verified but is not JSON with a productId is reported as a bad
				// response.
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, null), null);
			}
		}
		return true;
	}

	/** Ends the helper: no listener is called after this. */
	public final void disposeWhenFinished() {
		mDisposed = true;
		// The pending purchase listener is dropped too, so a late activity result is not handled.
		mPurchaseListener = null;
	}

	public static String getResponseDesc(int code) {
		// Example: 7 gives "7:Item already owned".
		if (code >= 0 && code < SERVICE_RESPONSES.length) {
			return code + ":" + SERVICE_RESPONSES[code];
		}
		// Example: -1003 gives index 2, "Purchase signature verification failed"; codes outside
		// both ranges, such as 9 or -1007, give Unknown.
		int helperIndex = IABHELPER_NOT_SET_UP - code;
		if (helperIndex >= 0 && helperIndex < HELPER_RESPONSES.length) {
			return code + ":" + HELPER_RESPONSES[helperIndex];
		}
		return code + ":Unknown";
	}
}
