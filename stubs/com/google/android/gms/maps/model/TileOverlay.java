// Stand-in for Google Play Services (maps): a layer of tiles over a map. Nothing is drawn, but as
// a renderer would, it asks its TileProvider (on a background thread) for the tiles that cover
// what the camera shows, when it is added, when the camera moves and when its cache is cleared,
// and keeps the tiles it gets.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TileOverlay {
    private static final ExecutorService sFetcher = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "gms-tile-fetcher");
        t.setDaemon(true);
        return t;
    });

    private final GoogleMap mMap;
    private final String mId;
    private final TileProvider mTileProvider;
    private final Map<String, Tile> mCache = new ConcurrentHashMap<>();
    private float mZIndex;
    private boolean mVisible;
    private boolean mFadeIn;
    private float mTransparency;
    private boolean mRemoved = false;

    /** Made by GoogleMap.addTileOverlay. */
    public TileOverlay(GoogleMap map, String id, TileOverlayOptions o) {
        mMap = map;
        mId = id;
        mTileProvider = o.getTileProvider();
        mZIndex = o.getZIndex();
        mVisible = o.isVisible();
        mFadeIn = o.getFadeIn();
        mTransparency = o.getTransparency();
    }

    public String getId() { return mId; }
    public float getZIndex() { return mZIndex; }
    public void setZIndex(float zIndex) { mZIndex = zIndex; }
    public boolean isVisible() { return mVisible; }
    public boolean getFadeIn() { return mFadeIn; }
    public void setFadeIn(boolean fadeIn) { mFadeIn = fadeIn; }
    public float getTransparency() { return mTransparency; }
    public void setTransparency(float transparency) { mTransparency = transparency; }

    public void setVisible(boolean visible) {
        mVisible = visible;
        refresh();
    }

    public void clearTileCache() {
        mCache.clear();
        refresh();
    }

    public void remove() {
        mRemoved = true;
        mMap.removeMapObject(this);
    }

    /** The tile got from the provider for x, y, zoom; null if none was got (yet). */
    public Tile getCachedTile(int x, int y, int zoom) {
        return mCache.get(zoom + "/" + x + "/" + y);
    }

    /** Asks the provider for the tiles that cover the visible region and are not kept yet. */
    public void refresh() {
        if (mRemoved || !mVisible || mTileProvider == null) {
            return;
        }
        LatLngBounds b = mMap.getProjection().getVisibleRegion().latLngBounds;
        final int zoom = Math.max(0, (int) Math.floor(mMap.getCameraPosition().zoom));
        final int n = 1 << zoom;
        int xWest = tileX(b.southwest.longitude, n);
        int xEast = tileX(b.northeast.longitude, n);
        int yNorth = tileY(b.northeast.latitude, n);
        int ySouth = tileY(b.southwest.latitude, n);
        int xCount = Math.min(n, ((xEast - xWest) % n + n) % n + 1);
        final List<int[]> wanted = new ArrayList<>();
        for (int i = 0; i < xCount; i++) {
            for (int y = yNorth; y <= ySouth; y++) {
                int x = (xWest + i) % n;
                if (!mCache.containsKey(zoom + "/" + x + "/" + y)) {
                    wanted.add(new int[]{x, y});
                }
            }
        }
        sFetcher.execute(new Runnable() {
            @Override
            public void run() {
                for (int[] xy : wanted) {
                    if (mRemoved) {
                        return;
                    }
                    Tile tile = mTileProvider.getTile(xy[0], xy[1], zoom);
                    if (tile != null) {
                        mCache.put(zoom + "/" + xy[0] + "/" + xy[1], tile);
                    }
                }
            }
        });
    }

    private static int tileX(double longitude, int n) {
        return Math.min(n - 1, (int) Math.floor((longitude + 180.0) / 360.0 * n));
    }

    private static int tileY(double latitude, int n) {
        double sin = Math.sin(Math.toRadians(latitude));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return Math.max(0, Math.min(n - 1, (int) Math.floor(y * n)));
    }
}
