// Stand-in for impl.ClusteringStrategy of the app's fork of android-maps-extensions (not served):
// what the extended map asks of the clustering set on it (GoogleMap.setClustering), which shows
// or hides each marker by zoom. Called on the main thread.
package com.androidmapsextensions.impl;

import android.util.Pair;

import java.util.Collection;
import java.util.List;

public interface ClusteringStrategy {
    void onZoomChange(float zoom);

    /** The markers were added to, removed from, or updated (from new options) on the map */
    void bulkAddRemoveUpdate(List<DelegatingMarker> added, List<DelegatingMarker> removed, List<DelegatingMarker> updated);

    /** The app changed the visibility it asks for ("visible") of the markers */
    void onVisibilityChange(List<DelegatingMarker> changed);

    /** The attribute filters (tag hash codes) changed */
    void bulkRefreshIconsWithFilter(Collection<Integer> tagList);

    /** The marker's optional id changed from the old one */
    void onOptionalIdChange(DelegatingMarker marker, long oldId);

    /** @return the lowest and highest zoom at which the marker is shown, (-1, -1) when not known */
    Pair<Float, Float> getMinMaxZoomRenderedForMarker(DelegatingMarker marker);
}
