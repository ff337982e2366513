// Stand-in for withloading.API of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): joins the map view and the sheet's view pager, tells what the
// sheet shows, sets its state, and calls the app's listeners when the sheet shows a page.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import co.com.zenretia.custombottomsheetbehavior.lib.behaviors.BottomSheetBehaviorGoogleMapsLike;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;

import com.google.common.base.Optional;
import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class API implements APIif {

    public interface OnSelectedListener {
        void onSelected(long objectId, DetailTypeEnum detailType);
    }

    protected final WeakReference<MapViewWithLoading> mMapViewRef;
    protected final WeakReference<BottomSheetViewPagerWithLoading> mViewPagerRef;
    protected final List<OnSelectedListener> mOnSelectedListeners = new ArrayList<>();

    public API(MapViewWithLoading mapView, BottomSheetViewPagerWithLoading viewPager) {
        mMapViewRef = new WeakReference<>(mapView);
        mViewPagerRef = new WeakReference<>(viewPager);
        viewPager.api = this;
        if (mapView != null) {
            mapView.mBottomSheetViewPagerWithLoading = viewPager;
        }
        EventBus.getDefault().register(this);
    }

    private BottomSheetPagerAdapterWithLoading adapter() {
        BottomSheetViewPagerWithLoading viewPager = mViewPagerRef.get();
        return viewPager == null ? null : (BottomSheetPagerAdapterWithLoading) viewPager.getAdapter();
    }

    /** @return the page at the view pager's current position, null if none */
    @Override
    public BottomSheetPage getSelectedPage() {
        BottomSheetPagerAdapterWithLoading adapter = adapter();
        return adapter == null ? null : adapter.getBottomSheetAtPosition(mViewPagerRef.get().getCurrentItem());
    }

    /** @return the id of the object at the view pager's current position */
    @Override
    public Optional<Long> getSelectedId() {
        BottomSheetPagerAdapterWithLoading adapter = adapter();
        if (adapter == null || adapter.getCount() == 0) {
            return Optional.absent();
        }
        return Optional.of(adapter.getIdAtPosition(mViewPagerRef.get().getCurrentItem()));
    }

    public int getBottomSheetState() {
        BottomSheetViewPagerWithLoading viewPager = mViewPagerRef.get();
        return viewPager == null ? BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN : viewPager.getBottomSheetState();
    }

    public void setBottomSheetState(int state) {
        if (mViewPagerRef.get() != null) {
            mViewPagerRef.get().setBottomSheetState(state);
        }
    }

    public Optional<BottomSheetPage> getPageForIdIfExists(long objectId, DetailTypeEnum detailType) {
        BottomSheetPagerAdapterWithLoading adapter = adapter();
        int position = adapter == null ? -1 : adapter.getPositionForId(objectId, detailType);
        return position < 0 ? Optional.<BottomSheetPage>absent() : Optional.fromNullable(adapter.getBottomSheetAtPosition(position));
    }

    /** The page the sheet shows is selected */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventBottomSheetState event) {
        BottomSheetPage page = getSelectedPage();
        if (event.mState != BottomSheetBehaviorGoogleMapsLike.STATE_HIDDEN && page != null && page.mPageHash == event.mPageHash) {
            long objectId = getSelectedId().get();
            for (OnSelectedListener listener : mOnSelectedListeners) {
                listener.onSelected(objectId, page.getPageType());
            }
        }
    }
}
