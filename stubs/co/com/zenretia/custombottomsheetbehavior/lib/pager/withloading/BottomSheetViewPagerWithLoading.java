// Stand-in for withloading.BottomSheetViewPagerWithLoading of the in-house
// custombottomsheetbehavior library (co.com.zenretia, not served): the sheet's view pager whose
// pages load their data; the loaded data is set on a page once the screen is at rest.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetViewPager;

import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Events.EventForceFabToState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BottomSheetViewPagerWithLoading extends BottomSheetViewPager {
    protected API api;
    private final ViewPagerContentRefresher mRefresher = new ViewPagerContentRefresher();

    public BottomSheetViewPagerWithLoading(Context context) {
        super(context);
    }

    public BottomSheetViewPagerWithLoading(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the loaded data on the page once the map, the pager and the sheet are at rest */
    public void addTask(final BottomSheetPage page, final BottomSheetDataWithLoading data) {
        mRefresher.add(new Runnable() {
            @Override
            public void run() {
                ((BottomSheetPageWithLoading) page).setUI(data);
            }
        });
    }

    /** Shows or hides the floating action button riding on the sheet */
    public void showFab(boolean show) {
        EventBus.getDefault().postSticky(new EventForceFabToState(show ? View.VISIBLE : View.GONE));
    }

    /** Called by a page once it shows the data of the object of the id */
    public void onUIloaded(long objectId) {
    }

    public void scrollToId(long id, DetailTypeEnum detailType) {
        if (getAdapter() != null) {
            int position = ((BottomSheetPagerAdapterWithLoading) getAdapter()).getPositionForId(id, detailType);
            if (position >= 0) {
                setCurrentItem(position, false);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(mRefresher);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(mRefresher);
        super.onDetachedFromWindow();
    }

    /** The newly selected page may wait for its data */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventViewPagerPageSelected event) {
        super.onEvent(event);
        mRefresher.run();
    }
}
