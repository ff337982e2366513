/*
 * Shows trails loaded by a loader as two linked pagers and a map, so the user can pick one trail.
 * The loader's list goes to drawPolylines(), which hands it to the subtype pager and trail pager
 * adapters. It then filters the trails by the chosen subtype tag, records the active trail on the
 * hosting IabActivity, and redraws one clickable polyline for each selector that has an encoded
 * preview path. The map arrives asynchronously, so drawing runs both when data loads and when the
 * map becomes ready, and map work is skipped while mGoogleMap is null. Paging either pager or
 * clicking a line updates the highlight, the line visibility and the active trail, through the
 * shared mSelectors, mPolylines and mPolylineSelectorID.
 */
package com.taldatra.app.intro;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.calreren.viewpagerindicator2.CirclePageIndicator;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.common.base.Optional;
import com.google.maps.android.PolyUtil;
import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.animation.ZoomOutPageTransformer;
import com.taldatra.app.fragments.BaseFragment;
import com.taldatra.app.loaders.FullSelectorListLoader;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.widgets.viewpagerarrowindicator.ViewPagerArrowIndicator;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Selector;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract; the inflated layout comes from layoutResourceId(), and the host activity is cast to
 * IabActivity throughout, so any other host fails with ClassCastException.
 */
public abstract class FragmentTrailPicker extends BaseFragment implements LoaderManager.LoaderCallbacks, Serializable {
    private MapView mMapView;
    private GoogleMap mGoogleMap;
    private ViewPager mSubTypeViewPager, mTrailViewPager;
    /**
     * Every polyline currently on the map, kept so the next redraw can remove all of them before
     * drawing new ones.
     */
    private final List<Polyline> mPolylines = new ArrayList<Polyline>();
    /**
     * Latest loader result; the adapters are given this same list reference, and it starts as an
     * empty list until the first load finishes.
     */
    private List<Selector> mSelectors = new ArrayList<Selector>();
    /**
     * Maps each drawn polyline to its selector id, used for highlighting, for subtype visibility
     * and for turning a line click into a trail pager position.
     */
    private final Map<Polyline, Long> mPolylineSelectorID = new HashMap<Polyline, Long>();

    /**
     * Runs on the main thread; only the event whose mWhich matches this fragment's loader id (16)
     * makes the loader reload.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventForceReloadFragment ev) {
        if (ev.mWhich == 16) {
            try {
                LoaderManager lm = getLoaderManager();
                if (lm != null) {
                    // onContentChanged() on an existing loader asks it to deliver fresh data,
                    // which arrives again through onLoadFinished(); an IllegalStateException from
                    // reaching the loader manager is swallowed, so the event is then simply
                    // dropped.
                    Loader lod = lm.getLoader(16);
                    if (lod != null)
                        lod.onContentChanged();
                }
            } catch (IllegalStateException ignored) {}
        }
    }

    /**
     * Only id 16 builds a loader; any other id returns null.
     */
    @Override
    public Loader<List<Selector>> onCreateLoader(int id, Bundle args) {
        return id == 16 ? new FullSelectorListLoader(MyApplication.getInstance()) : null;
    }

    /**
     * Replaces the selector list wholesale and redraws everything; the adapters pick up the new
     * list reference inside drawPolylines().
     */
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<Selector> selectors = (List<Selector>) data;
        mSelectors = selectors;
        drawPolylines();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    /**
     * Reads the trail pager's current page and pushes that selector to the activity as its active
     * trail; it needs the trail pager and its adapter to be set.
     */
    private void recordCurrentlyActiveTrail() {
        //Store the currently selected trail
        Selector activeTrail = ((TrailsPagerAdapter) mTrailViewPager.getAdapter()).getItem(mTrailViewPager.getCurrentItem());

        ((IabActivity) getActivity()).setActiveTrail(activeTrail);
    }

