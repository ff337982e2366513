package com.taldatra.app.mapping.tiles;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * A class representing a default map layer (e.g. Terrain, Satellite, Hybrid).
 * The corresponding layers are represented by an integer map type.
 * 
 */
public final class GoogleMapLayer implements MapLayer {
    public int mMapType;
	public boolean mVisible;
	
	public GoogleMapLayer() {}
	public GoogleMapLayer(int mapType, boolean visible) {
	    this.mMapType = mapType;
	    this.mVisible = visible;
	}
	
    @Override
    public final long getId() {
        // The id is the map type itself, so two layers of the same type report the same id.
        return this.mMapType;
    }
    
    @Override
    public final int getMapType() {
        return mMapType;
    }

    @Override
    public final boolean isVisible() {
        return mVisible;
    }

    /* INSTANCE (DE)SERIALIZATION */
    
    /**
     * Populates this GoogleMapLayer from a serialized JSON representation
     * holding the "mapType" and "visible" properties.
     * 
     * @param json the JSON representation of the GoogleMapLayer object.
     * @return this GoogleMapLayer object.
     * @throws JSONException if there is an error parsing the JSON.
     */
    public final GoogleMapLayer fromJson(String json) throws JSONException {
        // A top-level JSON array or primitive fails the cast with ClassCastException, not
        // JSONException. A missing or mistyped key throws JSONException.
        final JSONObject obj = (JSONObject) new JSONTokener(json).nextValue();
        this.mMapType = obj.getInt("mapType");
        this.mVisible = obj.getBoolean("visible");
        return this;
    }
}
