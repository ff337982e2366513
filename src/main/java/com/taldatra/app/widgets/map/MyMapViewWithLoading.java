/*
 * Loads and shows the app's point, town and user markers and its track polylines on the map, keeps
 * them in step with app events, and chooses the base map layers. Construction registers the view
 * on the event bus and adds a preferences listener. runOnMapReady then wires the map listeners,
 * places the overlay controls, restores or animates the camera, and starts loading if loading was
 * requested earlier. Markers are kept in mAddedMarkers keyed by id, and the event handlers and
 * bulk client methods add, update, re-key or remove entries there together with the map. Track
 * clicks and show-on-map events highlight a track, place a track info marker and start a mileage
 * task, which the hide methods cancel again.
 */
package com.taldatra.app.widgets.map;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import com.taldatra.app.R;
import android.support.v4.app.ActivityCompat;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import co.com.zenretia.custombottomsheetbehavior.lib.utils.DimensionUtils;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.TileOverlay;
import com.androidmapsextensions.TileOverlayOptions;
import com.androidmapsextensions.impl.DelegatingMarker;
import com.androidmapsextensions.impl.TaldaTraClusteringStrategy;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.common.base.Optional;
import com.google.maps.android.ui.IconGenerator;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.activity.backstack.OptionalKnownDetailData;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.adapters.detailviews.MyBottomSheetViewPager;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.loaders.MarkerLoaderClient;
import com.taldatra.app.loaders.OfflineOverlayLayer;
import com.taldatra.app.loaders.UrlPattern;
import com.taldatra.app.mapping.ScaleBarOverlay;
import com.taldatra.app.mapping.lines.PolylineContainer;
import com.taldatra.app.mapping.lines.TrackClickResponse;
import com.taldatra.app.mapping.markers.GoogleMapMarker;
import com.taldatra.app.mapping.markers.InternalMarker;
import com.taldatra.app.mapping.tiles.CustomCombinedProvider;
import com.taldatra.app.mapping.tiles.GoogleMapLayer;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventAddOrUpdatePointMarker;
import com.taldatra.app.util.Events.EventAddOrUpdateTownMarker;
import com.taldatra.app.util.Events.EventAddPoint;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.Events.EventRefreshMapPoints;
import com.taldatra.app.util.Events.EventRefreshMapTracks;
import com.taldatra.app.util.Events.EventReloadMapOrdering;
import com.taldatra.app.util.Events.EventResetMapWithNewTrail;
import com.taldatra.app.util.Events.EventShowOnMap;
import com.taldatra.app.util.Events.EventUpdatePointProxyId;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.app.widgets.links.SpanStringConverter;
import com.taldatra.hamp.type.Datatype;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.concurrent.ConcurrentHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map view that loads and shows markers and track polylines.
 */
public class MyMapViewWithLoading extends TouchableExtendedMapView implements MarkerLoaderClient {

    // helps draw markers with their name on the map
    private IconGenerator mIconFactory = null;

    // time of the last camera change
    public long lastCameraChangeTime = 0;

    /**
     * container for the polylines
     */
    private PolylineContainer mPolylineContainer = null;

    /**
     * the scalebar on the map
     */
    private ScaleBarOverlay mScaleBar = null;

    /**
     * holds the center marker on the map
     */
    public View mCenterMarker = null;

    /**
     * button that adds a point, hidden while ACTIVE_CAB_MODE is 1
     */
    private ImageButton mAddMarkerButton = null;

    private ImageButton mScrollToMeButton = null;

    /**
     * {@link Marker} for the position info
     */
    private Marker mPositionMarker = null;

    /**
     * {@link Marker} showing selected track information, placed at the click location
     */
    Marker mTrackInfoMarker = null;

    /**
     * Background mileage tasks for the point and track info. Each is cancelled with interruption
     * allowed before a new one starts, or when its marker is hidden.
     */
    private CalculatePointMileageInfoTask mCalculatePointMileageInfoTask = null;
    private CalculateTrackMileageInfoTask mCalculateTrackMileageInfoTask = null;
    /**
     * Package-private accessors for the position and track info markers and their mileage tasks,
     * so classes in this package can read or replace them. The fields stay null while nothing is
     * shown.
     */
    void setPositionMarker(Marker markerExt) {
        this.mPositionMarker = markerExt;
    }
    Marker getPositionMarker() {
        return mPositionMarker;
    }

    void setTrackInfoMarker(Marker trackInfoMarker) {
        this.mTrackInfoMarker = trackInfoMarker;
    }
    Marker getTrackInfoMarker() {
        return mTrackInfoMarker;
    }

    void setCalculatePointMileageInfoTask(CalculatePointMileageInfoTask calculatePointMileageInfoTask) {
        this.mCalculatePointMileageInfoTask = calculatePointMileageInfoTask;
    }
    CalculatePointMileageInfoTask getCalculatePointMileageInfoTask() {
        return mCalculatePointMileageInfoTask;
    }

    void setCalculateTrackMileageInfoTask(CalculateTrackMileageInfoTask calculateTrackMileageInfoTask) {
        this.mCalculateTrackMileageInfoTask = calculateTrackMileageInfoTask;
    }
    CalculateTrackMileageInfoTask getCalculateTrackMileageInfoTask() {
        return mCalculateTrackMileageInfoTask;
    }

    /**
     * Expanded width and height of the shown info window in pixels.
     */
    private Pair<Integer, Integer> mInfoWindowExpandedDimsPx = null;
    /**
     * Set by callers once an info window is expanded. hidePosMarker and hideTrackInfoMarker reset
     * it to null when they remove the marker it belongs to.
     */
    public void setInfoWindowExpandedDimsPx(Pair<Integer, Integer> infoWindowExpandedDimsPx) {
        this.mInfoWindowExpandedDimsPx = infoWindowExpandedDimsPx;
    }

    /**
     * Each constructor runs init after the superclass, so every way of creating or inflating the
     * view gets the same event subscriptions and preference listener.
     */
    public MyMapViewWithLoading(Context context) {
        super(context);
        init();
    }

