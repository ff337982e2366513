// Stand-in for the Shopify Mobile Buy SDK v2's Custom Tabs helper (not served). No Custom Tabs service is
// bound here (the customtabs stand-in has none), so mClient stays null, and a page opens through the
// caller's fallback, or else with the CustomTabsIntent (an ACTION_VIEW intent).
package com.shopify.buy.customTabs;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.customtabs.CustomTabsIntent;

import java.util.List;

public final class CustomTabActivityHelper {
    /** The bound Custom Tabs client; none here. */
    public Object mClient;

    public interface CustomTabFallback {
        void openUri(Uri uri);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        if (fallback != null) {
            fallback.openUri(uri);
        } else {
            customTabsIntent.launchUrl(activity, uri);
        }
    }

    public void bindCustomTabsService(Activity activity) {
    }

    public boolean mayLaunchUrl(Uri uri, Bundle extras, List<Bundle> otherLikelyBundles) {
        return mClient != null;
    }
}
