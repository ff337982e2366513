/*
 * Sets up process-wide state as the application starts and keeps a static handle to the instance.
 * attachBaseContext runs first and does several things: it publishes the instance and the content
 * authority, installs the indexed default EventBus, and picks a writable storage root, recording a
 * lost root so a later start can restore it. It also checks the test-net flag, queries the sync
 * table and preloads fonts. onCreate then builds the Shopify client, starts ACRA crash reporting
 * and sends a startup analytics event through the lazily created tracker.
 */
package com.taldatra.app.activity;

import android.content.Context;
import android.database.Cursor;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.taldatra.app.R;
import com.taldatra.app.Utils.MyEventBusIndex;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.filesystem.MountPoint;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;
import com.onegravity.rteditor.fonts.FontManager;
import com.shopify.buy.dataprovider.BuyClient;
import com.shopify.buy.dataprovider.BuyClientBuilder;
import com.shopify.buy.model.Shop;

import java.io.File;
import java.util.ArrayList;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;
import org.acra.sender.HttpSender;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusBuilder;

@ReportsCrashes(
        formUriBasicAuthLogin = "reporter",                                  // A user with write access to whatever service you plan to use
        formUriBasicAuthPassword = "password",                            // The corresponding password
        httpMethod = HttpSender.Method.PUT,
        reportType = HttpSender.Type.JSON,
        mode = ReportingInteractionMode.SILENT
)
public class MyApplication extends MultiDexApplication {

    /**
     * Assigned in attachBaseContext, so it stays null until the framework attaches the base
     * context.
     */
    private static MyApplication sInstance = null;

    public Shop shop;
    public BuyClient buyClient;

    private Tracker mTracker;

    /**
     * Gets the default {@link Tracker} for this application.
     * @return tracker
     */
    public final synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
            mTracker.enableAdvertisingIdCollection(true);
        }
        return mTracker;
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(base);
        sInstance = this;

        // Assigned before the contract is touched and before the content query below, so both run
        // with the authority already set.
        Constants.AUTHORITY_MASTER = this.getResources().getString(R.string.authority);

        // Only the side effect of getInstance is wanted; the returned string is discarded.
        MasterContract.getInstance().toString();

        EventBusBuilder builder = EventBus.builder();
        MyEventBusIndex index = new MyEventBusIndex();
        builder.addIndex(index);
        // Makes EventBus.getDefault() use the index; EventBus rejects this once a default bus
        // exists, so it must run before any getDefault call.
        builder.installDefaultEventBus();

        // A missing flag counts as a first run, and then the default mount's path becomes
        // STORAGE_ROOT.
        if (SP.getDef().getBoolean("IS_FIRST_APP_RUN", true)) {
            MountPoint mountPoint = Mounts.getDefaultMount(base);
            SP.getDef().edit().putString("STORAGE_ROOT", mountPoint.path).apply();
        } else {
            // Bring back a previously removed storage root if it is writable again,
            // otherwise fall back to the default mount when the current root is not writable
            boolean problemSolved = false;

            // For example, if STORAGE_ROOT_REMOVED holds a path that is writable again, that path
            // becomes STORAGE_ROOT and the removed entry is cleared in one edit.
            if (SP.getDef().contains("STORAGE_ROOT_REMOVED")) {
                String recovered = SP.getDef().getString("STORAGE_ROOT_REMOVED", null);
                if (Mounts.verifyMountWritable(new File (recovered, "/"))) {
                    SP.getDef().edit().remove("STORAGE_ROOT_REMOVED").putString("STORAGE_ROOT", recovered).apply();
                    problemSolved = true;
                }
            }

            if (!problemSolved) {
                String spStorageRoot = SP.getDef().getString("STORAGE_ROOT", null);
                // When the current root is not writable, the default mount takes over and the old
                // root is kept under STORAGE_ROOT_REMOVED so the branch above can bring it back
                // later.
                if (!Mounts.verifyMountWritable(new File(spStorageRoot, "/"))) {
                    MountPoint mountPoint = Mounts.getDefaultMount(base);
                    SP.getDef().edit().putString("STORAGE_ROOT", mountPoint.path).putString("STORAGE_ROOT_REMOVED", spStorageRoot).apply();
                }
            }
        }

        boolean build_flavor_is_testnet = "prod".equals("dev");
        // The first start stores the computed flag; every later start must compute the same value.
        // A stored true against a computed false throws and stops startup.
        if (!SP.getDef().contains("IS_TEST_NET_APP")) {
            SP.getDef().edit().putBoolean("IS_TEST_NET_APP", build_flavor_is_testnet).apply();
        }
        if (build_flavor_is_testnet != SP.getDef().getBoolean("IS_TEST_NET_APP", false)) {
            throw new IllegalStateException("Build flavor inconsistency!");
        }

        // Try-with-resources closes the cursor whether or not the query returned one.
        try (Cursor c = getContentResolver().query(MasterContract.Sync.CONTENT_URI,
                null, null, null, null)) {
            if (c != null) {
                new StringBuilder("ct=").append(c.getCount());
            }
        }

        FontManager.preLoadFonts(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The client is built from string resources each time onCreate runs.
        buyClient = new BuyClientBuilder().shopDomain(getString(R.string.shop_domain)).apiKey(getString(R.string.shop_api_key)).appId(getString(R.string.shop_app_id)).build();

        // A bad configuration is only printed, ACRA.init is then skipped, and startup carries on
        // without crash reporting.
        try {
            ACRAConfiguration config = new ConfigurationBuilder(this)
                    .setFormUri(this.getResources().getString(R.string.acraFormUri))
                    .build();
            ACRA.init(this, config);
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }

        // The first call here creates the tracker if nothing has asked for it yet.
        Tracker t = getDefaultTracker();
        t.send(new HitBuilders.EventBuilder()
                .set("&ec", "Info")
                .set("&ea", "MyApplicationOnCreate")
                .build());

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Returns null if called before attachBaseContext has run.
     */
    public static MyApplication getInstance() {
        return sInstance;
    }
}
