// Stand-in for withloading.ViewPagerContentRefresher of the in-house custombottomsheetbehavior
// library (co.com.zenretia, not served): runs the view pager's pending content updates once the
// map's camera, the pager's scrolling and the sheet are all at rest.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import android.support.v4.view.ViewPager;

import co.com.zenretia.custombottomsheetbehavior.lib.behaviors.BottomSheetBehaviorGoogleMapsLike;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class ViewPagerContentRefresher {
    private boolean mMapMoving = false;
    private boolean mPagerScrolling = false;
    private boolean mSheetMoving = false;
    private final List<Runnable> mPending = new ArrayList<>();

    void add(Runnable update) {
        mPending.add(update);
        run();
    }

    void run() {
        if (mMapMoving || mPagerScrolling || mSheetMoving) {
            return;
        }
        List<Runnable> updates = new ArrayList<>(mPending);
        mPending.clear();
        for (Runnable update : updates) {
            update.run();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMapCameraState event) {
        mMapMoving = event.mMoving;
        run();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventViewPagerScrollStateChanged event) {
        mPagerScrolling = event.mState != ViewPager.SCROLL_STATE_IDLE;
        run();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBottomSheetState event) {
        mSheetMoving = !BottomSheetBehaviorGoogleMapsLike.isStateStable(event.mState);
        run();
    }
}
