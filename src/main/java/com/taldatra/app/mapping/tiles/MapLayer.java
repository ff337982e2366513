package com.taldatra.app.mapping.tiles;

/**
 * A map layer representation which exposes the map type and visibility of the
 * layer and must have a constant ID. The layer may represent either a default
 * map type (e.g. Terrain, Satellite, Hybrid) or a custom offline map layer.
 * 
 */
public interface MapLayer {

    /**
     * Returns the ID of the MapLayer, which is a constant value that does not
     * change between calls to {@link #getId()}.
     * 
     * @return the ID of the map layer.
     */
    public long getId();
    
    /**
     * Returns the type of the Google Map Layer.
     */
    public int getMapType();

    /**
     * Returns the visibility of this map layer.
     * 
     * @return true if the map layer is visible, otherwise false.
     */
    public boolean isVisible();

}
