/*
 * Extends the library's map and bottom-sheet API with app-specific operations, reaching both
 * widgets through references whose get() may return null, so each call checks them before casting
 * to the app's own map and pager subclasses. A selection listener registered in the constructor
 * writes the chosen id and type to default preferences. saveState and resumeState round-trip the
 * bottom sheet state and the map camera through the same preferences. Action mode hides the app
 * bar, disables map clicks and switches the sheet between collapsible and fixed states.
 */
package com.taldatra.app.adapters.detailviews;

import android.support.design.widget.AppBarLayout;
import android.util.SparseArray;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.API;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetPagerAdapterWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.BottomSheetViewPagerWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.MapViewWithLoading;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.MapViewWithLoading.InfoWindowClickAction;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.MapViewWithLoading.MarkerClickAction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.fragments.handlers.EditHandler;
import com.taldatra.app.loaders.DetailObjectOrderItem;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class MyAPI extends API implements MyAPIIf
{
    EditHandler mEditHandler;

    @Override
    public final DetailTypeEnum getSelectedPageType()
    {
        // The page type comes from the app's page subclass, so the selected page must be a
        // MyBottomSheetPageBase.
        return ((MyBottomSheetPageBase) getSelectedPage()).getPageType();
    }

    @Override public final Optional<Long> getSelectedOverriddenVersion()
    {
        // Absent when no page is selected; otherwise the page's own overriddenVersion is returned
        // as is, which may itself be absent.
        return getSelectedPage() == null? Optional.<Long>absent() : ((MyBottomSheetPageBase) getSelectedPage()).overriddenVersion;
    }

    /**
     * With onOff true, map clicks do nothing and the sheet becomes collapsible in state 6 once the
     * keyboard has had time to close; with onOff false, clicks are restored and the sheet is made
     * non-collapsible in state 3.
     */
    public final void setActionMode(boolean onOff)
    {
        if (mMapViewRef != null && mMapViewRef.get() != null)
        {
            //hide the appbarlayout while action mode is on and restore it otherwise
            AppBarLayout abl = ((AppBarLayout) mMapViewRef.get().getRootView().findViewById(R.id.appbarlayout));
            // INVISIBLE keeps the app bar's layout space, so the views below it do not shift when
            // action mode toggles.
            abl.setVisibility(onOff ? View.INVISIBLE : View.VISIBLE);

            mMapViewRef.get().setInfoWindowClickAction(onOff?
                    InfoWindowClickAction.NONE :
                    InfoWindowClickAction.ANCHOR_BOTTOM_SHEET);
            mMapViewRef.get().setMarkerClickAction(onOff?
                    MarkerClickAction.NONE :
                    MarkerClickAction.OPEN_INFO_WINDOW);
        }

        //close the keyboard
        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            final MyBottomSheetViewPager viewPager = (MyBottomSheetViewPager) mViewPagerRef.get();

            if (onOff)
            {
                // Runs from the delayed notifier posted below, not directly, so the sheet changes
                // state only after the keyboard is expected to be gone.
                Keyboard.OnKeyboardClosed listener = new Keyboard.OnKeyboardClosed()
                {
                    @Override
                    public final void onKeyboardClosed()
                    {
                        viewPager.setBottomSheetCollapseable(true);
                        viewPager.setBottomSheetState(6);
                    }
                };

                if (viewPager != null)
                {
                    InputMethodManager imm = (InputMethodManager) MyApplication.getInstance().getSystemService("input_method");
                    try
                    {
                        // Any failure while hiding the keyboard is swallowed, so the delayed
                        // notifier is still posted and the sheet still changes state.
                        imm.hideSoftInputFromWindow(viewPager.getWindowToken(), 0);
                    }
                    catch (Exception e)
                    {
                    }
                    //give the keyboard time to close before notifying the listener
                    MainActivity.sUiHandler.postDelayed(new Keyboard.ClosedNotifier(listener), 1000L);
                }
            }
            else
            {
                viewPager.setBottomSheetCollapseable(false);
                viewPager.setBottomSheetState(3);
            }
        }
    }

    /**
     * Clears the map's selection and returns the sheet to state 6, the same state action mode sets
     * after the keyboard closes.
     */
    public final void clearSelection()
    {
        if (mMapViewRef != null && mMapViewRef.get() != null)
        {
            ((MyMapViewWithLoading) mMapViewRef.get()).clearSelection();
        }

        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            ((MyBottomSheetViewPager) mViewPagerRef.get()).setBottomSheetState(6);
        }
    }

    /**
     * Removes every order entry whose id and type both match, so duplicates are all dropped. The
     * same id with another type is kept.
     */
    public final void removeIdFromOrderList(long removeId, DetailTypeEnum type)
    {
        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            MyBottomSheetViewPagerAdapter adapter = (MyBottomSheetViewPagerAdapter) ((MyBottomSheetViewPager) mViewPagerRef.get()).getAdapter();
            List<DetailObjectOrderItem> orderedIds = adapter.mOrderedIds;
            boolean removed = false;
            Iterator<DetailObjectOrderItem> it = orderedIds.iterator();
            while (it.hasNext())
            {
                DetailObjectOrderItem item = it.next();
                if (item.mId == removeId && item.mDetailType == type)
                {
                    // Removing through the iterator avoids a ConcurrentModificationException while
                    // walking the adapter's list.
                    it.remove();
                    removed = true;
                }
            }

            //only push the list back to the adapter if something was removed
            if (removed)
            {
                // Hands the same list instance back to the adapter, and only when at least one
                // entry was removed.
                adapter.setOrderList(orderedIds);
            }
        }
    }

    // region Public Methods

    public MyAPI(MapViewWithLoading mapViewRef, BottomSheetViewPagerWithLoading bottomSheetPagerRef, EditHandler editHandler)
    {
        super(mapViewRef, bottomSheetPagerRef);
        mEditHandler = editHandler;

        // On every selection, the id, a version of 0 and the type's converted int are written to
        // default preferences, replacing the previous selection.
        OnSelectedListener l = new OnSelectedListener()
        {
            @Override
            public final void onSelected(long object_id, DetailTypeEnum detailType)
            {
                SP.getDef().edit()
                        .putLong("DETAIL_ID", object_id)
                        .putLong("DETAIL_VERSION", 0l)
                        .putInt("DETAIL_TYPE", detailType.convert())
                        .apply();
            }
        };
        mOnSelectedListeners.add(l);
    }

    /**
     * Scrolls the pager to the transition, then sets its sheet state only if one is given. The
     * camera animates to the object only when an id is present.
     */
    public final void requestScreenTransition(ScreenTransition st)
    {
        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            MyBottomSheetViewPager adp = (MyBottomSheetViewPager) mViewPagerRef.get();
            adp.scrollToTransition(st);
            if(st.mBottomSheetState.isPresent())
            {
                adp.setBottomSheetState(st.mBottomSheetState.get());
            }
        }

        if (mMapViewRef != null && mMapViewRef.get() != null && st.mObject_id.isPresent())
        {
            mMapViewRef.get().animateCameraToId(st.mObject_id.get());
        }
    }

    @Override
    public final void requestVersion(long versionedDetailId, Optional<Long> versionedVersion, DetailTypeEnum versionedDetailType)
    {
        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            ((MyBottomSheetViewPager) mViewPagerRef.get()).scrollToIdVersion(versionedDetailId, versionedVersion, versionedDetailType);
        }
    }

    /**
     * The override is cleared before reload, so the page reloads with no version override set. Ids
     * without a live page are ignored.
     */
    public final void requestReload(long detailId, DetailTypeEnum detailType)
    {
        //unset the overridden version
        Optional<BottomSheetPage> page = this.getPageForIdIfExists(detailId, detailType);
        if (page.isPresent())
        {
            ((MyBottomSheetPageBase) page.get()).setOverriddenVersion(Optional.<Long>absent());
            ((MyBottomSheetPageBase)page.get()).reload();
        }
    }

    public final LatLng getCenterMarkerLatLng()
    {
        // Returns null when the map view is gone.
        return mMapViewRef != null && mMapViewRef.get() != null? ((MyMapViewWithLoading) mMapViewRef.get()).getCenterMarkerLatLng() : null;
    }

    public final void saveState()
    {
        SP.Editor e = SP.getDef().edit();

        // Saved even when the map is gone; the camera values below are written only while the map
        // exists.
        int state = getBottomSheetState();
        e.putInt("BOTTOM_SHEET_STATE", state);

        if (mMapViewRef != null && mMapViewRef.get() != null)
        {

            MyMapViewWithLoading map = ((MyMapViewWithLoading) mMapViewRef.get());
            CameraPosition cameraPosition = map.getExtendedMap().getCameraPosition();
            e.putFloat("LAST_MAP_ZOOM", cameraPosition.zoom);
            // Coordinates are stored as integer microdegrees. For example, latitude 4.7109886
            // becomes (int) 4710988.6, which is 4710988. The cast truncates toward zero, and ±180°
            // still fits in an int.
            e.putInt("LAST_MAP_CENTER_LATE6", (int) (cameraPosition.target.latitude * 1e6));
            e.putInt("LAST_MAP_CENTER_LONE6", (int) (cameraPosition.target.longitude * 1e6));
            e.putBoolean("LAST_MAP_INFO_WINDOW_SHOWING", map.getExtendedMap().getMarkerShowingInfoWindowOrPendingShow() != null);
        }

        e.apply();
    }

    public final void resumeState()
    {
        // With nothing saved, the defaults are sheet state 6, zoom 4 and a centre of (0, 0).
        int state = SP.getDef().getInt("BOTTOM_SHEET_STATE", 6);
        setBottomSheetState(state);

        float zoom = SP.getDef().getFloat("LAST_MAP_ZOOM", 4f);
        int lat6 = SP.getDef().getInt("LAST_MAP_CENTER_LATE6", 0);
        int lone6 = SP.getDef().getInt("LAST_MAP_CENTER_LONE6", 0);

        if (mMapViewRef != null && mMapViewRef.get() != null)
        {
            ((MyMapViewWithLoading) mMapViewRef.get()).getExtendedMap()
                    .animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat6 * 1e-6, lone6 * 1e-6), zoom));
        }

        SP.getDef().getBoolean("LAST_MAP_INFO_WINDOW_SHOWING", false);
    }

    /**
     * Applies the keyboard height to the pages on screen and to the recycled pages, so pages
     * reused later already have the adjusted height.
     */
    public final void setAllBottomSheetHeightsForKeyboardOpen(int keyboardHeight)
    {
        if(mViewPagerRef != null && mViewPagerRef.get() != null)
        {
            BottomSheetPagerAdapterWithLoading adapter = (BottomSheetPagerAdapterWithLoading) mViewPagerRef.get().getAdapter();
            if (adapter != null)
            {
                //apply to the pages currently shown as well as the recycled ones
                SparseArray<View> allActiveViews = adapter.positionToViewMap;
                Collection<BottomSheetPage> allCachedViews = adapter.mBottomSheetPageCache.mRecyclingStack;
                int size = allActiveViews.size();
                for (int i = 0; i < size; i++)
                {
                    ((BottomSheetPage) allActiveViews.valueAt(i).getTag(R.id.tag_bottom_sheet_page)).setBottomSheetHeightForKeyboardOpen(keyboardHeight);
                }
                for (BottomSheetPage page : allCachedViews)
                {
                    // Null entries in the recycling stack are skipped.
                    if (page != null)
                    {
                        page.setBottomSheetHeightForKeyboardOpen(keyboardHeight);
                    }
                }
            }
        }
    }

    // endregion Public Methods
}
