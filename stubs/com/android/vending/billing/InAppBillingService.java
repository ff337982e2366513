// Stand-in for Google Play's in-app billing service (the Play Store's IInAppBillingService, API 3),
// which can't be had here. It answers the calls IabHelper makes, in the service's Bundles, from this
// process: the buyer owns nothing, and every purchase attempt ends not completed (as when the buyer
// backs out of the Play screen). The SKUs asked for are kept, so a test can see a purchase flow began.
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class InAppBillingService {

    private static final List<String> sBuyRequests = new ArrayList<>();

    private InAppBillingService() {
    }

    /** @return 0 (OK) for in-app items at API 3, else 3 (billing unavailable) */
    public static int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    /** The items the buyer owns: none. */
    public static Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle owned = new Bundle();
        owned.putInt("RESPONSE_CODE", 0);
        owned.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>());
        owned.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>());
        return owned;
    }

    /** A purchase attempt: kept, and answered 1 (user canceled), with no buy screen. */
    public static synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku,
                                                   String type, String developerPayload) {
        sBuyRequests.add(sku);
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 1);
        return answer;
    }

    /** @return the SKUs of the purchase attempts so far, oldest first */
    public static synchronized List<String> buyRequests() {
        return new ArrayList<>(sBuyRequests);
    }
}
