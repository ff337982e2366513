package com.taldatra.app.mapping.tiles;

import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A Map Layer representation. OfflineMapLayers abstract the underlying UrlPattern(s)
 * and z-index(es) into a single layer which is comprised of potentially multiple
 * UrlPatterns and z-indexes.
 * 
 */
public final class OfflineMapLayer implements MapLayer {
    
    // Note: The attributes on this object are not final because we must ensure
    // a no-arg constructor is present for serialization/deserialization.
    
    public long mId;
    public int mMinZoom;
    public int mMaxZoom;
    public byte[] mIcon;
    public String mTitle;
    /**
     * Initialized here so the no-arg constructor yields an empty set rather than null.
     */
    public Set<OfflineOverlayLayer> mOfflineOverlayLayers = new HashSet<>();
    public boolean mVisible;
    
    /**
     * An empty constructor to aid with de-serialization.
     */
    public OfflineMapLayer() {}
    
    /**
     * Constructor.
     * 
     * @param minZoom the minimum zoom level when this map layer is visible.
     * @param offlineOverlayLayers the overlay layers making up this map layer.
     */
    public OfflineMapLayer(long id, int minZoom, int maxZoom, byte[] icon, String title,
            Collection<OfflineOverlayLayer> offlineOverlayLayers, boolean visible) {
        this.mId = id;
        this.mMinZoom = minZoom;
        this.mMaxZoom = maxZoom;
        this.mIcon = icon;
        this.mTitle = title;
        // The elements are copied into this object's own set; later changes to the passed
        // collection do not affect the layer.
        this.mOfflineOverlayLayers.addAll(offlineOverlayLayers);
        this.mVisible = visible;
    }
    
    /**
     * Each instance has a constant ID.
     * 
     * @return the unique ID of the OfflineMapLayer.
     */
    @Override
    public final long getId() {
        return this.mId;
    }

    /**
     * The lowest zoom level at which this OfflineMapLayer yields tiles.
     * 
     * @return the lowest zoom level at which this OfflineMapLayer yields tiles.
     */
    public final int getMinZoom() {
        return mMinZoom;
    }

    /**
     * The highest zoom level at which this OfflineMapLayer yields tiles.
     * 
     * @return the highest zoom level at which this OfflineMapLayer yields
     *         tiles.
     */
    public final int getMaxZoom() {
        return mMaxZoom;
    }

    /**
     * Returns the thumbnail associated with this OfflineMapLayer.
     * 
     * @return the thumbnail associated with this OfflineMapLayer.
     */
    public final byte[] getIcon() {
        return mIcon;
    }

    /**
     * Returns the title of the OfflineMapLayer.
     * 
     * @return the title of the OfflineMapLayer.
     */
    public final String getTitle() {
        return mTitle;
    }

    /**
     * Returns the overlay layers of the OfflineMapLayer.
     * 
     * @return the overlay layers of the OfflineMapLayer.
     */
    public final Set<OfflineOverlayLayer> getOfflineOverlayLayers() {
        // Returns the live set; changes made by the caller alter this layer.
        return mOfflineOverlayLayers;
    }

    /** {@inheritDoc} */
    @Override
    public final int getMapType() {
        // Offline layers always report map type 0.
        return 0;
    }

    /** {@inheritDoc} */
    @Override
    public final boolean isVisible() {
        return mVisible;
    }

    
    
    /* INSTANCE (DE)SERIALIZATION */
    
    /**
     * Serializes this object into JSON, readable by {@link #fromJson}. The
     * icon is not serialized.
     * 
     * @return a string holding the properties of this {@link OfflineMapLayer}.
     * @throws JSONException if there is an error converting the Layer object
     *             into JSON format.
     */
    public final String toJson() throws JSONException {
        final JSONObject obj = new JSONObject();
        obj.put("id", this.mId);
        obj.put("minZoom", this.mMinZoom);
        obj.put("maxZoom", this.mMaxZoom);
        obj.put("title", this.mTitle);
        final JSONArray a1 = new JSONArray();
        // The array order follows HashSet iteration and is not stable; fromJson reads the entries
        // back into sets, so the order carries no meaning.
        for (OfflineOverlayLayer offlineOverlayLayer : mOfflineOverlayLayers) {
            final JSONObject o1 = new JSONObject();
            o1.put("zIndex", offlineOverlayLayer.mZindex);
            final JSONArray a2 = new JSONArray();
            for (UrlPattern urlPattern : offlineOverlayLayer.mUrlPatternSet) {
                final JSONObject o2 = new JSONObject();
                o2.put("minZoom", urlPattern.mMinZoom);
                o2.put("isMinZoomInclusive", urlPattern.mIsMinZoomInclusive);
                o2.put("maxZoom", urlPattern.mMaxZoom);
                o2.put("isMaxZoomInclusive", urlPattern.mIsMaxZoomInclusive);
                o2.put("fn", urlPattern.mFn);
                o2.put("alpha", urlPattern.mAlpha);
                o2.put("size", urlPattern.mSize);
                o2.put("baseUrl", urlPattern.mBaseUrl);
                a2.put(o2);
            }
            o1.put("urlPatternList", a2);
            a1.put(o1);
        }
        obj.put("offlineOverlayLayers", a1);
        obj.put("visible", this.mVisible);
        return obj.toString();
    }
    