    /**
     * Returns the "subtype" tag of the selector on the current subtype page, or "" when the pager
     * or adapter is missing, the adapter is EMPTY, the selector has no tags or it has no subtype
     * tag.
     */
    private String getSelectedSubType() {
        if (mSubTypeViewPager != null && mSubTypeViewPager.getAdapter() != null) {
            SubTypePagerAdapter pagerAdapter = ((SubTypePagerAdapter) mSubTypeViewPager.getAdapter());
            int selectedPos = mSubTypeViewPager.getCurrentItem();
            // mPosToSelectorListIdxMap turns a pager position into an index in mSelectorList,
            // because pager pages need not line up with list order.
            Selector selector = pagerAdapter.getItemType() == SubTypePagerAdapter.ItemType.EMPTY ?
                    null : pagerAdapter.mSelectorList.get(pagerAdapter.mPosToSelectorListIdxMap.get(selectedPos));
            if (selector != null && selector.isSetTags()) {
                Optional<String> subtype = TagUtils.getStringByKey(selector.tags, "subtype");
                if (subtype.isPresent()) {
                    return subtype.get();
                }
            }
        }
        return "";
    }

    /**
     * Zooms the map to the selector's preview bounds and restyles every drawn line so that only
     * this selector's lines are emphasised; it does nothing until the map is ready or when the
     * selector is null.
     */
    private void showTrailOnMap(Selector selector) {
        if (mGoogleMap != null && selector != null) {
            //Center the map on the selected trail
            Optional<Integer> latmine6 = TagUtils.getIntByKey(selector.tags, "previewLatE6Min");
            // The bounds are stored as integer microdegrees in tags; all four must be present or
            // the camera stays where it is.
            Optional<Integer> latmaxe6 = TagUtils.getIntByKey(selector.tags, "previewLatE6Max");
            Optional<Integer> lonmine6 = TagUtils.getIntByKey(selector.tags, "previewLonE6Min");
            Optional<Integer> lonmaxe6 = TagUtils.getIntByKey(selector.tags, "previewLonE6Max");

            if (latmine6.isPresent() && latmaxe6.isPresent() && lonmine6.isPresent() && lonmaxe6.isPresent()) {
                // Multiplying by 1e-6 converts to degrees, e.g. a previewLatE6Min of 47123456
                // gives 47.123456.
                LatLngBounds llb = new LatLngBounds(new LatLng(latmine6.get() * 1e-6,
                                        lonmine6.get() * 1e-6),
                        new LatLng(latmaxe6.get() * 1e-6,
                                lonmaxe6.get() * 1e-6));

                // Padding is 35 dp in pixels, e.g. 70 px at density 2.0; if this call throws
                // IllegalStateException, it is retried with zero padding.
                try {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb, (int) (35 * getResources().getDisplayMetrics().density)));
                } catch (IllegalStateException ex) {
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(llb, 0));
                }
            }

            //Make this polyline stand out!
            final long selectedTrailSelectorID = selector.id;
            // Lines of the selected selector get 4 dp width and the highest z-index so they draw
            // on top; every other line goes back to 2 dp and z-index 0.
            for (Map.Entry<Polyline, Long> el : mPolylineSelectorID.entrySet()) {
                Polyline poly = el.getKey();
                // The stored Long is unboxed here, so ids are compared by value.
                if (el.getValue() == selectedTrailSelectorID) {
                    poly.setWidth(4 * getResources().getDisplayMetrics().density);
                    poly.setZIndex(Float.MAX_VALUE);
                } else {
                    poly.setWidth(2 * getResources().getDisplayMetrics().density);
                    poly.setZIndex(0);
                }
            }
        }
    }

    /**
     * Reapplies the subtype filter to the trail pager; when getSelectedSubType() returns ""
     * nothing changes, including the map and the active trail.
     */
    private void updateTrailPagerUponNewSubType() {
        if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null) {
            //Update the adapter that shows the trail
            final String newSubType = getSelectedSubType();
            if (!TextUtils.isEmpty(newSubType)) {
                TrailsPagerAdapter trailsPagerAdapter = (TrailsPagerAdapter) mTrailViewPager.getAdapter();
                trailsPagerAdapter.mSubType = newSubType;
                // init() rebuilds the adapter's filtered positions before notifyDataSetChanged(),
                // so the pager reads the new page count.
                trailsPagerAdapter.init();
                trailsPagerAdapter.notifyDataSetChanged();
                ((ViewPagerArrowIndicator) mTrailViewPager.getParent()).refreshArrowVisibility();

                Selector selectedTrail = ((TrailsPagerAdapter) mTrailViewPager.getAdapter()).getItem(mTrailViewPager.getCurrentItem());
                showTrailOnMap(selectedTrail);
                recordCurrentlyActiveTrail();
            }
        }
    }

    /**
     * Central refresh: it pushes mSelectors into both adapters, refilters the trails, records the
     * active trail, and then, only if the map is ready, redraws all polylines and highlights the
     * current trail.
     */
    private void drawPolylines() {
        if (mSubTypeViewPager != null && mSubTypeViewPager.getAdapter() != null) {
            SubTypePagerAdapter subTypePagerAdapter = (SubTypePagerAdapter) mSubTypeViewPager.getAdapter();
            subTypePagerAdapter.mSelectorList = mSelectors;
            subTypePagerAdapter.init();
            subTypePagerAdapter.notifyDataSetChanged();
            ((ViewPagerArrowIndicator) mSubTypeViewPager.getParent()).refreshArrowVisibility();
        }
        if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null) {
            TrailsPagerAdapter trailsPagerAdapter = (TrailsPagerAdapter) mTrailViewPager.getAdapter();
            trailsPagerAdapter.mSelectorList = mSelectors;
            trailsPagerAdapter.init();
            trailsPagerAdapter.notifyDataSetChanged();
            ((ViewPagerArrowIndicator) mTrailViewPager.getParent()).refreshArrowVisibility();
        }
        // Runs after both adapters have the new list, so the subtype lookup sees current data.
        updateTrailPagerUponNewSubType();
        if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null) {
            recordCurrentlyActiveTrail();
        }

        // Old lines are removed from the map and both collections are cleared, so repeated calls
        // never leave stale lines or stale id mappings.
        if (mGoogleMap != null) {
            for (Polyline p : mPolylines) {
                p.remove();
            }
            mPolylines.clear();
            mPolylineSelectorID.clear();

            // Read once before the loop, so every new line's visibility follows the same subtype.
            String selectedSubType = getSelectedSubType();

            // Draw new lines
            for (Selector selector : mSelectors) {
                // Plot selector
                Optional<String> previewColorString = TagUtils.getStringByKey(selector.tags, "previewColor");
                // Default red
                int previewColor = 0xffff0000;
                // The first two characters are skipped and the rest is parsed as hex; an
                // 8-character string has 0xff alpha added, e.g. a value ending in 00ff00 gives
                // 0xff00ff00.
                if (previewColorString.isPresent()) {
                    String colorStr = previewColorString.get();
                    long previewColorL = Long.parseLong(colorStr.substring(2), 16);
                    // A 10-character string keeps its own alpha; any other length throws
                    // IllegalArgumentException, and bad hex throws NumberFormatException; both
                    // propagate out of this method.
                    if (colorStr.length() == 8) {
                        previewColorL |= 0xff000000L;
                    } else if (colorStr.length() != 10) {
                        throw new IllegalArgumentException("Unknown color");
                    }
                    previewColor = (int) previewColorL;
                }
                long selectorID = selector.id;
                Iterator<Resource> resourceIterator = null;
                String encodedPolyline = null;

                // Only the first resource with the encoded preview path MIME type and a non-null
                // full body is used; selectors without one get no line at all.
                if (selector.isSetResources()) {
                    resourceIterator = selector.resources.iterator();
                    while (resourceIterator.hasNext()) {
                        Resource theResource = resourceIterator.next();
                        if ("taldatra/encoded_preview_path".equals(theResource.mime)) {
                            if (theResource.full != null) {
                                // The body bytes are decoded with the platform default charset.
                                encodedPolyline = new String(theResource.full.getBody());
                                break;
                            }
                        }
                    }
                }

                if (!TextUtils.isEmpty(encodedPolyline)) {
                    // PolyUtil.decode reads the Google encoded polyline format into a list of
                    // points.
                    List<LatLng> points = PolyUtil.decode(encodedPolyline);
                    PolylineOptions lineOptions = new PolylineOptions().addAll(points);
                    lineOptions.clickable(true);
                    lineOptions.color(previewColor);
                    lineOptions.width(2 * getResources().getDisplayMetrics().density);
                    lineOptions.geodesic(false);

                    // Lines outside the selected subtype are still added, but hidden, so a later
                    // subtype change only has to toggle visibility.
                    if (!TrailsPagerAdapter.doesSelectorSatisfySubtype(selector, selectedSubType)) {
                        lineOptions.visible(false);
                    } else {
                        lineOptions.visible(true);
                    }

                    // Storing the returned Polyline in both collections is what lets clicks and
                    // restyling find it later.
                    Polyline polyline = mGoogleMap.addPolyline(lineOptions);
                    mPolylines.add(polyline);
                    mPolylineSelectorID.put(polyline, selectorID);
                }

            }

            //Highlight the currently selected trail
            if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null && mTrailViewPager.getCurrentItem() < mTrailViewPager.getAdapter().getCount()) {
                Selector selectedTrail = ((TrailsPagerAdapter) mTrailViewPager.getAdapter()).getItem(mTrailViewPager.getCurrentItem());
                showTrailOnMap(selectedTrail);
            }
        }
    }

    /**
     * Wires the map, the two pagers with their indicators and page listeners, and starts the
     * loader; loader results and map readiness may arrive in either order.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(layoutResourceId(), container, false);

        ((IabActivity) getActivity()).initializeIab();

        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        // The view is created and resumed right away with no saved state, before the fragment's
        // own lifecycle forwarding can reach it.
        mMapView.onCreate(null); // Can pass saved instance state if needed
        mMapView.onResume();

        mSubTypeViewPager = (ViewPager) rootView.findViewById(R.id.subTypeViewPager);
        // Save is disabled, so neither pager restores its own page position from saved state.
        mSubTypeViewPager.setSaveEnabled(false);
        mTrailViewPager = (ViewPager) rootView.findViewById(R.id.trailViewPager);
        mTrailViewPager.setSaveEnabled(false);

        // Starts or reconnects loader 16; its results reach onLoadFinished().
        getLoaderManager().initLoader(16, null, this);

        // Need to call MapsInitializer before doing any CameraUpdateFactory calls
        try {
            // Must run before any CameraUpdateFactory call; a failure is only printed, and map
            // setup continues.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            // Google Play services is missing which might crash your app.
            e.printStackTrace();
        }

        // When the map is ready, it sets the terrain type and initial camera, highlights the
        // current trail, installs the click handler and draws any data already loaded.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(GoogleMap mMap) {
                mGoogleMap = mMap;

                mGoogleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                // Fixed starting camera at zoom 2.8; showTrailOnMap() right after may animate away
                // from it if a trail is already selected.
                mGoogleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40, -95), (float) 2.8));
                if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null && mTrailViewPager.getCurrentItem() < mTrailViewPager.getAdapter().getCount()) {
                    //Highlight the currently selected trail
                    Selector selectedTrail = ((TrailsPagerAdapter) mTrailViewPager.getAdapter()).getItem(mTrailViewPager.getCurrentItem());
                    showTrailOnMap(selectedTrail);
                }

                // A click looks up the line's selector id, finds the trail pager position showing
                // that selector, and selects and highlights it; lines that are not mapped, or a
                // missing adapter, are ignored.
                mGoogleMap.setOnPolylineClickListener(
                        new GoogleMap.OnPolylineClickListener() {
                            @Override
                            public void onPolylineClick(Polyline polyline) {
                                final Long selector_id = mPolylineSelectorID.get(polyline);
                                TrailsPagerAdapter pagerAdapter = (TrailsPagerAdapter) mTrailViewPager.getAdapter();
                                if (selector_id == null || pagerAdapter == null) {
                                    return;
                                }

                                final long realIdentifier = selector_id;
                                int trailViewIndex = -1;
                                // Linear scan over the adapter's filtered positions; stays -1 when
                                // the selector is not in the current subtype filter, and then
                                // nothing happens.
                                for (int i = 0; i < pagerAdapter.mPosToSelectorListIdxMap.size(); i++) {
                                    Selector s = pagerAdapter.mSelectorList.get(pagerAdapter.mPosToSelectorListIdxMap.get(i));
                                    if (s.id == realIdentifier) {
                                        trailViewIndex = i;
                                        break;
                                    }
                                }

                                // Select it in the trailViewPager
                                if (trailViewIndex >= 0) {
                                    // Records the active trail directly after setCurrentItem,
                                    // instead of waiting for the page listener.
                                    mTrailViewPager.setCurrentItem(trailViewIndex);
                                    recordCurrentlyActiveTrail();

                                    // Highlights through mSelectors, so the selected line is
                                    // restyled here as well.
                                    for (int ii = 0; ii < mSelectors.size(); ii++) {
                                        if (mSelectors.get(ii).id == selector_id) {
                                            showTrailOnMap(mSelectors.get(ii));
                                        }
                                    }
                                }
                            }
                        });

                drawPolylines();
            }
        });


        mSubTypeViewPager.setPageTransformer(true, new ZoomOutPageTransformer());
        // Built with the current mSelectors, which is empty until the first load; drawPolylines()
        // later replaces the adapter's list.
        final SubTypePagerAdapter subTypePagerAdapter = new SubTypePagerAdapter(mSelectors);
        mSubTypeViewPager.setAdapter(subTypePagerAdapter);
        CirclePageIndicator ip = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicator);
        ip.setViewPager(mSubTypeViewPager);
        ViewPagerArrowIndicator avpi = (ViewPagerArrowIndicator) rootView.findViewById(R.id.arrowViewPagerIndicator);
        avpi.bind(mSubTypeViewPager);
        avpi.setArrowIndicatorRes();
        // A subtype page change refilters the trail pager and then shows or hides each drawn line
        // by whether its selector matches the new subtype.
        mSubTypeViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updateTrailPagerUponNewSubType();
                String selectedSubType = getSelectedSubType();

                // Show only the polylines whose selector matches the selected subtype
                Iterator<Map.Entry<Polyline, Long>> polyIt = mPolylineSelectorID.entrySet().iterator();
                // For each line, its selector is found in mSelectors by id; if none matches, s
                // stays null and is passed as is.
                while (polyIt.hasNext()) {
                    Map.Entry<Polyline, Long> el = polyIt.next();
                    Polyline p = el.getKey();
                    final long realIdentifier = el.getValue();
                    Selector s = null;
                    for (Selector sel : mSelectors) {
                        if (sel.id == realIdentifier) {
                            s = sel;
                            break;
                        }
                    }
                    if (!TrailsPagerAdapter.doesSelectorSatisfySubtype(s, selectedSubType)) {
                        p.setVisible(false);
                    } else {
                        p.setVisible(true);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        mTrailViewPager.setPageTransformer(true, new ZoomOutPageTransformer());

        final IabHandler iab = ((IabActivity) getActivity()).getIabHandler();

        // The trail adapter also receives the activity's IabHandler.
        final TrailsPagerAdapter trailsPagerAdapter = new TrailsPagerAdapter(mSelectors, iab);
        mTrailViewPager.setAdapter(trailsPagerAdapter);
        ip = (CirclePageIndicator) rootView.findViewById(R.id.pageIndicatorTrails);
        ip.setViewPager(mTrailViewPager);
        avpi = (ViewPagerArrowIndicator) rootView.findViewById(R.id.arrowViewPagerIndicatorTrails);
        avpi.bind(mTrailViewPager);
        avpi.setArrowIndicatorRes();
        // Each trail page change records the new active trail and zooms and highlights it on the
        // map.
        mTrailViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                recordCurrentlyActiveTrail();
                Selector selectedTrail = ((TrailsPagerAdapter) mTrailViewPager.getAdapter()).getItem(mTrailViewPager.getCurrentItem());
                showTrailOnMap(selectedTrail);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

        });

        return rootView;
    }

    /**
     * Forwards lifecycle calls to the MapView only once it exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mMapView != null) {
            mMapView.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mMapView != null) {
            mMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    /**
     * The guard avoids registering twice on EventBus when the activity is created again.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Destroys the map view and unregisters this fragment and both adapter objects from EventBus.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        EventBus.getDefault().unregister(this);
        if (mTrailViewPager != null && mTrailViewPager.getAdapter() != null) {
            EventBus.getDefault().unregister(mTrailViewPager.getAdapter());
        }
        if (mSubTypeViewPager != null && mSubTypeViewPager.getAdapter() != null) {
            EventBus.getDefault().unregister(mSubTypeViewPager.getAdapter());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_trail_picker;
    }

    @Override
    public final int fragmentLevel() {
        return 11;
    }

    /**
     * Same value as the loader id and the event code checked in onEvent().
     */
    @Override
    public final int fragmentNumber() {
        return 16;
    }
}
