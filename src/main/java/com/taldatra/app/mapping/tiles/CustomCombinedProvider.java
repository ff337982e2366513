/*
 * Serves map tiles for one OfflineOverlayLayer by building one TileDataSource per UrlPattern,
 * keyed by the pattern's hash, and choosing a source by zoom level. getTile walks down from the
 * requested zoom, asking each source for a stored tile blown up to that zoom, or downloading one
 * when a network is available. If neither yields a tile, it returns NO_TILE. The zoom bounds set
 * in the constructor limit this walk.
 */
package com.taldatra.app.mapping.tiles;

import android.database.SQLException;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.services.download.error.CorruptedDataException;
import com.taldatra.app.services.download.error.LogInToWifiException;
import com.taldatra.app.services.download.error.NetworkTimeoutException;
import com.taldatra.app.services.download.error.NoMemoryException;
import com.taldatra.app.util.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

public final class CustomCombinedProvider implements TileProvider{
    private final OfflineOverlayLayer mOfflineOverlayLayer;
    private final int mMaxZoom;
    private final int mMinZoom;

    public final Map<Integer, TileDataSource> sTileDataSources = new HashMap<Integer, TileDataSource>();

    public CustomCombinedProvider(OfflineOverlayLayer offlineOverlayLayer) throws SQLException {
        this.mOfflineOverlayLayer = offlineOverlayLayer;
        Map<Integer, TileDataSource> map = new HashMap<Integer, TileDataSource>();
        for (UrlPattern u : offlineOverlayLayer.mUrlPatternSet) {
            Integer key = u.getHash();
            map.put(key, new TileDataSource(MyApplication.getInstance(), u));
        }
        sTileDataSources.putAll(map);

        // Seeding with -1 and Integer.MAX_VALUE lets the first pattern set both bounds. With no
        // patterns they keep these values, and getTile's loop never runs.
        int maxZoom = -1;
        int minZoom = Integer.MAX_VALUE;
        for (UrlPattern u : mOfflineOverlayLayer.mUrlPatternSet) {
            if (u.mMaxZoom > maxZoom) maxZoom = u.mMaxZoom;
            if (u.mMinZoom < minZoom) minZoom = u.mMinZoom;
        }
        mMaxZoom = maxZoom;
        mMinZoom = minZoom;
    }

    /**
     * Returns the source of the first pattern, in set iteration order, whose range holds zoom,
     * skipping any endpoint marked non-inclusive. For example, with ranges 0–14 and 15–18 where 18
     * is exclusive, zoom 18 matches neither range. It falls back to the pattern with the highest
     * maxZoom, because 18 >= 18.
     */
    public final TileDataSource getTileDataSource(int zoom) {
        UrlPattern highestZoomUrlPattern = null;
        for (UrlPattern u : mOfflineOverlayLayer.mUrlPatternSet) {
            if (highestZoomUrlPattern == null || u.mMaxZoom > highestZoomUrlPattern.mMaxZoom) highestZoomUrlPattern = u;
            if (zoom >= u.mMinZoom && zoom <= u.mMaxZoom) {
                if (zoom == u.mMinZoom && !u.mIsMinZoomInclusive) continue;
                if (zoom == u.mMaxZoom && !u.mIsMaxZoomInclusive) continue;
                return sTileDataSources.get(u.getHash());
            }
        }
        return (zoom >= highestZoomUrlPattern.mMaxZoom) ? sTileDataSources.get(highestZoomUrlPattern.getHash()) : null;
    }

    @Override
    public final Tile getTile(int x, int y, int zoom) {
        // Network availability is read once per call, not once per zoom level.
        boolean hasNetworkConnection = NetworkUtil.isAnyNetworkAvailable();
        // The loop starts at most at mMaxZoom - 1. For example, with zoom 20 and mMaxZoom 18, it
        // tries 17, then 16, and so on down to mMinZoom, blowing each tile up to 20.
        for (int z = Math.min(zoom, mMaxZoom - 1); z >= mMinZoom; z--) {
            TileDataSource tileDataSource = getTileDataSource(z);
            if (tileDataSource == null) continue;
            Tile t = tileDataSource.getTileWithBlowupOrNull(x, y, zoom, z);
            if (t != null) return t;
            if (hasNetworkConnection) {
                t = tileDataSource.download512TileSaveAsyncAndBlowUp(x, y, zoom, z);
                if (t != null) return t;
            }
        }
        return NO_TILE;
    }

    /**
     * Uses only the source for the exact zoom, with no fallback to lower levels. Returns false
     * when no source covers that zoom.
     */
    public final boolean getTileNoOp(int x, int y, int zoom) throws CorruptedDataException, NetworkTimeoutException,
            LogInToWifiException, NoMemoryException {
        TileDataSource tileDataSource = getTileDataSource(zoom);
        if (tileDataSource != null) return tileDataSource.getTileNoOp(x, y, zoom);
        return false;
    }
}
