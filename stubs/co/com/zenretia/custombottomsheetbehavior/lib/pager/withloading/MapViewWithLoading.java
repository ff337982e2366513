// Stand-in for withloading.MapViewWithLoading of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the Play Services map view giving the extended map
// (android-maps-extensions fork), joined to the sheet's view pager: a marker click opens the
// marker's info window and shows its page, an info window click anchors the sheet there.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.util.AttributeSet;

import co.com.zenretia.custombottomsheetbehavior.lib.behaviors.BottomSheetBehaviorGoogleMapsLike;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class MapViewWithLoading extends MapView {

    public enum InfoWindowClickAction { NONE, ANCHOR_BOTTOM_SHEET }

    public enum MarkerClickAction { NONE, OPEN_INFO_WINDOW }

    protected GoogleMap mGoogleMap;
    protected BottomSheetViewPagerWithLoading mBottomSheetViewPagerWithLoading;
    private InfoWindowClickAction mInfoWindowClickAction = InfoWindowClickAction.ANCHOR_BOTTOM_SHEET;
    private MarkerClickAction mMarkerClickAction = MarkerClickAction.OPEN_INFO_WINDOW;

    public MapViewWithLoading(Context context) {
        super(context);
    }

    public MapViewWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapViewWithLoading(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MapViewWithLoading(Context context, GoogleMapOptions options) {
        super(context, options);
    }

    public GoogleMap getExtendedMap() {
        return mGoogleMap;
    }

    public void getExtendedMapAsync(final OnMapReadyCallback callback) {
        if (mGoogleMap != null) {
            callback.onMapReady(mGoogleMap);
            return;
        }
        getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {
            @Override
            public void onMapReady(com.google.android.gms.maps.GoogleMap map) {
                if (mGoogleMap == null) {
                    mGoogleMap = new GoogleMap(map, getActivity());
                    runOnMapReady(mGoogleMap);
                }
                callback.onMapReady(mGoogleMap);
            }
        });
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    protected void runOnMapReady(GoogleMap map) {
        map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                if (mMarkerClickAction == MarkerClickAction.OPEN_INFO_WINDOW) {
                    marker.showInfoWindow();
                    scrollBottomSheetPagerToMarker(marker);
                }
                return true;
            }
        });
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (mInfoWindowClickAction == InfoWindowClickAction.ANCHOR_BOTTOM_SHEET && mBottomSheetViewPagerWithLoading != null) {
                    scrollBottomSheetPagerToMarker(marker);
                    mBottomSheetViewPagerWithLoading.setBottomSheetState(BottomSheetBehaviorGoogleMapsLike.STATE_ANCHOR_POINT);
                }
            }
        });
    }

    public void setInfoWindowClickAction(InfoWindowClickAction action) {
        mInfoWindowClickAction = action;
    }

    public void setMarkerClickAction(MarkerClickAction action) {
        mMarkerClickAction = action;
    }

    /** Moves the camera, posting that it moves until it stops */
    public void animateCameraWithEvents(CameraUpdate update) {
        EventBus.getDefault().postSticky(new EventMapCameraState(true));
        mGoogleMap.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                EventBus.getDefault().postSticky(new EventMapCameraState(false));
            }

            @Override
            public void onCancel() {
                EventBus.getDefault().postSticky(new EventMapCameraState(false));
            }
        });
    }

    /** @return the place under the centre marker, in the middle of the map */
    public LatLng getCenterMarkerLatLng() {
        return mGoogleMap == null ? null : mGoogleMap.getCameraPosition().target;
    }

    protected void hideBottomSheet() {
        if (mBottomSheetViewPagerWithLoading != null) {
            mBottomSheetViewPagerWithLoading.setBottomSheetState(BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN);
        }
    }

    public abstract void animateCameraToId(long id);

    protected abstract void scrollBottomSheetPagerToMarker(Marker marker);

    /** With the sheet hidden nothing is selected: the open info window closes */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBottomSheetState event) {
        if (event.mState == BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN && mGoogleMap != null) {
            Marker marker = mGoogleMap.getMarkerShowingInfoWindowOrPendingShow();
            if (marker != null) {
                marker.hideInfoWindow();
            }
        }
    }
}