    /**
     * Populates this OfflineMapLayer from the older JSON format, which holds
     * a single overlay layer with a shared alpha, z-index and filename.
     * 
     * @param json the JSON representation of the OfflineMapLayer object.
     * @return this OfflineMapLayer object.
     * @throws JSONException if there is an error parsing the JSON.
     */
    public final OfflineMapLayer fromJsonDeprecated(String json) throws JSONException {
        // In this format, alpha, zIndex and filename sit at the top level and are applied to every
        // UrlPattern, and the size is fixed at 256. The result is always exactly one overlay
        // layer.
        final JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
        this.mId = obj.getLong("id");
        this.mMinZoom = obj.getInt("minZoom");
        this.mMaxZoom = obj.getInt("maxZoom");
        this.mTitle = obj.getString("title");
        final int alpha = obj.getInt("alpha");
        final int zIndex = obj.getInt("zIndex");
        final String filename = obj.getString("filename");
        // Clears the existing set in place, so a set previously returned by
        // getOfflineOverlayLayers sees the change. fromJson instead replaces the set with a new
        // one.
        this.mOfflineOverlayLayers.clear();
        // Load from JSON
        final JSONArray a = obj.getJSONArray("urlPatterns");
        final Set<UrlPattern> urlPatternSet = new HashSet<>();
        for (int i = 0; i < a.length(); ++i) {
            final JSONObject o = a.getJSONObject(i);
            final int minZoom = o.getInt("minZoom");
            final boolean isMinZoomInclusive = o.getBoolean("isMinZoomInclusive");
            final int maxZoom = o.getInt("maxZoom");
            final boolean isMaxZoomInclusive = o.getBoolean("isMaxZoomInclusive");
            final String baseUrl = o.getString("baseUrl");
            UrlPattern urlPattern = new UrlPattern(minZoom, isMinZoomInclusive, maxZoom, isMaxZoomInclusive, filename, alpha, 256, baseUrl);
            urlPatternSet.add(urlPattern);
        }

        this.mOfflineOverlayLayers.add(new OfflineOverlayLayer(zIndex, urlPatternSet));

        this.mVisible = obj.getBoolean("visible");
        return this;
    }
    
    /**
     * Reads the format written by toJson. mIcon is never touched, so it keeps its current value.
     * Every key is required, and fields assigned before a failing key stay overwritten, leaving
     * the object partly updated.
     */
    public final OfflineMapLayer fromJson(String offlineMapLayer) throws JSONException {
        final JSONObject jsonMapLayer = (JSONObject) new JSONTokener(offlineMapLayer).nextValue();
        this.mId = jsonMapLayer.getLong("id");
        this.mMinZoom = jsonMapLayer.getInt("minZoom");
        this.mMaxZoom = jsonMapLayer.getInt("maxZoom");
        this.mTitle = jsonMapLayer.getString("title");
        // Get the 2nd level container representing the OverlayLayers that make up
        // this mapLayer
        final JSONArray jsonOfflineOverlayLayers = jsonMapLayer.getJSONArray("offlineOverlayLayers");
        this.mOfflineOverlayLayers = new HashSet<>();
        for (int i = 0; i < jsonOfflineOverlayLayers.length(); ++i) {
            final JSONObject offlineOverlayLayer = jsonOfflineOverlayLayers.getJSONObject(i);
            // Get zIndex for OfflineOverlayLayers that make up this mapLayer
            final int zIndex = offlineOverlayLayer.getInt("zIndex");
            // Retrieve all the 3rd level UrlPatterns that make up this
            final JSONArray jsonUrlPatternList = offlineOverlayLayer.getJSONArray("urlPatternList");
            final Set<UrlPattern> urlPatternList = new HashSet<>();
            for (int j = 0; j < jsonUrlPatternList.length(); ++j) {
                final JSONObject urlPattern = jsonUrlPatternList.getJSONObject(j);
                final int minZoom = urlPattern.getInt("minZoom");
                final boolean isMinZoomInclusive = urlPattern.getBoolean("isMinZoomInclusive");
                final int maxZoom = urlPattern.getInt("maxZoom");
                final boolean isMaxZoomInclusive = urlPattern.getBoolean("isMaxZoomInclusive");
                final String fn = urlPattern.getString("fn");
                final int alpha = urlPattern.getInt("alpha");
                final int size = urlPattern.getInt("size");
                final String baseUrl = urlPattern.getString("baseUrl");
                // Now having retrieved all the required information, construct and append a UrlPattern to the array
                urlPatternList.add(new UrlPattern(minZoom, isMinZoomInclusive, maxZoom, isMaxZoomInclusive, fn, alpha, size, baseUrl));
            }
            this.mOfflineOverlayLayers.add(new OfflineOverlayLayer(zIndex, urlPatternList));
        }
        this.mVisible = jsonMapLayer.getBoolean("visible");
        return this;
    }
    /* INSTANCE (DE)SERIALIZATION */
    
}
