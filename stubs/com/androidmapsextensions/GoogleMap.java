// Stand-in for GoogleMap of the app's fork of android-maps-extensions (not served): the extended
// map wraps the Play Services map ("real"), adds the fork's markers, polylines and tile overlays
// to it, hands the app's listeners the fork's markers, and leaves the showing and hiding of each
// marker by zoom to the clustering set on it (the app's impl.TaldaTraClusteringStrategy).
package com.androidmapsextensions;

import android.app.Activity;
import android.view.View;

import com.androidmapsextensions.impl.ClusteringStrategy;
import com.androidmapsextensions.impl.DelegatingMarker;
import com.androidmapsextensions.utils.BlockingOnUIRunnable;
import com.androidmapsextensions.utils.BlockingOnUITask;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = com.google.android.gms.maps.GoogleMap.MAP_TYPE_NONE;

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);
    }

    public interface CancelableCallback extends com.google.android.gms.maps.GoogleMap.CancelableCallback {
    }

    private final com.google.android.gms.maps.GoogleMap real;
    private final Activity activity;
    private final List<DelegatingMarker> markers = new CopyOnWriteArrayList<>();
    private ClusteringStrategy clustering;
    final List<TileOverlay> tileOverlays = new ArrayList<>();
    private OnCameraChangeListener onCameraChangeListener;

    public GoogleMap(com.google.android.gms.maps.GoogleMap real, Activity activity) {
        this.real = real;
        this.activity = activity;
        real.setOnCameraChangeListener(new com.google.android.gms.maps.GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                cameraChanged();
            }
        });
    }

    public final com.google.android.gms.maps.GoogleMap getReal() {
        return real;
    }

    /** Sets the clustering that shows or hides the markers by zoom; set it before adding markers */
    public final void setClustering(ClusteringStrategy clustering) {
        this.clustering = clustering;
        clustering.onZoomChange(real.getCameraPosition().zoom);
    }

    private DelegatingMarker find(com.google.android.gms.maps.model.Marker realMarker) {
        for (DelegatingMarker marker : markers) {
            if (marker.real.equals(realMarker)) {
                return marker;
            }
        }
        return null;
    }

    private DelegatingMarker find(long optionalId) {
        for (DelegatingMarker marker : markers) {
            if (marker.optionalId == optionalId) {
                return marker;
            }
        }
        return null;
    }

    /** Shows the markers of the current zoom and tells the app's listener that the camera changed */
    public final void cameraChanged() {
        CameraPosition position = real.getCameraPosition();
        clustering.onZoomChange(position.zoom);
        if (onCameraChangeListener != null) {
            onCameraChangeListener.onCameraChange(position);
        }
    }

    public final CameraPosition getCameraPosition() {
        return real.getCameraPosition();
    }

    public final Projection getProjection() {
        return real.getProjection();
    }

    public final UiSettings getUiSettings() {
        return real.getUiSettings();
    }

    public final void moveCamera(CameraUpdate update) {
        real.moveCamera(update);
    }

    public final void animateCamera(CameraUpdate update) {
        real.animateCamera(update);
    }

    public final void animateCamera(CameraUpdate update, CancelableCallback callback) {
        real.animateCamera(update, callback);
    }

    public final void setMapType(int type) {
        real.setMapType(type);
    }

    public final void setMyLocationEnabled(boolean enabled) {
        real.setMyLocationEnabled(enabled);
    }

    public final void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public final void setOnMapClickListener(final OnMapClickListener listener) {
        real.setOnMapClickListener(new com.google.android.gms.maps.GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                listener.onMapClick(point);
            }
        });
    }

    public final void setOnMapLongClickListener(final OnMapLongClickListener listener) {
        real.setOnMapLongClickListener(new com.google.android.gms.maps.GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng point) {
                listener.onMapLongClick(point);
            }
        });
    }

    public final void setOnMarkerClickListener(final OnMarkerClickListener listener) {
        real.setOnMarkerClickListener(new com.google.android.gms.maps.GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(com.google.android.gms.maps.model.Marker marker) {
                return listener.onMarkerClick(find(marker));
            }
        });
    }

    public final void setOnInfoWindowClickListener(final OnInfoWindowClickListener listener) {
        real.setOnInfoWindowClickListener(new com.google.android.gms.maps.GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(com.google.android.gms.maps.model.Marker marker) {
                listener.onInfoWindowClick(find(marker));
            }
        });
    }

    public final void setOnMarkerDragListener(final OnMarkerDragListener listener) {
        real.setOnMarkerDragListener(new com.google.android.gms.maps.GoogleMap.OnMarkerDragListener() {
            @Override
            public void onMarkerDragStart(com.google.android.gms.maps.model.Marker marker) {
                listener.onMarkerDragStart(find(marker));
            }

            @Override
            public void onMarkerDrag(com.google.android.gms.maps.model.Marker marker) {
            }

            @Override
            public void onMarkerDragEnd(com.google.android.gms.maps.model.Marker marker) {
                Marker dragged = find(marker);
                dragged.setPosition(marker.getPosition());
                listener.onMarkerDragEnd(dragged);
            }
        });
    }

    public final void setInfoWindowAdapter(final InfoWindowAdapter adapter) {
        real.setInfoWindowAdapter(new com.google.android.gms.maps.GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(com.google.android.gms.maps.model.Marker marker) {
                return adapter.getInfoWindow(find(marker));
            }

            @Override
            public View getInfoContents(com.google.android.gms.maps.model.Marker marker) {
                return null;
            }
        });
    }

    public final Marker getMarkerShowingInfoWindowOrPendingShow() {
        for (DelegatingMarker marker : markers) {
            if (marker.isInfoWindowShown()) {
                return marker;
            }
        }
        return null;
    }

    public final Marker addMarker(MarkerOptions options) {
        return bulkAddRemoveUpdateMarker(Collections.singletonList(options), Collections.<Marker>emptyList(),
                Collections.<MarkerOptions>emptyList()).get(0);
    }

    public final List<Marker> bulkAddMarker(List<MarkerOptions> options) {
        return bulkAddRemoveUpdateMarker(options, Collections.<Marker>emptyList(), Collections.<MarkerOptions>emptyList());
    }

    public final void bulkRemoveMarker(List<Marker> markers) {
        bulkAddRemoveUpdateMarker(Collections.<MarkerOptions>emptyList(), markers, Collections.<MarkerOptions>emptyList());
    }

    public final void removeMarker(long optionalId) {
        Marker marker = find(optionalId);
        if (marker != null) {
            bulkRemoveMarker(Collections.singletonList(marker));
        }
    }

    /**
     * Adds, removes and updates (by optional id) markers on the main thread, waiting for it when
     * called from another thread, and tells the clustering.
     *
     * @return the added markers, in the order of their options
     */
    public final List<Marker> bulkAddRemoveUpdateMarker(final List<MarkerOptions> toAdd, final List<Marker> toRemove,
                                                        final Collection<MarkerOptions> toUpdate) {
        final List<Marker> added = new ArrayList<>(toAdd.size());
        new BlockingOnUIRunnable(activity, new BlockingOnUITask() {
            @Override
            public void runOnUIThread() {
                List<DelegatingMarker> addedMarkers = new ArrayList<>(toAdd.size());
                for (MarkerOptions options : toAdd) {
                    DelegatingMarker marker = new DelegatingMarker(GoogleMap.this, clustering, real.addMarker(options.real), options);
                    markers.add(marker);
                    addedMarkers.add(marker);
                    added.add(marker);
                }
                List<DelegatingMarker> removedMarkers = new ArrayList<>(toRemove.size());
                for (Marker marker : toRemove) {
                    if (markers.remove(marker)) {
                        ((DelegatingMarker) marker).real.remove();
                        removedMarkers.add((DelegatingMarker) marker);
                    }
                }
                List<DelegatingMarker> updatedMarkers = new ArrayList<>(toUpdate.size());
                for (MarkerOptions options : toUpdate) {
                    DelegatingMarker marker = find(options.optionalId);
                    if (marker != null) {
                        marker.setOptions(options);
                        updatedMarkers.add(marker);
                    }
                }
                clustering.bulkAddRemoveUpdate(addedMarkers, removedMarkers, updatedMarkers);
            }
        }).startOnUiAndWait();
        return added;
    }

    /** Sets the visibility the app asks for on the markers of the given optional ids */
    public final void bulkChangeVisibility(List<Long> toShow, List<Long> toHide) {
        List<DelegatingMarker> changed = new ArrayList<>();
        for (DelegatingMarker marker : markers) {
            if (toShow.contains(marker.optionalId) || toHide.contains(marker.optionalId)) {
                marker.visible = toShow.contains(marker.optionalId);
                changed.add(marker);
            }
        }
        clustering.onVisibilityChange(changed);
    }

    /** The attribute filters (tag hash codes) changed: points get the icons they give */
    public final void bulkRefreshIconsWithFilter(Collection<Integer> tagList) {
        clustering.bulkRefreshIconsWithFilter(tagList);
    }

    public final Polyline addPolyline(PolylineOptions options) {
        return new Polyline(real.addPolyline(options.real));
    }

    public final TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, real.addTileOverlay(options.real));
        tileOverlays.add(overlay);
        return overlay;
    }

    public final List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(tileOverlays);
    }
}
