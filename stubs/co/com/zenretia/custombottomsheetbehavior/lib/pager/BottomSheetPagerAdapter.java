// Stand-in for pager.BottomSheetPagerAdapter of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the sheet's pager adapter. It creates the app's pages by type,
// keeps the views shown by position, and recycles the pages of views the pager drops.
package co.com.zenretia.custombottomsheetbehavior.lib.pager;

import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.util.Enums.DetailTypeEnum;

import java.util.ArrayList;
import java.util.List;

public abstract class BottomSheetPagerAdapter extends PagerAdapter {

    /** Pages no longer shown, to be moved to another position */
    public static final class BottomSheetPageCache {
        public final List<BottomSheetPage> mRecyclingStack = new ArrayList<>();

        BottomSheetPage obtain(DetailTypeEnum pageType) {
            for (int i = mRecyclingStack.size() - 1; i >= 0; i--) {
                if (mRecyclingStack.get(i).getPageType() == pageType) {
                    return mRecyclingStack.remove(i);
                }
            }
            return null;
        }
    }

    public final SparseArray<View> positionToViewMap = new SparseArray<>();
    public final BottomSheetPageCache mBottomSheetPageCache = new BottomSheetPageCache();

    public abstract BottomSheetPage createNewPage(LayoutInflater inflater, int position, DetailTypeEnum pageType);

    public abstract DetailTypeEnum getPageTypeForPosition(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        DetailTypeEnum pageType = getPageTypeForPosition(position);
        BottomSheetPage page = mBottomSheetPageCache.obtain(pageType);
        if (page == null) {
            page = createNewPage(LayoutInflater.from(container.getContext()), position, pageType);
        }
        View view = page.getView(container);
        container.addView(view);
        positionToViewMap.put(position, view);
        page.setNewAdapterPosition(position);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        if (positionToViewMap.get(position) == view) {
            positionToViewMap.remove(position);
        }
        mBottomSheetPageCache.mRecyclingStack.add((BottomSheetPage) view.getTag(BottomSheetPage.TAG_PAGE));
    }

    /** Positions may hold other objects after a change: all views are made again */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public BottomSheetPage getBottomSheetAtPosition(int position) {
        View view = positionToViewMap.get(position);
        return view == null ? null : (BottomSheetPage) view.getTag(BottomSheetPage.TAG_PAGE);
    }

    /** Ends every page, shown or recycled */
    void destroyPages() {
        for (int i = 0; i < positionToViewMap.size(); i++) {
            ((BottomSheetPage) positionToViewMap.valueAt(i).getTag(BottomSheetPage.TAG_PAGE)).onDestroy();
        }
        for (BottomSheetPage page : mBottomSheetPageCache.mRecyclingStack) {
            page.onDestroy();
        }
    }
}
