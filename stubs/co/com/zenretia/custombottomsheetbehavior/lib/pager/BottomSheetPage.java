// Stand-in for pager.BottomSheetPage of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): a page of the sheet's view pager. Its view is inflated from
// layoutRes() once, then the page is moved from position to position of the adapter.
package co.com.zenretia.custombottomsheetbehavior.lib.pager;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.util.Enums.DetailTypeEnum;

public abstract class BottomSheetPage {
    /** view tag id under which a page's view holds the page (the app reads it as 2131886082) */
    static final int TAG_PAGE = 2131886082;

    public final int mPageHash;
    protected int mPosition;
    protected View mInflatedView;
    private final LayoutInflater mInflater;

    protected BottomSheetPage(LayoutInflater inflater, int pageHash) {
        mInflater = inflater;
        mPageHash = pageHash;
        mPosition = pageHash;
    }

    public abstract int layoutRes();

    public abstract DetailTypeEnum getPageType();

    /** Finds the page's views in {@link #mInflatedView} */
    protected void initializeUI() {
    }

    protected void setNewAdapterPosition(int position) {
        mPosition = position;
    }

    /** Keeps the page's content above an open keyboard of the given height */
    public void setBottomSheetHeightForKeyboardOpen(int keyboardHeight) {
        if (mInflatedView != null) {
            mInflatedView.setPadding(mInflatedView.getPaddingLeft(), mInflatedView.getPaddingTop(),
                    mInflatedView.getPaddingRight(), keyboardHeight);
        }
    }

    public void onDestroy() {
    }

    final View getView(ViewGroup container) {
        if (mInflatedView == null) {
            mInflatedView = mInflater.inflate(layoutRes(), container, false);
            mInflatedView.setTag(TAG_PAGE, this);
            initializeUI();
        }
        return mInflatedView;
    }
}