    public MyMapViewWithLoading(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public MyMapViewWithLoading(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    public MyMapViewWithLoading(Context context, GoogleMapOptions googleMapOptions) {
        super(context, googleMapOptions);
        init();
    }

    /**
     * Get scale bar attached to this map.
     * @return {@link ScaleBarOverlay}
     */
    public ScaleBarOverlay getScaleBar() {
        return mScaleBar;
    }

    /**
     * True once loading of markers and polylines has started.
     */
    private boolean mStartedLoading = false;

    /**
     * Listener watching for preferences change
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mSPListener;

    /**
     * Only sets up subscriptions. All work that needs the map waits for runOnMapReady.
     */
    private void init() {

        try {
            // EventBus throws EventBusException, for example when the object is already
            // registered. The empty catch lets construction go on in that case.
            EventBus.getDefault().register(this);
        } catch (EventBusException eventBusException) {
        }

        // listen for changes to the shared preference settings

        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            // Each branch reacts to one preference key, and keys not listed here are ignored.
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

                // reload tracks and markers when the relevant settings change

                if (s.equals("SELECTED_TRAIL")) {
                    // A new trail changes both data sets, so tracks reload with force and the
                    // shared marker container reloads too.
                    if (mPolylineContainer != null) mPolylineContainer.loadAsync(true);
                    MainActivity.sMarkerContainer.loadAsync();
                } else if (s.equals("MAP_TRACKS_FOR_USER_ID")) {
                    if (mPolylineContainer != null) {
                        // Reloads only while the key exists, so removing the preference leaves the
                        // loaded tracks in place.
                        if (SP.getDef().contains("MAP_TRACKS_FOR_USER_ID")) {
                            mPolylineContainer.loadAsync(true);
                        }
                    }
                } else if (s.equals("MAP_SHOW_CENTER_MARKER")) {
                    // Defaults to hidden, which matches the initial setup in runOnMapReady.
                    boolean showIt = SP.getDef().getBoolean(s, false);
                    mCenterMarker.setVisibility(showIt ? View.VISIBLE : View.GONE);
                } else if (s.equals("FILTER_TRACKS_ON_OFF")) {
                    if (mPolylineContainer != null) {
                        // Turning the filter off empties the container. Turning it on (the default
                        // is on) forces a reload.
                        boolean on = SP.getDef().getBoolean("FILTER_TRACKS_ON_OFF", true);
                        if (on == false) {
                            mPolylineContainer.clearAll();
                        } else {
                            mPolylineContainer.loadAsync(true);
                        }
                    }
                } else if (s.equals("ACTIVE_CAB_MODE")) {
                    // Mode 1 hides the add-point button, and any other value, including the
                    // default 0, shows it. The same rule is applied when the map becomes ready.
                    int mode = SP.getDef().getInt("ACTIVE_CAB_MODE", 0);
                    if (mode == 1) {
                        if (mAddMarkerButton != null)
                            mAddMarkerButton.setVisibility(View.GONE);
                    } else {
                        if (mAddMarkerButton != null)
                            mAddMarkerButton.setVisibility(View.VISIBLE);
                    }
                }

            }
        };

        // SharedPreferences holds its listeners weakly, which is why the listener lives in a field
        // instead of a local variable.
        SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);

    }

    /**
     * Wires everything that needs a ready map, in this order: listeners, icon factory, scale bar
     * and control margins, UI settings, center pin, add button, map layers, camera position, and
     * finally loading. startLoading therefore runs only after layers and camera are set.
     */
    @Override
    protected final void runOnMapReady(GoogleMap googleMap) {
        super.runOnMapReady(googleMap);
        // Installs the app's clustering strategy before any marker is added.
        googleMap.setClustering(new TaldaTraClusteringStrategy());

        googleMap.setOnMapLongClickListener(new MapLongClickListener(this));

        // A tap on empty map clears every transient selection: position marker, track highlight
        // and info marker, the open info window, and the bottom sheet.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                // remove elevation point info bottom element's markers from the map
                hidePosMarker();
                // remove track info bottom element's markers from the map
                hideTrackInfoMarker();
                // hide the open info window
                Marker marker = mGoogleMap.getMarkerShowingInfoWindowOrPendingShow();
                if (null != marker) {
                    marker.hideInfoWindow();
                }
                // close bottom sheet
                hideBottomSheet();
            }
        });

        // Registered on the underlying Google map. The callback gets no tap position, so the last
        // single tap-up coordinates held in the inherited fields are converted to a LatLng.
        googleMap.getReal().setOnPolylineClickListener(new com.google.android.gms.maps.GoogleMap.OnPolylineClickListener() {
            @Override
            public void onPolylineClick(Polyline polyline) {

                if (mGoogleMap == null) return;
                Projection p = mGoogleMap.getProjection();
                if (p == null) return;
                int x = mLastSingleTapUpX;
                int y = mLastSingleTapUpY;
                LatLng latLng = p.fromScreenLocation(new Point(x, y));
                new StringBuilder("POLY CLICKED !!!!!!!!! ").append(latLng);
                if (mPolylineContainer == null) return;
                // A tolerance of 25 dp converted to pixels and squared. At density 2.0 that is 50
                // px, giving 2500.
                double onTrackAccuracy = Math.pow(25.0F * MainActivity.sDensity, 2.0);
                // A null response means the tap was not close enough to any loaded track, and
                // nothing changes.
                TrackClickResponse trackClickResponse = mPolylineContainer.isLocationOnPath(p, latLng, onTrackAccuracy);
                if (trackClickResponse == null) return;
                mPolylineContainer.highlightTrack(trackClickResponse.trackExtended.id);
                OptionalKnownDetailData optionalKnownDetailData = new OptionalKnownDetailData();
                optionalKnownDetailData.name = trackClickResponse.trackExtended.name;
                // Opens the track's detail page in the bottom sheet, passing the track name
                // already known from the click.
                ScreenTransition screenTransition = ScreenTransition.builder()
                        .object_id(trackClickResponse.trackExtended.id)
                        .detailType(Optional.of(DetailTypeEnum.TRACK))
                        .optionalKnownDetailData(optionalKnownDetailData)
                        .whichFragment(0)
                        .bottomSheetState(Optional.of(5))
                        .build();
                ((MyBottomSheetViewPager) mBottomSheetViewPagerWithLoading).scrollToTransition(screenTransition);
                // Any running track mileage task is cancelled before the new marker and task are
                // set up.
                if (mCalculateTrackMileageInfoTask != null) {
                    mCalculateTrackMileageInfoTask.cancel(true);
                    mCalculateTrackMileageInfoTask = null;
                }
                // remove GPS position info bottom element's markers from the map
                hidePosMarker();
                // show track info bottom element's markers on the map
                if (mPolylineContainer != null) {
                    mPolylineContainer.highlightTrack(trackClickResponse.trackExtended.id);
                }
                if (null != mTrackInfoMarker) {
                    mGoogleMap.removeMarker(mTrackInfoMarker.getOptionalId());
                    mTrackInfoMarker = null;
                    if (mCalculateTrackMileageInfoTask != null) {
                        mCalculateTrackMileageInfoTask.cancel(true);
                        mCalculateTrackMileageInfoTask = null;
                    }
                }
                // The marker icon is a single pixel filled with one resource colour. The info
                // window carries the track name.
                Bitmap clearBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(clearBitmap);
                canvas.drawColor(MyApplication.getInstance().getResources().getColor(R.color.trail_picker_image_loading));
                MarkerOptions trackInfoOptions = new MarkerOptions();
                // Uses a fixed negative id, which hideTrackInfoMarker later passes to removeMarker
                // to take the marker off again.
                trackInfoOptions.optionalId = -9999999L;
                trackInfoOptions.position(trackClickResponse.snappedClickLL)
                        .alpha(1.0f)
                        .visible(true);
                trackInfoOptions.animateFadeInOut = false;
                // Cluster group -1 differs from the group 0 given to point and town markers, and
                // the fade animation is off.
                trackInfoOptions.clusterGroup = -1L;
                mTrackInfoMarker = mGoogleMap
                        .addMarker(trackInfoOptions
                                .icon(BitmapDescriptorFactory.fromBitmap(clearBitmap))
                                .title(trackClickResponse.trackExtended.name));
                // The info window opens 50 ms later from the UI handler, not right after
                // addMarker.
                long delay = 50;
                MainActivity.sUiHandler.postDelayed(new ShowClickedTrackInfoWindow(MyMapViewWithLoading.this), delay);
                if (mCalculateTrackMileageInfoTask != null) {
                    mCalculateTrackMileageInfoTask.cancel(true);
                }
                // A fresh mileage task runs on the mileage thread group with the click response as
                // input. The previous task was cancelled above.
                mCalculateTrackMileageInfoTask = new CalculateTrackMileageInfoTask(MyMapViewWithLoading.this);
                mCalculateTrackMileageInfoTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.MILEAGE_CALCULATOR, trackClickResponse);
            }
        });

        // Drag, info window and camera change handling live in separate classes, each constructed
        // with this view.
        googleMap.setOnMarkerDragListener(new MarkerDragListener(this));

        googleMap.setInfoWindowAdapter(new InfoWindowAdapter(this));

        googleMap.setOnCameraChangeListener(new CameraChangeListener(this));

        // generate icons with names/titles for map markers
        mIconFactory = new IconGenerator(getContext());
        mIconFactory.setStyle(4);

        // set map type
        googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
        // The scale bar's top margin is the toolbar height plus the scroll toolbar padding. For
        // example, 56 + 24 gives 80 px, which keeps the bar below the toolbar.
        int toolBarHeight = DimensionUtils.getToolbarHeight(getContext());
        int contentPaddingTop = DimensionUtils.getScrollToolbarPaddingTop(getContext());

        mScaleBar = (ScaleBarOverlay) getRootView().findViewById(R.id.map_scale_bar);
        mScaleBar.mGoogleMap = googleMap;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mScaleBar.getLayoutParams();
        int margin = contentPaddingTop + toolBarHeight;
        layoutParams.topMargin = margin;


        // set up compass
        UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);

        // set up my location button
        uiSettings = googleMap.getUiSettings();
        uiSettings.setMyLocationButtonEnabled(true);

        // add/show and enable location layer
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // The location layer is enabled only when fine location permission is already granted.
            // No permission request is made here.
            googleMap.setMyLocationEnabled(true);
        }
        // disable default google zoom buttons
        uiSettings = googleMap.getUiSettings();
        uiSettings.setZoomControlsEnabled(false);
        // allow all the gestures on map
        uiSettings = googleMap.getUiSettings();
        uiSettings.setAllGesturesEnabled(true);
        // disable default google map's bottom navigation toolbar
        uiSettings = googleMap.getUiSettings();
        uiSettings.setMapToolbarEnabled(false);



        // set up center pin view in the center of map view
        mCenterMarker = getRootView().findViewById(R.id.map_center_marker);
        // The center pin starts with the visibility given by MAP_SHOW_CENTER_MARKER, hidden by
        // default. The preference listener updates it later.
        if (null != mCenterMarker) {
            Point screenPoint = googleMap.getProjection().toScreenLocation(googleMap.getCameraPosition().target);

            new StringBuilder("camera target=").append(googleMap.getCameraPosition().target).append(" screenPosition=")
                    .append(screenPoint);

            boolean showIt = SP.getDef().getBoolean("MAP_SHOW_CENTER_MARKER", false);
            if (showIt == true) {
                mCenterMarker.setVisibility(View.VISIBLE);
            } else {
                mCenterMarker.setVisibility(View.GONE);
            }
        }

        // Too hacky way to shift ZOOM buttons and compass below the toolbar
        RelativeLayout.LayoutParams zoomRlp = (RelativeLayout.LayoutParams) ((View) findViewById(Integer.parseInt("1")).getParent())
                .findViewById(Integer.parseInt("2")).getLayoutParams();
        // Zoom controls and compass get the same top margin: toolbar height, plus the dimension
        // resource, plus 8 times the density truncated to an int. At density 2.625 that last part
        // adds 16 px.
        int zoomTop = DimensionUtils.getToolbarHeight(getContext());
        zoomTop += (int) getResources().getDimension(R.dimen.map_zoom_controls_margin_top);
        zoomTop += (int) MainActivity.sDensity * 8;
        zoomRlp.topMargin = zoomTop;
        // The compass view is found by its tag.
        View vw = findViewWithTag("GoogleMapCompass");
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) vw.getLayoutParams();
        int top = DimensionUtils.getToolbarHeight(getContext());
        top += (int) getResources().getDimension(R.dimen.map_zoom_controls_margin_top);
        top += (int) MainActivity.sDensity * 8;
        rlp.topMargin = top;

        // set up add marker button
        mAddMarkerButton = (ImageButton) getRootView().findViewById(R.id.add);
        // Initial visibility uses the same ACTIVE_CAB_MODE rule as the preference listener. An
        // alpha of 90 out of 255 makes the button partly transparent.
        if (null != mAddMarkerButton) {
            int mode = SP.getDef().getInt("ACTIVE_CAB_MODE", 0);
            if (mode == 1) {
                mAddMarkerButton.setVisibility(View.GONE);
            } else {
                mAddMarkerButton.setVisibility(View.VISIBLE);
            }
            mAddMarkerButton.setImageAlpha(90);

        }

        // A click only posts EventAddPoint. Whichever subscriber handles that event creates the
        // point.
        mAddMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(new EventAddPoint());
            }
        });

        // Layers are chosen from the saved layer list before the camera is moved.
        applyMapProvider();

        // if we were brought here with a sticky show-on-map event we have to open it now

        EventShowOnMap showon = EventBus.getDefault().getStickyEvent(EventShowOnMap.class);

        // With no pending show-on-map event, the last saved camera is restored. The saved zoom is
        // never lower than the map's default zoom. Centres are compared in millionths of a degree,
        // so 45.5 degrees becomes 45500000.
        if (showon == null) {
            float defaultZoom = mGoogleMap.getCameraPosition().zoom;
            int defaultLatDegE6 = (int) (mGoogleMap.getCameraPosition().target.latitude * 1E6);
            int defaultLonDegE6 = (int) (mGoogleMap.getCameraPosition().target.longitude * 1E6);

            float curZoom = Math.max(defaultZoom, SP.getDef().getFloat("LAST_MAP_ZOOM", 5.0F));

            int curLat = SP.getDef().getInt("LAST_MAP_CENTER_LATE6", 32590000);
            int curLon = SP.getDef().getInt("LAST_MAP_CENTER_LONE6", -116450000);

            // only move the camera when the saved position differs from the current one
            if (! (curZoom == defaultZoom && curLat == defaultLatDegE6 && curLon == defaultLonDegE6)) {

                // moveCamera jumps without animation, and only when the zoom or the centre differs
                // from the current camera.
                CameraPosition.Builder mybuilder = new CameraPosition.Builder();
                mybuilder.target(new LatLng(curLat / 1E6, curLon / 1E6)).zoom(curZoom);
                CameraPosition mycp = mybuilder.build();

                // move without animation
                mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mycp));

            }

        } else {
            // A sticky event posted before the map was ready is handled here and then removed, so
            // it is not replayed on a later registration.
            animateMap(showon);
            EventBus.getDefault().removeStickyEvent(EventShowOnMap.class);
        }

        // since this is called inside of the map ready, we should be good to startLoading()
        if (startLoadingAfterMapReady) {
            // Runs only if setStartLoadingAfterMapReady was called while the map was not ready.
            startLoading();
        }
    }

    /**
     * Set when loading was requested before the map was ready. runOnMapReady checks it.
     */
    private boolean startLoadingAfterMapReady = false;

    /**
     * Starts loading at most once: right away if the map is ready, otherwise by setting the flag.
     * Any call after loading has begun does nothing.
     */
    public final void setStartLoadingAfterMapReady() {

        if (mStartedLoading == false && startLoadingAfterMapReady == false  && mGoogleMap != null) {
            startLoading();
        } else if (mStartedLoading == false) {
            // this is for later to call startLoading when mGoogleMap becomes ready
            startLoadingAfterMapReady = true;
        }
    }

    /**
     * Sets mStartedLoading first, then loads polylines. It registers this view as a client of the
     * shared marker container before asking the container to load.
     */
    private void startLoading() {
        mStartedLoading = true;
        loadPolylines();
        MainActivity.sMarkerContainer.addMarkerLoaderClient(this);
        MainActivity.sMarkerContainer.loadAsync();
    }




    /**
     * Creates the polyline container lazily with the current map, and later calls reuse it. This
     * load passes false, while the preference changes pass true.
     */
    public final void loadPolylines() {
        if (mPolylineContainer == null) mPolylineContainer = new PolylineContainer(getActivity(), mGoogleMap, this);
        mPolylineContainer.loadAsync(false);
    }


    /**
     * Moves a marker from its old id to its new one. It updates the entry's id, sets its version
     * to 1 and changes the map marker's id, then re-keys mAddedMarkers. Unknown old ids are
     * ignored.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventUpdatePointProxyId event) {
        long oldId = event.mOldId;
        long newId = event.mNewId;
        if (mAddedMarkers.containsKey(oldId)) {
            GoogleMapMarker mwid = mAddedMarkers.get(oldId);
            if (mwid != null) {
                mwid.mId = newId;
                mwid.mVersion = Optional.of(1L);
                mwid.mMarker.setOptionalId(newId);
                mAddedMarkers.remove(oldId);
                mAddedMarkers.put(newId, mwid);
            }
        }
    }

    /**
     * Scrolls the bottom sheet to the element and flies the map to its location.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventShowOnMap event) {
        // Both the pager and the camera follow the event's id and detail type.
        mBottomSheetViewPagerWithLoading.scrollToId(event.mId, event.mDetailType);
        animateMap(event);
    }

    /**
     * {@link EventBus} event listener reacting to {@link EventResetMapWithNewTrail}.
     * Moves the camera to the saved position and reloads tracks and markers.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventResetMapWithNewTrail event) {
        // get zoom
        float zoom = SP.getDef().getFloat("LAST_MAP_ZOOM", 4.0F);
        // Here the default zoom is 4 when nothing is saved, while runOnMapReady uses 5. The
        // default centre is the same in both.
        int defaultLatDegE6 = SP.getDef().getInt("LAST_MAP_CENTER_LATE6", 32590000);
        int defaultLonDegE6 = SP.getDef().getInt("LAST_MAP_CENTER_LONE6", -116450000);
        // construct camera position
        CameraPosition.Builder mybuilder = new CameraPosition.Builder();
        // E6 integers are divided by 1E6, so 45123456 becomes 45.123456 degrees.
        mybuilder.target(new LatLng(defaultLatDegE6 / 1E6, defaultLonDegE6 / 1E6)).zoom(zoom);
        CameraPosition mycp = mybuilder.build();
        // move without animation
        mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mycp));

        // clear polyline container
        mPolylineContainer.clearAll();
        // reload new track and points
        mPolylineContainer.abandonAndRestart();
        // The polyline container above is used without a null check, so this event expects loading
        // to have started. Markers are removed from both map and index before the shared container
        // reloads, so the reload starts from an empty map.
        bulkRemoveAll();
        MainActivity.sMarkerContainer.loadAsync();

        // reload marker ordering
        EventBus.getDefault().post(new EventReloadMapOrdering(Optional.absent(), Optional.absent(), Optional.absent()));
    }

    /**
     * No threadMode is given, so this runs on the posting thread. Only USER markers are touched.
     * Their snippet becomes the position age plus the accuracy, and it is replaced only when the
     * marker already has a snippet that differs.
     */
    @Subscribe(sticky = false)
    public void onEvent(EventMinutelyTimer event) {
        // update last seen info for all of the users
        for (Map.Entry<Long, GoogleMapMarker> next : mAddedMarkers.entrySet()) {
            GoogleMapMarker mwid = next.getValue();
            if (mwid.mDatatype == Datatype.USER) {
                Marker m = mwid.mMarker;
                if (m != null) {
                    String snippet = Strings.prettyMsecAge(System.currentTimeMillis() - m.getPositionTime(), "never") + " +- " + Strings.prettyDistance(m.getPositionAccuracy());
                    if (m.getSnippet() != null && ! m.getSnippet().equals(snippet)) {
                        m.setSnippet(snippet);
                        // An open info window is hidden and shown again so it redraws with the new
                        // snippet.
                        if (m.isInfoWindowShown()) {
                            m.hideInfoWindow();
                            m.showInfoWindow();
                        }
                    }
                }
            }
        }
    }

    /**
     * Tracks have changed, so reload them.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshMapTracks event) {
        // Nothing happens before the container exists, that is, before loading has started.
        if (mPolylineContainer != null) mPolylineContainer.abandonAndRestart();
    }

    /**
     * Points have changed, so reload them.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventRefreshMapPoints event) {
        MainActivity.sMarkerContainer.loadAsync();
    }


    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventAddOrUpdatePointMarker event) {
        // Coordinates arrive as millionths of a degree.
        LatLng ll = new LatLng(event.mPoint.late6 / 1E6, event.mPoint.lone6 / 1E6);
        SortedSet<Pair<Attribute, Boolean>> newAttributeSet = Attributes.getInstance().getAlphaSortedAttributeSetForTags(event.mPoint.tags);
        // For an existing marker, the icon, attributes, title, snippet and position are refreshed
        // in place. An id not yet indexed gets a new marker.
        if (mAddedMarkers.containsKey(event.mPoint.id)) {
            GoogleMapMarker mwid = mAddedMarkers.get(event.mPoint.id);

            // update the icon
            int newRes = Attributes.getInstance().getSingleIconResourceSmall(event.mPoint.tags, SP.getDef().getCustomAttributeFilters().getActiveSet());
            BitmapDescriptor bd = Attributes.getInstance().getBitmapDescriptor(newRes);
            mwid.mMarker.setIcon(bd);
            mwid.mAttributeSet = newAttributeSet;

            boolean infoWindowOpen = mwid.mMarker.isInfoWindowShown();
            mwid.mTitle = event.mPoint.name;
            mwid.mSnippet = Strings.cleanUpHalfmileTitle(SpanStringConverter.stringToSpannedOrRtf(event.mPoint.description));
            mwid.mMarker.setTitle(event.mPoint.name);
            mwid.mMarker.setSnippet(Strings.cleanUpHalfmileTitle(SpanStringConverter.stringToSpannedOrRtf(event.mPoint.description)));
            if (Math.abs((int) (mwid.mPosition.latitude * 1E6) - event.mPoint.late6) > 100 || Math.abs((int) (mwid.mPosition.longitude * 1E6) - event.mPoint.lone6) > 100) {
                mwid.mPosition = ll;
            }
            mwid.mPosition = ll;
            // Reopening an info window that was open refreshes its title and snippet.
            if (infoWindowOpen) {
                mwid.mMarker.hideInfoWindow();
                mwid.mMarker.showInfoWindow();
            }
        } else if (! mAddedMarkers.containsKey(event.mPoint.id)) {
            // New point markers are centred on their icon, 90 percent opaque, in cluster group 0,
            // keyed by the point id, and have no parent or child links.
            MarkerOptions mo = new MarkerOptions();
            mo.parents = Optional.<Set<Long>>absent();
            mo.children = Optional.<Set<Long>>absent();
            mo.attributeSet = newAttributeSet;
            mo.isTown = false;
            mo.datatype = Datatype.POINT;
            mo.position(ll);
            mo.eleme2 = event.mPoint.eleme2;
            mo.alpha(0.9f).visible(true);
            mo.optionalId = event.mPoint.id;
            mo.anchor(0.5f, 0.5f);
            mo.clusterGroup = 0L;
            mo.title(event.mPoint.name).snippet(SpanStringConverter.stringToSpanned(event.mPoint.description).toString());
            // add it to the hash map
            final Marker m = mGoogleMap.addMarker(mo);
            GoogleMapMarker mwid = new GoogleMapMarker(m, event.mPoint);
            // The marker is indexed under its own id before its info window opens.
            mAddedMarkers.put(mwid.mId, mwid);

            // The info window opens from a posted runnable, after the current event handling
            // returns.
            MainActivity.sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    m.showInfoWindow();
                }
            });
        }
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventAddOrUpdateTownMarker event) {
        // A town needs both the late6 and the lone6 tag. If either is missing, the event is
        // ignored.
        Optional<Integer> ollate6 = TagUtils.getIntByKey(event.mTown.tags, "late6");
        Optional<Integer> lone6 = TagUtils.getIntByKey(event.mTown.tags, "lone6");
        if (! (ollate6.isPresent() && lone6.isPresent()) ) {
            return;
        }

        LatLng ll = new LatLng(ollate6.get() / 1E6, lone6.get() / 1E6);
        Optional<String> ostr = TagUtils.getStringByKey(event.mTown.tags, "name");
        if (mAddedMarkers.containsKey(event.mTown.id)) {
            GoogleMapMarker mwid = mAddedMarkers.get(event.mTown.id);
            // The label icon is rebuilt only when a name tag is present and differs from the
            // current title. Its size is stored in dp, so a 120 px wide bitmap at density 2
            // becomes 60 dp.
            if (ostr.isPresent() && ! mwid.mMarker.getTitle().equals(ostr.get())) {
                Bitmap bm = mIconFactory.makeIcon(ostr.get());
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bm);
                mwid.mMarker.setIcon(icon);
                mwid.mMarker.setIconDescriptor(icon);
                mwid.mMarker.setIconWidthDp((int) (bm.getWidth() / MainActivity.sDensity));
                mwid.mMarker.setIconHeightDp((int) (bm.getHeight() / MainActivity.sDensity));
                mwid.mTitle = ostr.get();
                mwid.mMarker.setTitle(ostr.get());
            }
            boolean infoWindowOpen = mwid.mMarker.isInfoWindowShown();
            if (Math.abs((int) (mwid.mPosition.latitude * 1E6) - ollate6.get()) > 100 || Math.abs((int) (mwid.mPosition.longitude * 1E6) - lone6.get()) > 100) {
                mwid.mPosition = ll;
            }
            // If its info window was open, it is shown again.
            if (infoWindowOpen) {
                mwid.mMarker.showInfoWindow();
            }
        } else if (! mAddedMarkers.containsKey(event.mTown.id)) {
            // Adding needs the name tag, since calling get on an absent Guava Optional throws
            // IllegalStateException.
            Bitmap bm = mIconFactory.makeIcon(ostr.get());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bm);
            MarkerOptions mo = new MarkerOptions();
            // Town markers are RELATION markers with map priority 1 and an empty snippet. They are
            // anchored at the bottom centre of their label.
            mo.datatype = Datatype.RELATION;
            mo.position(ll);
            mo.eleme2 = 0;
            mo.iconDescriptor = icon;
            mo.icon(icon);
            mo.mainmileagee5 = 0;
            mo.title(ostr.get())
                    .snippet("")
                    .visible(true)
                    .alpha(0.9f);
            mo.optionalId = event.mTown.id;
            mo.mapPriority = Optional.of(1.0f);
            mo.isTown = true;
            mo.parents = Optional.<Set<Long>>absent();
            mo.children = Optional.<Set<Long>>absent();
            mo.clusterGroup = 0L;
            mo.anchor(0.5f, 1.0f);
            // add it to the hash map
            final Marker m = mGoogleMap.addMarker(mo);
            GoogleMapMarker mwid = new GoogleMapMarker(m, mo);
            mAddedMarkers.put(mwid.mId, mwid);

            MainActivity.sUiHandler.post(new Runnable() {
                @Override
                public void run() {
                    m.showInfoWindow();
                }
            });
        }
    }

    /**
     * Index of every marker this view shows, keyed by id. It is handed out through getAddedMarkers
     * and currentMarkers, so outside code sees the live map.
     */
    private ConcurrentHashMap<Long, GoogleMapMarker> mAddedMarkers = new ConcurrentHashMap<>();
    public ConcurrentHashMap<Long, GoogleMapMarker> getAddedMarkers() {
        return mAddedMarkers;
    }

    @Override
    public final void animateCameraToId(long id) {
        // Zooms to at least the marker's minimum rendered zoom. For example, a current zoom of 9
        // and a marker minimum of 12 gives 12. Unknown ids do nothing.
        GoogleMapMarker mwid = mAddedMarkers.get(id);
        if (mwid != null) {
            float myZoom = mGoogleMap.getCameraPosition().zoom;
            float textz = ((Float) mwid.mMarker.getMinMaxZoomRenderedForMarker().first).floatValue();
            float curZoom = Math.max(myZoom, textz);
            animateCameraWithEvents(CameraUpdateFactory.newLatLngZoom(mwid.mPosition, curZoom));

            mwid.mMarker.showInfoWindow();
        }
    }

    /**
     * Hide and remove position (elevation) info bottom element's markers from the map
     */
    final void hidePosMarker() {
        // The point mileage task is cancelled even when no marker is shown, but its field keeps
        // the reference.
        if (mCalculatePointMileageInfoTask != null) mCalculatePointMileageInfoTask.cancel(true);
        if (mPositionMarker != null) {
            mPositionMarker.remove();
            mPositionMarker = null;
            mInfoWindowExpandedDimsPx = null;
        }
    }

    /**
     * Hide and remove track info bottom element's markers from the map.
     */
    final void hideTrackInfoMarker() {
        // Clears track highlighting, removes the info marker by its id, and cancels the track
        // mileage task. Each step is skipped when there is nothing to undo.
        if (null != mPolylineContainer) {
            mPolylineContainer.removeHighlighting();
        }
        if (null != mTrackInfoMarker) {
            mGoogleMap.removeMarker(mTrackInfoMarker.getOptionalId());
            mTrackInfoMarker = null;
            mInfoWindowExpandedDimsPx = null;
        }
        if (mCalculateTrackMileageInfoTask != null) {
            mCalculateTrackMileageInfoTask.cancel(true);
            mCalculateTrackMileageInfoTask = null;
        }
    }

    @Override
    public final void updateTownMarkerTitle(final long markerId, final String title) {
        // The work is posted to the UI handler, where the label bitmap is rendered and applied.
        // Nothing happens before the icon factory exists.
        MainActivity.sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mIconFactory != null) {
                    Bitmap bm = mIconFactory.makeIcon(title);
                    BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bm);
                    Marker m = mAddedMarkers.get(markerId).mMarker;
                    if (m != null) {
                        m.setIcon(icon);
                        m.setTitle(title);
                    }
                }
            }
        });
    }

    private void generateTownIcon(MarkerOptions mo) {
        // The maps SDK is initialised before BitmapDescriptorFactory is used, since the factory
        // needs it. Only town options get a label icon, and its size is also stored in dp.
        MapsInitializer.initialize(MyApplication.getInstance());
        if (mo.isTown) {
            Bitmap townBM = mIconFactory.makeIcon(mo.getTitle());
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(townBM);
            mo.icon(icon);
            mo.iconDescriptor = BitmapDescriptorFactory.fromBitmap(townBM);
            mo.iconWidthDp = (int) (townBM.getWidth() / MainActivity.sDensity);
            mo.iconHeightDp = (int) (townBM.getHeight() / MainActivity.sDensity);
        }
    }

    @Override
    public final void bulkAddRemoveUpdateMarker(List<MarkerOptions> markerOptionsToAdd,
                                                List<InternalMarker> internalMarkersToAdd,
                                                Collection<Long> markerIdsToRemove,
                                                Collection<MarkerOptions> markersToUpdate) {
        // The two add lists are paired by index, so different sizes are rejected.
        if (markerOptionsToAdd.size() != internalMarkersToAdd.size()) throw new IllegalArgumentException("markerOptionsToAdd.size() != internalMarkersToAdd.size()");
        else {
            // Everything is skipped until runOnMapReady has created the icon factory.
            if (mIconFactory != null) {
                for (MarkerOptions mo : markerOptionsToAdd) {
                    if (mo.isTown) {
                        generateTownIcon(mo);
                    }
                }

                for (MarkerOptions mo : markersToUpdate) {
                    if (mo.isTown) {
                        generateTownIcon(mo);
                    }
                }

                List<Marker> markersToRemove = new ArrayList<>(markerIdsToRemove.size());
                // Ids without an indexed marker are skipped.
                for (Long markerId : markerIdsToRemove) {
                    if (mAddedMarkers.containsKey(markerId) && mAddedMarkers.get(markerId).mMarker != null) {
                        markersToRemove.add(mAddedMarkers.get(markerId).mMarker);
                    }
                }
                new StringBuilder("bulkAddRemoveUpdate: ").append(markerOptionsToAdd.size()).append(" ")
                        .append(markersToRemove.size()).append(" ").append(markersToUpdate);
                // Adds, removes and updates in one call. The new markers come back in the order of
                // markerOptionsToAdd, so index i is paired with internalMarkersToAdd at i when
                // indexing.
                List<Marker> markersReturnedInSameOrderAsOptions = mGoogleMap.bulkAddRemoveUpdateMarker(markerOptionsToAdd, markersToRemove, markersToUpdate);
                new StringBuilder("markers ADDED: ").append(markersReturnedInSameOrderAsOptions.size());
                for (int i = 0; i < markersReturnedInSameOrderAsOptions.size(); i++) {
                    Marker mr = markersReturnedInSameOrderAsOptions.get(i);
                    InternalMarker dummy = internalMarkersToAdd.get(i);
                    GoogleMapMarker mwid = new GoogleMapMarker(mr, dummy);
                    mAddedMarkers.put(mwid.mId, mwid);
                }
            }
        }
    }

    @Override
    public final void bulkRemoveAll() {
        // Removes every indexed marker from the map in one bulk call, then empties the index.
        List<Marker> markersToRemoveOnMainThread = new ArrayList<>(mAddedMarkers.size());
        for (Map.Entry<Long, GoogleMapMarker> dme: mAddedMarkers.entrySet()) {
            Marker m = dme.getValue().mMarker;
            markersToRemoveOnMainThread.add(m);
        }
        mGoogleMap.bulkRemoveMarker(markersToRemoveOnMainThread);
        mAddedMarkers.clear();
    }

    @Override
    public boolean isAdded() {
        // Always reports itself as added.
        return true;
    }

    @Override
    public final void updateMarkerTitleSnippet(final long markerId, final String title, final String snippet) {
        // Runs on the UI handler. The marker is looked up when the runnable runs, not when this
        // method is called.
        MainActivity.sUiHandler.post(new Runnable() {
            @Override
            public void run() {
                GoogleMapMarker mwid = (GoogleMapMarker) mAddedMarkers.get(markerId);
                Marker m = mwid.mMarker;
                if (m != null) {
                    m.setTitle(title);
                    m.setSnippet(snippet);
                }
            }
        });
    }

    @Override
    public final Set<Long> currentMarkers() {
        // Returns the key set view of the index, which reflects later additions and removals.
        return ((AbstractMap<Long, GoogleMapMarker>) mAddedMarkers).keySet();
    }
    @Override
    public final InternalMarker getMarker(long id) {
        return mAddedMarkers.get(id);
    }
    @Override
    public final void removeMarker(long id) {
        // Removes the marker from the map by id, then drops its index entry.
        mGoogleMap.removeMarker(id);
        mAddedMarkers.remove(id);
    }

    @Override
    public final void addMarker(MarkerOptions options) {
        Marker m = mGoogleMap.addMarker(options);
        GoogleMapMarker dm = new GoogleMapMarker(m, options);
        // Indexed by the options' id.
        mAddedMarkers.put(options.optionalId, dm);
    }
    @Override
    public final void updateMarkerId(long currentId) {
        // Copies the entry under id -1 while the entry under currentId stays. Unknown ids do
        // nothing.
        GoogleMapMarker mwid = mAddedMarkers.get(currentId);
        if (mwid != null) {
            long newId = -1;
            GoogleMapMarker newmwid = new GoogleMapMarker(mwid, newId);
            mAddedMarkers.put(newId, newmwid);
        }
    }

    /**
     * animate the map, and show the info window of the target marker if there is one
     *
     * @param event
     */
    private void animateMap(EventShowOnMap event) {

        // The target zoom is the larger of the current zoom and the marker's minimum rendered
        // zoom. When there is no marker or no non-negative minimum, 12 is used instead, so a
        // current zoom of 10 with no marker gives 12.
        Pair<Float, Float> pair = null;
        GoogleMapMarker found = mAddedMarkers.get(event.mId);
        if (found != null) {
            Marker m = found.mMarker;
            if (m != null) pair = m.getMinMaxZoomRenderedForMarker();
        }
        float myZoom = mGoogleMap.getCameraPosition().zoom;
        float textz = 12.0f;
        if (pair != null && pair.first >= 0) textz = pair.first;
        float curZoom = Math.max(myZoom, textz);
        double posLat = Double.NaN, posLon = Double.NaN;
        // NaN means there is no position, so don't go animating the camera

        if (event.mSwLate6.isPresent() && event.mSwLone6.isPresent() && event.mNeLate6.isPresent() && event.mNeLone6.isPresent()) {
            // When all four bounds are present, the camera fits the box and the id is treated as a
            // track to highlight. The position fields stay NaN, so the point animation at the end
            // is skipped.
            if (event.mSwLate6 != event.mNeLate6 && event.mSwLone6 != event.mNeLone6) {

                // At density 3, the 50 dp padding is 150 px. The bounds are fitted to the full
                // screen size in pixels, that is, screenWidthDp times density.
                int padding = (int) (50 * MainActivity.sDensity); // offset from edges of the map in pixels

                LatLngBounds bounds = new LatLngBounds(new LatLng(event.mSwLate6.get() / 1E6, event.mSwLone6.get() / 1E6),
                        new LatLng(event.mNeLate6.get() / 1E6, event.mNeLone6.get() / 1E6));

                final int widthPixels = (int) (MainActivity.sConfiguration.screenWidthDp * MainActivity.sDensity);
                final int heightPixels = (int) (MainActivity.sConfiguration.screenHeightDp * MainActivity.sDensity);
                final CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, widthPixels, heightPixels, padding);
                mGoogleMap.animateCamera(cu, new GoogleMap.CancelableCallback()
                    {
                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onFinish() {
                        }
                    }
                );
                long trackId = event.mId;

                // The polyline container is created here if loading has not made one yet.
                if (mPolylineContainer == null) mPolylineContainer = new PolylineContainer(getContext(), mGoogleMap, this);
                mPolylineContainer.highlightTrack(trackId);
                if (null != mTrackInfoMarker) {
                    mTrackInfoMarker.remove();
                    mTrackInfoMarker = null;
                    if (mCalculateTrackMileageInfoTask != null) {
                        mCalculateTrackMileageInfoTask.cancel(true);
                    }
                }

                Bitmap clearBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(clearBitmap);
                canvas.drawColor(MyApplication.getInstance().getResources().getColor(R.color.map_tile_clear));


                // The track info marker goes at the first point of the track's polyline and also
                // needs the track name. If either is missing, no marker is added.
                com.androidmapsextensions.Polyline polyline = mPolylineContainer.mPolylineArray.get(trackId, null);
                LatLng latLng = null;
                if (polyline != null && polyline.getPoints() != null && polyline.getPoints().size() > 0 && polyline.getPoints().get(0) != null) {
                    latLng = (LatLng) polyline.getPoints().get(0);
                }
                String trackName = null;
                if (mPolylineContainer.mTracks != null && mPolylineContainer.mTracks.get(trackId) != null) {
                    trackName = mPolylineContainer.mTracks.get(trackId).name;
                }
                if (latLng != null && trackName != null) {
                    mTrackInfoMarker = (Marker) mGoogleMap.bulkAddMarker(
                            new TrackInfoMarkerOptionsList(this, latLng, clearBitmap, trackName)
                    ).get(0);
                    // Its info window opens from the UI handler after the marker exists.
                    MainActivity.sUiHandler.post(new ShowTargetTrackInfoWindow(this));
                }

                if (mCalculateTrackMileageInfoTask != null) {
                    mCalculateTrackMileageInfoTask.cancel(true);
                }
            }

        } else if (event.mLate6.isPresent() && event.mLone6.isPresent()) {
            if (event.mLate6.isPresent() && event.mLone6.isPresent()) {
                // Explicit coordinates take priority over the marker's stored position.
                posLat = event.mLate6.get() / 1E6;
                posLon = event.mLone6.get() / 1E6;
            }
        } else if (found != null) {
            // Falls back to the indexed marker's position.
            posLat = found.mPosition.latitude;
            posLon = found.mPosition.longitude;
        }

        if (!Double.isNaN(posLat) && !Double.isNaN(posLon)) {
            new StringBuilder("animating camera to ").append(posLat).append(" ").append(posLon);
            LatLng latlng = new LatLng(posLat, posLon);
            LatLngBounds bloop = mGoogleMap.getProjection().getVisibleRegion().latLngBounds;
            // When the target is already on screen and the camera is zoomed in further than
            // curZoom, the current zoom is kept, so the map does not zoom out.
            if (bloop.contains(latlng) && mGoogleMap.getCameraPosition().zoom > curZoom) {
                curZoom = mGoogleMap.getCameraPosition().zoom;
            }

            // close whatever info window was open already
            Marker marker = mGoogleMap.getMarkerShowingInfoWindowOrPendingShow();
            // Whatever info window is open closes before the target marker's window opens.
            if (marker != null) {
                marker.hideInfoWindow();
            }

            // open the info window of the target marker
            if (found != null) {
                found.mMarker.showInfoWindow();
            }

            animateCameraWithEvents(CameraUpdateFactory.newLatLngZoom(new LatLng(posLat, posLon), curZoom));
        }
    }

    /**
     * Closes the open or pending info window, if there is one.
     */
    public final void clearSelection() {
        Marker marker = mGoogleMap.getMarkerShowingInfoWindowOrPendingShow();
        if (marker != null) {
            marker.hideInfoWindow();
        }
    }

    /**
     * Get {@link Activity} that map is part of.
     * @return {@link Activity}
     */
    private Activity getActivity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found. Returns null if the chain ends
        // without one.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * Applies the visible map layers: either a Google map type or the offline tile overlays.
     */
    public final void applyMapProvider() {
        // nothing to do until the map is ready
        if (mGoogleMap == null) {
            // Before the map is ready there is nothing to change.
            return;
        }

        try {
            List<MapLayer> list = SP.getDef().getMapLayerList();
            // check for plain ol google map
            for (MapLayer next: list) {
                // The first visible Google layer wins. Offline overlays are removed, its map type
                // is set, and no offline layer is added.
                if (next instanceof GoogleMapLayer && next.isVisible()) {
                    // remove offline tile overlays
                    for (TileOverlay each: mGoogleMap.getTileOverlays()) {
                        each.remove();
                    }
                    // set map type
                    mGoogleMap.setMapType(next.getMapType());
                    return;
                }
            }

            // reset the map type when not using google maps
            mGoogleMap.setMapType(GoogleMap.MAP_TYPE_NONE);

            // remove any offline tile providers
            for (TileOverlay each: mGoogleMap.getTileOverlays()) {
                // Otherwise the base map is blanked and all old overlays are removed before the
                // offline ones are added, so repeated calls do not stack overlays.
                each.remove();
            }
            // now add in the caching providers
            for (MapLayer eachtop: list) {
                // Only visible offline layers contribute.
                if (!(eachtop instanceof OfflineMapLayer)) continue;
                if (! eachtop.isVisible()) continue;
                OfflineMapLayer each = (OfflineMapLayer) eachtop;
                // add each of the chained providers for this provider
                GoogleMap target = mGoogleMap;

                // Each overlay layer of an offline layer becomes one tile overlay with its own
                // provider and z-index.
                for (OfflineOverlayLayer layer : each.mOfflineOverlayLayers) {
                    CustomCombinedProvider provider = MainActivity.getMapTileProvider(layer);
                    int zindex = layer.mZindex;
                    float trans = 0;
                    Iterator<UrlPattern> iterator = layer.mUrlPatternSet.iterator();
                    if (iterator.hasNext()) {
                        UrlPattern next = iterator.next();
                        // Transparency comes from the alpha of the URL pattern the iterator
                        // returns first. An alpha of 255 gives 0 (opaque) and 51 gives 0.8. With
                        // no pattern, transparency stays 0.
                        trans = 1.0f - (next.mAlpha / 255.0f);
                    }
                    TileOverlayOptions options = new TileOverlayOptions();
                    options.real.tileProvider(provider).zIndex(zindex).transparency(trans);
                    target.addTileOverlay(options);
                }
            }
        } catch (SQLException sqle) {
            // A database failure while reading layers is reported as an alert crouton. Overlays
            // already removed stay removed.
            EventBus.getDefault().post(new EventCrouton("Database Error. Bad or removed SD card? ", Style.ALERT, sqle));
        }
    }

    /**
     * scroll bottom sheet pager to correct marker
     */
    @Override
    protected final void scrollBottomSheetPagerToMarker(Marker marker) {
        // Markers here are DelegatingMarker instances, and the cast gives access to the id and the
        // town flag.
        DelegatingMarker delegatingMarker = (DelegatingMarker) marker;

        if (delegatingMarker != null) {
            long objectId = delegatingMarker.optionalId;
            DetailTypeEnum detailsTypeEnum;
            // get marker type
            if (delegatingMarker.isTown) {
                // Town markers open the town detail page, and all others open the point page.
                detailsTypeEnum = DetailTypeEnum.TOWN;
            } else {
                detailsTypeEnum = DetailTypeEnum.POINT;
            }
            // Nothing scrolls while the pager is missing.
            if (null != mBottomSheetViewPagerWithLoading) {
                OptionalKnownDetailData optionalKnownDetailData = new OptionalKnownDetailData();
                optionalKnownDetailData.name = delegatingMarker.getTitle();

                ScreenTransition screenTransition = ScreenTransition.builder()
                        .object_id(objectId)
                        .detailType(Optional.of(detailsTypeEnum))
                        .optionalKnownDetailData(optionalKnownDetailData)
                        .whichFragment(0)
                        .build();
                ((MyBottomSheetViewPager) mBottomSheetViewPagerWithLoading).scrollToTransition(screenTransition);
            }
        }
    }
}
