package com.taldatra.app.mapping.tiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.vending.billing.InAppBillingService;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.impl.MutablePair;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.MapLayerOfflineAdapter;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.OfflineTilesFragment;
import com.taldatra.app.fragments.dialogs.MapLayersDialog;
import com.taldatra.app.loaders.OfflineMapLayerLoader;
import com.taldatra.app.services.download.services.DownloadService;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.Events.EventPurchaseComplete;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hampserver.HampServer;
import com.taldatra.tileserver.TileServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.greenrobot.eventbus.EventBus;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowStatFs;

/**
 * Map layers, tiles fetched while the map shows an offline layer, "refresh
 * tiles", and the offline maps screen with its purchase, against the tile service stand-in. The trail's two offline
 * maps, Topo and Relief, sold together as the region "Whole trail", come with the initial sync from
 * the HAMP stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineMapsTest {
    /** The region's tile count (regions.txt: the trail's bounds at zooms 10 to 13). */
    private static final int REGION_TILES = 25;
    /**
     * The first four bytes of the PNG signature. A stored tile is checked only by how it starts.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G'};

    private static TileServer sServer;

    @Rule
    public TemporaryFolder mRoot = new TemporaryFolder();
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        int port = Integer.parseInt(mApp.getString(R.string.tile_server_port));
        // One tile server serves every test in the class; stopClass stops it once, after the last
        // test.
        if (sServer == null) {
            sServer = TileServer.start(port);
        }
        // The storage root is registered with StatFs so the app sees free space there.
        ShadowStatFs.registerStats(mRoot.getRoot(), 1 << 20, 1 << 20, 1 << 20); // 4 GB free
        // a fresh install after the start's map maintenance: tiles are kept as files
        SP.getDef().edit().putString("STORAGE_ROOT", mRoot.getRoot().getPath()).putLong("SELECTED_TRAIL", 3L)
                .putInt("MAP_MAINTENANCE_STATE", MapMaintenanceState.COMPLETED.mValue).remove("MAP_LAYERS").commit();
        // The HAMP server is stopped even when the sync throws, so its port is released for the
        // next test's setUp.
        HampServer hamp = DetailPages.hamp();
        try { // the initial sync writes the trail's maps
            DetailPages.sync();
        } finally {
            hamp.stop();
        }
    }

    /** No download manager runs, and the app's pools and the map's tile fetcher wait for work. */
    private static boolean backgroundIdle() {
        // && binds tighter than ||, so the getTask check applies only to pool threads. A live
        // DownloadManager always counts as busy; a pool thread parked in
        // ThreadPoolExecutor.getTask is waiting for work.
        return Thread.getAllStackTraces().entrySet().stream().noneMatch(e -> e.getKey().isAlive()
                && (e.getKey().getClass().getSimpleName().equals("DownloadManager")
                || e.getKey().getName().matches("ThreadGroup-.*|pool-.*|gms-tile-fetcher|AsyncTask.*")
                && !Arrays.toString(e.getValue()).contains("ThreadPoolExecutor.getTask")));
    }

    /** The test's background work (tile downloads and writes) ends before its app and storage go. */
    @After
    public void awaitBackgroundWorkEnd() throws InterruptedException {
        // Idle is checked twice, 200 ms apart, so work passed from one thread to another between
        // checks still counts as busy.
        await(() -> backgroundIdle() && sleep(200) && backgroundIdle());
    }

    private static boolean sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so a later class run in the same JVM starts a new server.
        sServer.stop();
        sServer = null;
    }

    /** Runs the main looper (and lets background work go on) until the condition holds, up to 40 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // 800 rounds of 50 ms of looper time plus 50 ms of real sleep give the 40 s. The final
        // assert re-reads the condition so a timeout fails the test.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    private File file(String path) {
        return new File(Mounts.getRoot(), "maps/" + path);
    }

    /** The app at its map, the fresh start's first screen, once the map is ready. */
    private static GoogleMapFragment mapOf(MainActivity activity) throws InterruptedException {
        // The map fragment is registered under tag "0". Its extended map is set asynchronously,
        // hence the await.
        final GoogleMapFragment map = (GoogleMapFragment) activity.getFragmentManager().findFragmentByTag("0");
        await(() -> map.mMapView.getExtendedMap() != null);
        return map;
    }

    /** Moves the map over the trail at zoom 12: the Topo files of the tiles in view. */
    private List<File> topoTilesInView(GoogleMap map) {
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(46.848, -121.752), 12));
        LatLngBounds b = map.getProjection().getVisibleRegion().latLngBounds;
        MutablePair<Integer, Integer> sw = new MutablePair<>(0, 0), ne = new MutablePair<>(0, 0);
        // getTileNumber takes E6 integers and fills the pair with the tile's x and y.
        Utils.getTileNumber((int) (b.southwest.latitude * 1e6), (int) (b.southwest.longitude * 1e6), 12, sw);
        Utils.getTileNumber((int) (b.northeast.latitude * 1e6), (int) (b.northeast.longitude * 1e6), 12, ne);
        List<File> files = new ArrayList<>();
        for (int x = sw.first; x <= ne.first; x++) {
            // Tile y grows southward, so rows run from the north-east corner's y to the south-west
            // corner's y.
            for (int y = ne.second; y <= sw.second; y++) {
                // At zoom 12 there are 4096 rows, and files are stored by the flipped row. For
                // example, y = 1500 is stored under 2595.
                files.add(file("tt_topo_tiles/12/" + (4095 - y) + "/" + x));
            }
        }
        return files;
    }

    /** Saves the layer list with Topo the one layer shown, as the layers dialog does. */
    private void chooseTopoLayer() {
        List<MapLayer> layers = new ArrayList<>();
        // Four Google layers, matching the four in the dialog's Google grid, all hidden.
        for (int mapType = 1; mapType <= 4; mapType++) {
            layers.add(new GoogleMapLayer(mapType, false));
        }
        for (OfflineMapLayer layer : new OfflineMapLayerLoader(mApp).loadInBackground()) {
            // 601 is Topo's layer id.
            layer.mVisible = layer.mId == 601;
            layers.add(layer);
        }
        SP.getDef().edit().putMapLayerList(layers).commit();
    }

    @Test
    public void layersDialogListsGoogleAndOfflineLayersAndSavesTheChoice() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        GoogleMapFragment map = mapOf(activity);

        // The menu item is only a placeholder argument for the click handler.
        assertTrue(activity.onClickMapLayers(new RoboMenuItem()));
        shadowOf(Looper.getMainLooper()).idle();
        MapLayersDialog dialog = (MapLayersDialog) activity.getFragmentManager().findFragmentByTag("dialog_maplayers");
        final GridView offline = (GridView) dialog.getDialog().findViewById(android.R.id.list);
        // The offline layers load in the background, so the list fills later than the dialog
        // shows.
        await(() -> offline.getAdapter().getCount() == 2);
        assertEquals(4, ((GridView) dialog.getDialog().findViewById(R.id.gridviewlist)).getAdapter().getCount());
        MapLayerOfflineAdapter offlineLayers = (MapLayerOfflineAdapter) offline.getAdapter();
        assertEquals("Topo", offlineLayers.getOfflineMapLayer(0).mTitle);
        assertEquals("Relief", offlineLayers.getOfflineMapLayer(1).mTitle);

        offline.performItemClick(offlineLayers.getView(0, null, offline), 0, 0); // pick Topo
        shadowOf(Looper.getMainLooper()).idle();

        int shownLayers = 0;
        for (MapLayer layer : SP.getDef().getMapLayerList()) {
            // Only Topo may be visible; every other saved layer must be hidden.
            assertEquals(layer.getId() == 601, layer.isVisible());
            shownLayers += layer.isVisible() ? 1 : 0;
        }
        assertEquals(1, shownLayers);
        // One tile overlay: the map draws just the chosen offline layer.
        assertEquals(1, map.mMapView.getExtendedMap().getTileOverlays().size());
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_maplayers")); // dismissed
    }

    @Test
    public void panningWithAnOfflineLayerFetchesAndStoresTheMissingTiles() throws Exception {
        chooseTopoLayer();
        GoogleMapFragment map = mapOf(Robolectric.buildActivity(MainActivity.class).setup().get());

        final List<File> inView = topoTilesInView(map.mMapView.getExtendedMap());

        // Tiles are fetched and written on background threads while the test polls for the files.
        await(() -> inView.stream().allMatch(File::exists));
        for (File tile : inView) {
            assertArrayEquals(PNG, Arrays.copyOf(Files.readAllBytes(tile.toPath()), 4));
        }
    }

    @Test
    public void refreshTilesDeletesAndFetchesTheVisibleTilesAgain() throws Exception {
        chooseTopoLayer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final List<File> inView = topoTilesInView(mapOf(activity).mMapView.getExtendedMap());
        await(() -> inView.stream().allMatch(File::exists));
        for (File tile : inView) {
            // An old time (1000 s after the epoch) marks each file, so only a file written again
            // passes the later-time check.
            assertTrue(tile.setLastModified(1000000L));
        }

        activity.onClickActionInvalidateTiles(new RoboMenuItem());

        // Each tile must both exist again and be newer, so a file left untouched fails.
        await(() -> inView.stream().allMatch(tile -> tile.exists() && tile.lastModified() > 1000000L));
    }

    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        // Without a measure and layout pass the RecyclerView binds no holders. 480 × 1600 is large
        // enough for the region's three cards.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list.findViewHolderForAdapterPosition(position);
    }

    private static String cardText(RecyclerView list, int position, int id) {
        RecyclerView.ViewHolder holder = holder(list, position);
        // "" stands for a card not bound yet, so an await keeps polling instead of throwing.
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(id)).getText().toString();
    }

    /** Taps a map card and picks an action of its menu. */
    private static void chooseOnCard(RecyclerView list, int position, int action) {
        holder(list, position).itemView.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(action).isVisible());
        menu.getMenu().performIdentifierAction(action, 0);
        menu.dismiss();
    }

    /** Android's part: runs the DownloadService with each intent the app started it with. */
    private void runDownloadService() {
        // Robolectric only records started services. This drains the record and runs each
        // DownloadService intent, skipping other services.
        for (Intent intent; (intent = shadowOf(mApp).getNextStartedService()) != null; ) {
            if (DownloadService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    private long tilesOf(String fn) {
        // A missing tiles folder (never downloaded, or deleted) makes walk throw, which counts as
        // 0 tiles.
        try (Stream<java.nio.file.Path> files = Files.walk(file(fn + "_tiles").toPath())) {
            return files.filter(Files::isRegularFile).count();
        } catch (IOException e) {
            return 0;
        }
    }

    /** The app's offline maps screen with the region "Whole trail" opened: its two maps. */
    private static RecyclerView openRegion() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        mapOf(activity);
        ScreenTransition.Builder drawer = ScreenTransition.builder();
        drawer.type = ScreenTransition.Type.DIRECT;
        // Fragment index 5 is also the tag it is found under below.
        activity.showFragment(drawer.whichFragment(5).build()); // the drawer's "Offline maps"
        shadowOf(Looper.getMainLooper()).idle();
        final RecyclerView list = ((OfflineTilesFragment) activity.getFragmentManager().findFragmentByTag("5"))
                .getRecyclerView();
        await(() -> cardText(list, 0, R.id.title).equals("Whole trail"));
        holder(list, 0).itemView.performClick(); // the region opens: its two maps
        // Card 0 is the region, card 1 Topo and card 2 Relief. The last card appearing means both
        // maps are listed.
        await(() -> cardText(list, 2, R.id.text1).equals("TaldaTra Trail Relief"));
        assertEquals("TaldaTra Trail Topo", cardText(list, 1, R.id.text1));
        return list;
    }

    @Test
    public void offlineMapsScreenDownloadsCancelsDeletesAndUnlocksARegion() throws Exception {
        final RecyclerView list = openRegion();

        // Relief, unpurchased: speed-limited, and cancelled while it downloads
        chooseOnCard(list, 2, R.id.action_download_map);
        // The download starts only once its service intent is run.
        runDownloadService();
        await(() -> cardText(list, 2, R.id.text2).equals("Preparing download ...")
                || cardText(list, 2, R.id.text2).startsWith("Downloading"));
        chooseOnCard(list, 2, R.id.action_cancel);
        // The cancel is also a service intent and takes effect only when run.
        runDownloadService();
        await(() -> cardText(list, 2, R.id.text2).startsWith("Cancelled"));
        // Four seconds without new tiles shows the cancelled download stopped short of the
        // region's 25.
        Thread.sleep(4000); // no more tiles come
        assertTrue(tilesOf("tt_relief") < REGION_TILES);

        // the padlock starts the purchase (the billing stand-in answers unpaid); bought, the maps are unlocked
        holder(list, 0).itemView.findViewById(R.id.padlock).performClick();
        // The last buy request must name the region's product.
        List<String> requests = InAppBillingService.buyRequests();
        assertEquals("tt_maps_full", requests.get(requests.size() - 1));
        // Before the purchase the map card still shows the free, speed-limited text.
        assertTrue(cardText(list, 1, R.id.space_used).startsWith("(This download is free but speed-limited."));
        // Topo, unpurchased: speed-limited; bought while it downloads, the running download goes full speed
        chooseOnCard(list, 1, R.id.action_download_map);
        runDownloadService();
        // At least 2 but fewer than 25 tiles means the download is still running when the purchase
        // lands.
        await(() -> tilesOf("tt_topo") >= 2);
        assertTrue(tilesOf("tt_topo") < REGION_TILES);
        // The purchase event is posted directly, as if billing had completed.
        EventBus.getDefault().post(new EventPurchaseComplete("tt_maps_full"));
        // The clock starts at the purchase so the 15 s bound measures only the rest of the
        // download.
        long bought = System.currentTimeMillis();
        await(() -> cardText(list, 1, R.id.space_used).equals("(This download is full-speed unlimited.)"));
        await(() -> tilesOf("tt_topo") == REGION_TILES);
        assertTrue(System.currentTimeMillis() - bought < 15000); // unpurchased: over 35 s more
        await(() -> cardText(list, 1, R.id.text2).equals("Downloaded: 25/25 (100%)"));

        // Topo deleted: the request goes through the download queue to "Deleted", its tiles gone
        chooseOnCard(list, 1, R.id.action_delete_map);
        // The delete request runs through the download service like a download.
        runDownloadService();
        await(() -> cardText(list, 1, R.id.text2).startsWith("Deleted"));
        assertEquals(0, tilesOf("tt_topo"));
    }

    /** A bought map drawn from two overlay layers downloads the region's tiles of both. */
    @Test
    public void downloadingAMapOfTwoOverlayLayersStoresTheTilesOfBoth() throws Exception {
        // A second overlay for layer 601 (Topo) with its own file name tt_trails. Its zooms 8 to
        // 16 cover the region's 10 to 13, so Topo now has 2 × 25 tiles.
        DetailPages.db().execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (601, 1, ?, ?)", new Object[] {
                "zIndex:1&url:8<=z<=16&fn:tt_trails&alpha:128&size:512", "http://127.0.0.1:"
                + mApp.getString(R.string.tile_server_port) + "/tiles/trails/§z/§x/§y.png"});
        final RecyclerView list = openRegion();
        EventBus.getDefault().post(new EventPurchaseComplete("tt_maps_full"));
        await(() -> cardText(list, 1, R.id.space_used).equals("(This download is full-speed unlimited.)"));

        chooseOnCard(list, 1, R.id.action_download_map);
        runDownloadService();

        await(() -> cardText(list, 1, R.id.text2).startsWith("Downloaded"));
        // The count covers both overlays: 25 Topo tiles plus 25 trail tiles.
        assertEquals("Downloaded: 50/50 (100%)", cardText(list, 1, R.id.text2));
        assertEquals(REGION_TILES, tilesOf("tt_topo"));
        assertEquals(REGION_TILES, tilesOf("tt_trails"));
    }
}
