/*
 * Starts a ShopServer on the port named in the app's resources, runs InventoryDownloaderService
 * with type 0, and waits for an EventReloadProducts on the EventBus as the sign that the download
 * has ended. It then checks, through the master content provider's rawquery parameter, that
 * collections, products and variants were written with the expected counts, prices and stock
 * flags. It also checks that the success time was saved in SP. The test registers itself as a
 * subscriber, and teardown unregisters it and stops the server.
 */
package com.taldatra.app.services.shopping;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Events.EventReloadProducts;
import com.taldatra.app.util.SP;
import com.taldatra.shopserver.ShopServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Holds one test: refreshing the whole inventory from the shop server.
 */
@RunWith(RobolectricTestRunner.class)
public class InventoryDownloaderServiceTest {
    private ShopServer mShop;
    /**
     * volatile because onEvent may run on the thread that posts the event while the test thread
     * polls this flag.
     */
    private volatile boolean mReloaded;

    @Before
    public void startShop() throws Exception {
        mShop = ShopServer.start(Integer.parseInt(MyApplication.getInstance().getString(R.string.shop_server_port)));
    }

    @After
    public void stopShop() {
        EventBus.getDefault().unregister(this);
        mShop.stop();
    }

    /**
     * With no thread mode given, EventBus calls this method on the posting thread.
     */
    @Subscribe
    public void onEvent(EventReloadProducts ev) {
        mReloaded = true;
    }

    /** "Refresh inventory" downloads each collection and every page of its products, with their variants. */
    @Test
    public void refreshInventoryWritesCollectionsProductsAndVariants() throws Exception {
        EventBus.getDefault().register(this);
        Robolectric.buildService(InventoryDownloaderService.class, new Intent().putExtra("type", 0)).create().startCommand(0, 1);
        // Runs up to 500 rounds of idling the main looper and sleeping 10 ms, about 5 s. If the
        // event never came, the assertions below fail.
        for (int i = 0; i < 500 && !mReloaded; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Joining the four counts into one string lets a single assertion report them all. "meals"
        // counts the rows mapped to collection 11.
        assertEquals("3 collections, 12 products, 17 variants, 5 meals",
                query("SELECT (SELECT COUNT(*) FROM collections) || ' collections, ' || (SELECT COUNT(*) FROM products) || ' products, '"
                        + " || (SELECT COUNT(*) FROM productVariants) || ' variants, '"
                        + " || (SELECT COUNT(*) FROM collections_map WHERE collectionId=11) || ' meals'"));
        // Variant 3012 must be available and joined to its product, while variant 3042 must be
        // stored as sold out.
        assertEquals("Fuel Canister 5.95: 230 g 8.95 in stock; Hiking Socks: L sold out",
                query("SELECT p.title || ' ' || p.minimumPrice || ': ' || v.title || ' ' || v.price || ' in stock; '"
                        + " || (SELECT productTitle || ': ' || title || ' sold out' FROM productVariants WHERE variantId=3042 AND available=0)"
                        + " FROM products p JOIN productVariants v ON (v.productId=p.productId) WHERE v.variantId=3012 AND v.available=1"));
        // Any positive time passes, so the check does not depend on the clock.
        assertEquals(true, SP.getDef().getLong("LAST_SUCCESSFULL_INVENTORY_DOWNLOAD", 0) > 0);
    }

    /**
     * The SQL must yield at least one row; only the first column of the first row is returned.
     */
    private static String query(String sql) {
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(
                MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build(), null, null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
