/*
 * Lets the user pick which single map layer is visible, choosing from four fixed GoogleMapLayer
 * types and the offline layers found on the device. The dialog first fills its offline grid from
 * the stored layer list. initLoader then starts OfflineMapLayerLoader, whose result onLoadFinished
 * merges into that list, keeping each known layer's visible flag. A click in either grid rebuilds
 * every GoogleMapLayer and OfflineMapLayer entry so that only the clicked one is visible, and
 * writes the list back. It then asks the map view, if one was given, to apply the provider and
 * closes the dialog. The scroll offset is saved under "SCROLLY" on dismiss and restored on the
 * next creation.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.LoaderManager;
import android.content.DialogInterface;
import android.content.Loader;
import android.os.Bundle;
import com.taldatra.app.R;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;

import com.taldatra.app.adapters.MapLayerGoogleAdapter;
import com.taldatra.app.adapters.MapLayerOfflineAdapter;
import com.taldatra.app.loaders.OfflineMapLayerLoader;
import com.taldatra.app.mapping.tiles.GoogleMapLayer;
import com.taldatra.app.mapping.tiles.MapLayer;
import com.taldatra.app.mapping.tiles.OfflineMapLayer;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.ExpandableHeightGridView;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MapLayersDialog extends DialogFragment implements LoaderManager.LoaderCallbacks<List<OfflineMapLayer>> {
    /**
     * Each index here lines up with the same index in the icon and label arrays, and the Google
     * click handler compares these values against GoogleMapLayer.getId(), so all three arrays must
     * keep the same length and order.
     */
    public static final Integer[] mapLayerArrayGoogle = {1, 2, 3, 4};
    private static final Integer[] mapLayerIconsGoogle = {R.drawable.map_layer_google_normal, R.drawable.map_layer_google_satellite, R.drawable.map_layer_google_terrain, R.drawable.map_layer_google_hybrid};
    private static final String[] mapLayerLabelGoogle = {"Google Standard Vector", "Google Satellite", "Google Terrain", "Google Hybrid"};
    /**
     * Null when the no-argument constructor was used, in which case clicks update the stored list
     * but skip applyMapProvider.
     */
    private final MyMapViewWithLoading mMapView;

    /**
     * Hides the progress view, shows the scroll view, and rebuilds the offline part of the stored
     * list from what the loader found. For example, take a stored list with offline id 5 (visible)
     * and id 7, and a loader that returns ids 5 and 9. The result keeps 5 with visible true, adds
     * 9 as delivered, and drops 7. Non-offline entries stay, and the offline ones end up appended
     * after them.
     */
    @Override
    public final void onLoadFinished(Loader<List<OfflineMapLayer>> loader, List<OfflineMapLayer> offlineMapLayers) {
        List<OfflineMapLayer> availableOfflineMapLayers = offlineMapLayers;
        // getDialog() can be null if the loader delivers before onCreateDialog has returned; the
        // merge below still runs, only the view updates are skipped.
        if (getDialog() != null) {
            View viewProgress = getDialog().findViewById(android.R.id.progress);
            if (viewProgress != null) {
                viewProgress.setVisibility(View.GONE);
            }
            View viewScrollView = getDialog().findViewById(R.id.scrollView);
            if (viewScrollView != null) {
                viewScrollView.setVisibility(View.VISIBLE);
            }
        }
        List<MapLayer> sourceMapLayers = SP.getDef().getMapLayerList();
        List<MapLayer> newMapLayerList = new ArrayList<MapLayer>();
        boolean persistenceDetected;
        // A null or empty result shows the empty view, and every offline entry is then removed
        // from the stored list, since newMapLayerList stays empty.
        if (availableOfflineMapLayers != null && availableOfflineMapLayers.size() != 0) {
            for (OfflineMapLayer anAvailableOfflineMapLayer : availableOfflineMapLayers) {
                persistenceDetected = false;
                for (MapLayer aSourceMapLayer : sourceMapLayers) {
                    if (aSourceMapLayer instanceof OfflineMapLayer && aSourceMapLayer.getId() == anAvailableOfflineMapLayer.mId) {
                        persistenceDetected = true;
                        /* Preserve the visible flag of the OfflineMapLayer retrieved from the source list */
                        newMapLayerList.add(new OfflineMapLayer(anAvailableOfflineMapLayer.mId, anAvailableOfflineMapLayer.mMinZoom, anAvailableOfflineMapLayer.mMaxZoom, anAvailableOfflineMapLayer.mIcon, anAvailableOfflineMapLayer.mTitle, anAvailableOfflineMapLayer.mOfflineOverlayLayers, aSourceMapLayer.isVisible()));
                        // Only the first stored entry with a matching id supplies the visible
                        // flag.
                        break;
                    }
                }
                // Layers not seen before keep whatever visible flag the loader gave them.
                if (persistenceDetected == false) {
                    newMapLayerList.add(anAvailableOfflineMapLayer);
                }
            }
            setEmpty(false);
        } else {
            setEmpty(true);
        }
        /* Clear all the previous OfflineMapLayer entries from the source list */
        for (Iterator<MapLayer> i = sourceMapLayers.iterator(); i.hasNext(); ) {
            MapLayer aSourceMapLayer2 = i.next();
            if (aSourceMapLayer2 instanceof OfflineMapLayer) {
                i.remove();
            }
        }
        /* Fill the source map layer list with the newly created list */
        sourceMapLayers.addAll(newMapLayerList);
        SP.getDef().edit().putMapLayerList(sourceMapLayers).apply();
        if (getDialog() != null) {
            ExpandableHeightGridView aGridView = (ExpandableHeightGridView) getDialog().findViewById(android.R.id.list);
            if (aGridView != null) {
                ((MapLayerOfflineAdapter) aGridView.getAdapter()).setData(sourceMapLayers);
            }
        }
    }

    /**
     * Used when the framework recreates the fragment; mMapView is then null.
     */
    public MapLayersDialog() {
        mMapView = null;
    }

    public MapLayersDialog(MyMapViewWithLoading myMapView) {
        mMapView = myMapView;
    }

    /**
     * Switches between the grid and its empty view; it only touches views when the dialog exists.
     */
    private void setEmpty(boolean isEmpty) {
        if (isEmpty) {
            Dialog aDialog = getDialog();
            if (aDialog != null) {
                View aGridView = aDialog.findViewById(android.R.id.list);
                if (aGridView != null) {
                    aGridView.setVisibility(View.GONE);
                }
                aGridView = aDialog.findViewById(android.R.id.empty);
                if (aGridView != null) {
                    aGridView.setVisibility(View.VISIBLE);
                }
            }
        } else {
            Dialog aDialog = getDialog();
            if (aDialog != null) {
                View aGridView = aDialog.findViewById(android.R.id.list);
                if (aGridView != null) {
                    aGridView.setVisibility(View.VISIBLE);
                }
                aGridView = aDialog.findViewById(android.R.id.empty);
                if (aGridView != null) {
                    aGridView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final Loader<List<OfflineMapLayer>> onCreateLoader(int id, Bundle args) {
        // The id and args passed to initLoader are not used; the loader only needs the activity.
        return new OfflineMapLayerLoader(getActivity());
    }

    @Override
    public final void onLoaderReset(Loader<List<OfflineMapLayer>> loader) {
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Stays 0 if the dialog or scroll view cannot be found, so the next opening starts at the
        // top.
        int scrollY = 0;
        if (getDialog() != null) {
            ScrollView aScrollView = (ScrollView) getDialog().findViewById(R.id.scrollView);
            if (aScrollView != null) {
                scrollY = aScrollView.getScrollY();
            }
        }
        // Read before super.onDismiss, while the dialog's views are still reachable.
        SP.getDef().edit().putInt("SCROLLY", scrollY).apply();
        super.onDismiss(dialog);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_map_layers, null, false);
        final AlertDialog mapLayerPickerDialog = new AlertDialog.Builder(getActivity()).setTitle("Select map source:").setView(view).create();
        final MapLayersDialog dialog = this;
        // Shows the offline layers known from the last stored list until the loader delivers fresh
        // ones.
        List<OfflineMapLayer> offlineMapLayerList = new ArrayList<OfflineMapLayer>();
        for (MapLayer ml : SP.getDef().getMapLayerList()) {
            if (ml instanceof OfflineMapLayer) {
                offlineMapLayerList.add((OfflineMapLayer) ml);
            }
        }
        final ExpandableHeightGridView offlineGrid = (ExpandableHeightGridView) view.findViewById(android.R.id.list);
        MapLayerOfflineAdapter offlineAdapter = new MapLayerOfflineAdapter(getActivity(), offlineMapLayerList);
        offlineGrid.setAdapter(offlineAdapter);
        offlineGrid.setExpanded(true);
        // Makes the clicked offline layer the only visible one. For example, a list of [G1
        // visible, G2, O5, O9] with a click on the item whose id is 9 becomes [G1 false, G2 false,
        // O5 false, O9 true]. Rebuilt entries are appended at the end of the list.
        offlineGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<MapLayer> processedList = new ArrayList<MapLayer>();
                List<MapLayer> mapLayerList = SP.getDef().getMapLayerList();
                for (Iterator<MapLayer> i = mapLayerList.iterator(); i.hasNext(); ) {
                    MapLayer ml = i.next();
                    if (ml instanceof GoogleMapLayer) {
                        final GoogleMapLayer googleMapLayer = (GoogleMapLayer) ml;
                        GoogleMapLayer aMapLayer = new GoogleMapLayer(googleMapLayer.mMapType, false);
                        i.remove();
                        processedList.add(aMapLayer);
                    } else if (ml instanceof OfflineMapLayer) {
                        // The clicked layer is looked up from the adapter by position and compared
                        // by id with each stored offline entry.
                        final OfflineMapLayer offlineMapLayer = ((MapLayerOfflineAdapter)offlineGrid.getAdapter()).getOfflineMapLayer(position);
                        if (ml.getId() == offlineMapLayer.mId) {
                            OfflineMapLayer offlineMapLayer2 = (OfflineMapLayer) ml;
                            // A new object is built because the visible flag is passed through the
                            // constructor; every other field is copied from the stored entry.
                            final OfflineMapLayer newMapLayer = new OfflineMapLayer(offlineMapLayer2.mId, offlineMapLayer2.mMinZoom, offlineMapLayer2.mMaxZoom, offlineMapLayer2.mIcon, offlineMapLayer2.mTitle, offlineMapLayer2.mOfflineOverlayLayers, true);
                            i.remove();
                            processedList.add(newMapLayer);
                        } else {
                            OfflineMapLayer offlineMapLayer2 = (OfflineMapLayer) ml;
                            final OfflineMapLayer newMapLayer2 = new OfflineMapLayer(offlineMapLayer2.mId, offlineMapLayer2.mMinZoom, offlineMapLayer2.mMaxZoom, offlineMapLayer2.mIcon, offlineMapLayer2.mTitle, offlineMapLayer2.mOfflineOverlayLayers, false);
                            i.remove();
                            processedList.add(newMapLayer2);
                        }
                    }
                }
                mapLayerList.addAll(processedList);
                // The list is written with commit before the map view is told to apply the
                // provider.
                SP.getDef().edit().putMapLayerList(mapLayerList).commit();
                if (MapLayersDialog.this.mMapView != null) {
                    MapLayersDialog.this.mMapView.applyMapProvider();
                }
                dialog.getDialog().dismiss();
            }
        });

        ExpandableHeightGridView googleGrid = (ExpandableHeightGridView) view.findViewById(R.id.gridviewlist);
        MapLayerGoogleAdapter googleAdapter = new MapLayerGoogleAdapter(getActivity(), mapLayerArrayGoogle, mapLayerIconsGoogle, mapLayerLabelGoogle);
        googleGrid.setAdapter(googleAdapter);
        googleGrid.setExpanded(true);
        googleGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<MapLayer> processedList = new ArrayList<MapLayer>();
                List<MapLayer> mapLayerList = SP.getDef().getMapLayerList();
                for (Iterator<MapLayer> i = mapLayerList.iterator(); i.hasNext(); ) {
                    MapLayer ml = i.next();
                    if (ml instanceof GoogleMapLayer) {
                        final GoogleMapLayer googleMapLayer = (GoogleMapLayer) ml;

                        // Visible is true only for the Google layer whose id equals the clicked
                        // position's value. For example, position 2 maps to 3, so only id 3 is
                        // shown. All offline layers below are set to false.
                        final GoogleMapLayer newMapLayer = new GoogleMapLayer(googleMapLayer.mMapType, ml.getId() == mapLayerArrayGoogle[position]);
                        i.remove();
                        processedList.add(newMapLayer);
                    } else if (ml instanceof OfflineMapLayer) {
                        OfflineMapLayer offlineMapLayer = (OfflineMapLayer) ml;
                        final OfflineMapLayer newMapLayer = new OfflineMapLayer(offlineMapLayer.mId, offlineMapLayer.mMinZoom, offlineMapLayer.mMaxZoom, offlineMapLayer.mIcon, offlineMapLayer.mTitle, offlineMapLayer.mOfflineOverlayLayers, false);
                        i.remove();
                        processedList.add(newMapLayer);
                    }
                }
                mapLayerList.addAll(processedList);
                SP.getDef().edit().putMapLayerList(mapLayerList).commit();
                if (MapLayersDialog.this.mMapView != null) {
                    MapLayersDialog.this.mMapView.applyMapProvider();
                }
                mapLayerPickerDialog.dismiss();
            }
        });

        // The saved offset is restored in a posted Runnable, so it runs after the current pass,
        // once the content has a height to scroll within.
        final int scrollY = SP.getDef().getInt("SCROLLY", 0);
        final ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView);
        if (scrollView != null) {
            scrollView.post(new Runnable() {
                @Override
                public final void run() {
                    scrollView.scrollTo(0, scrollY);
                }
            });
        }
        // Results arrive in onLoadFinished on this fragment, which updates the grid created above.
        getLoaderManager().initLoader(18, null, this);
        return mapLayerPickerDialog;
    }
}
