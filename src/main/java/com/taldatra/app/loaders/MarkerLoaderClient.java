package com.taldatra.app.loaders;

import com.androidmapsextensions.MarkerOptions;
import com.taldatra.app.mapping.markers.InternalMarker;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * A view that shows the markers the {@link com.taldatra.app.mapping.markers.MarkerLoader} loads
 * (the map, the elevation profile). Marker ids are the ids of the objects they stand for.
 */
public interface MarkerLoaderClient {

    /** @return whether the client is showing, so that loading markers for it is worth it */
    boolean isAdded();

    /** @return the ids of the markers shown */
    Set<Long> currentMarkers();

    /** @return the marker shown for this id, or null */
    InternalMarker getMarker(long id);

    void addMarker(MarkerOptions markerOptions);

    /**
     * markerId is the id of the object the marker stands for, as in getMarker.
     */
    void removeMarker(long markerId);

    /** Adds, removes and updates markers in one go, on the main thread. */
    void bulkAddRemoveUpdateMarker(List<MarkerOptions> markerOptionsToAdd, List<InternalMarker> internalMarkersToAdd,
                                   Collection<Long> markerIdsToRemove, Collection<MarkerOptions> markerOptionsToUpdate);

    /**
     * Afterwards currentMarkers is expected to be empty.
     */
    void bulkRemoveAll();

    /**
     * Changes only the text of the marker with this id.
     */
    void updateMarkerTitleSnippet(long markerId, String title, String snippet);

    void updateTownMarkerTitle(long markerId, String title);

    /** The user with this id signed out: their marker is kept as the own marker, under id -1. */
    void updateMarkerId(long currentId);
}
