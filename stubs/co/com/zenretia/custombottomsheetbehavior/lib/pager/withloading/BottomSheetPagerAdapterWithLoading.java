// Stand-in for withloading.BottomSheetPagerAdapterWithLoading of the in-house
// custombottomsheetbehavior library (co.com.zenretia, not served): the sheet's pager adapter
// whose positions hold the app's objects by id and type.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPagerAdapter;

import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.lang.ref.WeakReference;

public abstract class BottomSheetPagerAdapterWithLoading extends BottomSheetPagerAdapter {
    private final WeakReference<BottomSheetViewPagerWithLoading> mViewPagerRef;

    public BottomSheetPagerAdapterWithLoading(BottomSheetViewPagerWithLoading viewPager) {
        mViewPagerRef = new WeakReference<>(viewPager);
    }

    public final BottomSheetViewPagerWithLoading viewPager() {
        return mViewPagerRef.get();
    }

    public abstract long getIdAtPosition(int position);

    /** @return the position of the object, -1 if the adapter does not hold it */
    public abstract int getPositionForId(long objectId, DetailTypeEnum detailType);
}
