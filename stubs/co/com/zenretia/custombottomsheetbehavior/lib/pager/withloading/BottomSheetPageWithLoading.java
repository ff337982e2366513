// Stand-in for withloading.BottomSheetPageWithLoading of the in-house custombottomsheetbehavior
// library (co.com.zenretia, not served): a sheet page that shows its loading UI, loads the data
// of the object at its position, and has the view pager set it.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

import android.view.LayoutInflater;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetData;
import co.com.zenretia.custombottomsheetbehavior.lib.pager.BottomSheetPage;

import java.lang.ref.WeakReference;

public abstract class BottomSheetPageWithLoading extends BottomSheetPage {

    public interface OnBottomSheetDataLoadedCallback {
        void onDataLoaded(BottomSheetDataWithLoading bottomSheetData);
    }

    protected long mId;
    protected final WeakReference<BottomSheetViewPagerWithLoading> mViewPagerRef;

    public BottomSheetPageWithLoading(LayoutInflater inflater, BottomSheetViewPagerWithLoading viewPager, int position) {
        super(inflater, position);
        mViewPagerRef = new WeakReference<>(viewPager);
    }

    public final BottomSheetViewPagerWithLoading viewPager() {
        return mViewPagerRef.get();
    }

    /** The page now shows the object at the position: load it */
    @Override
    protected void setNewAdapterPosition(int position) {
        super.setNewAdapterPosition(position);
        mId = ((BottomSheetPagerAdapterWithLoading) viewPager().getAdapter()).getIdAtPosition(position);
        load();
    }

    public final void load() {
        setUILoading();
        getBottomSheetDataAsync(new OnBottomSheetDataLoadedCallback() {
            @Override
            public void onDataLoaded(BottomSheetDataWithLoading bottomSheetData) {
                if (viewPager() != null) {
                    viewPager().addTask(BottomSheetPageWithLoading.this, bottomSheetData);
                }
            }
        });
    }

    /** The sheet of this page takes the state (the sheet is the view pager's) */
    public void setBottomSheetState(Integer state, boolean animate) {
        if (viewPager() != null) {
            viewPager().setBottomSheetState(state);
        }
    }

    /** Loads the page's data, off the main thread, and calls back on it */
    protected abstract void getBottomSheetDataAsync(OnBottomSheetDataLoadedCallback callback);

    public abstract void setUILoading();

    public abstract void setUI(BottomSheetData bottomSheetData);
}
