// Stand-in for Google Play Services (maps): the map of a MapView. Nothing is drawn: it keeps the
// markers, polylines, tile overlays, camera, map type and listeners it is given, works out the
// camera and projection for real, and calls the app's listeners when it is driven, either by the
// app (camera moves, info windows) or, in place of a user's touch, by the perform* methods.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnPolylineClickListener {
        void onPolylineClick(Polyline polyline);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView mView;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<>();
    private int mNextId = 0;
    private CameraPosition mCamera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled = false;
    private Marker mInfoWindowMarker;
    private View mInfoWindowView;

    private OnMapClickListener mOnMapClickListener;
    private OnMapLongClickListener mOnMapLongClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnMarkerDragListener mOnMarkerDragListener;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnPolylineClickListener mOnPolylineClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    // --- what is on the map

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mNextId++, options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(this, "pl" + mNextId++, options);
        mPolylines.add(polyline);
        return polyline;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, "to" + mNextId++, options);
        mTileOverlays.add(overlay);
        overlay.refresh();
        return overlay;
    }

    public void clear() {
        showInfoWindow(null);
        mMarkers.clear();
        mPolylines.clear();
        for (TileOverlay overlay : new ArrayList<>(mTileOverlays)) {
            overlay.remove();
        }
    }

    /** The markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(mMarkers);
    }

    /** The polylines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    /** The tile overlays on the map, in the order they were added. */
    public List<TileOverlay> getTileOverlays() {
        return new ArrayList<>(mTileOverlays);
    }

    /** Called by Marker, Polyline and TileOverlay.remove(). */
    public void removeMapObject(Object mapObject) {
        if (mapObject == mInfoWindowMarker) {
            showInfoWindow(null);
        }
        mMarkers.remove(mapObject);
        mPolylines.remove(mapObject);
        mTileOverlays.remove(mapObject);
    }

    // --- info windows

    /** Shows the marker's info window (made by the InfoWindowAdapter, if any); null hides it. */
    public void showInfoWindow(Marker marker) {
        mInfoWindowMarker = marker;
        mInfoWindowView = null;
        if (marker != null && mInfoWindowAdapter != null) {
            mInfoWindowView = mInfoWindowAdapter.getInfoWindow(marker);
            if (mInfoWindowView == null) {
                mInfoWindowView = mInfoWindowAdapter.getInfoContents(marker);
            }
        }
    }

    public Marker getMarkerShowingInfoWindow() {
        return mInfoWindowMarker;
    }

    /** The view the InfoWindowAdapter made for the info window shown, if any. */
    public View getInfoWindowView() {
        return mInfoWindowView;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    // --- camera

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        return new Projection(mCamera, mView.getWidth(), mView.getHeight(),
                mView.getResources().getDisplayMetrics().density);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition c = update.apply(mCamera, mView.getWidth(), mView.getHeight(),
                mView.getResources().getDisplayMetrics().density);
        mCamera = new CameraPosition(c.target, clampZoom(c.zoom), c.tilt, c.bearing);
        for (TileOverlay overlay : mTileOverlays) {
            overlay.refresh();
        }
        final CameraPosition moved = mCamera;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnCameraChangeListener != null) {
                    mOnCameraChangeListener.onCameraChange(moved);
                }
            }
        });
    }

    /** Moves the camera at once (there is no animation here). */
    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, 0, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            });
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    // --- settings

    public int getMapType() {
        return mMapType;
    }

    public void setMapType(int type) {
        mMapType = type;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    // --- listeners, and driving them in place of a user's touch

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mOnMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        mOnMarkerDragListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnPolylineClickListener(OnPolylineClickListener listener) {
        mOnPolylineClickListener = listener;
    }

    /** A tap on the map, away from markers and lines: hides the info window. */
    public void performMapClick(LatLng point) {
        showInfoWindow(null);
        if (mOnMapClickListener != null) {
            mOnMapClickListener.onMapClick(point);
        }
    }

    public void performMapLongClick(LatLng point) {
        if (mOnMapLongClickListener != null) {
            mOnMapLongClickListener.onMapLongClick(point);
        }
    }

    /** A tap on a marker: unless the listener takes it, the camera goes to it and its info window shows. */
    public void performMarkerClick(Marker marker) {
        if (mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCamera.zoom));
        marker.showInfoWindow();
    }

    /** A long press on a draggable marker, dragged to a new position and let go. */
    public void performMarkerDrag(Marker marker, LatLng to) {
        if (!marker.isDraggable()) {
            return;
        }
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDragStart(marker);
        }
        marker.setPosition(to);
        if (mOnMarkerDragListener != null) {
            mOnMarkerDragListener.onMarkerDrag(marker);
            mOnMarkerDragListener.onMarkerDragEnd(marker);
        }
    }

    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }

    /** A tap on a polyline (only clickable ones take taps). */
    public void performPolylineClick(Polyline polyline) {
        if (polyline.isClickable() && mOnPolylineClickListener != null) {
            mOnPolylineClickListener.onPolylineClick(polyline);
        }
    }
}
