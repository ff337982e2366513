// Stand-in for cardslib's CardHeader (a fork; not served here): fills the header views of a card
// and keeps the listeners of its popup menu.
package it.gmariotti.cardslib.library.internal;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import it.gmariotti.cardslib.library.internal.base.BaseCard;

public class CardHeader extends BaseCard {
    private OnClickCardHeaderPopupMenuListener mPopupMenuListener;
    private OnPrepareCardHeaderPopupMenuListener mPopupMenuPrepareListener;

    public CardHeader(Context context) {
        super(context);
    }

    public interface OnClickCardHeaderPopupMenuListener {
        void onMenuItemClick(BaseCard card, MenuItem item);
    }

    public interface OnPrepareCardHeaderPopupMenuListener {
        boolean onPreparePopupMenu(PopupMenu popupMenu);
    }

    /** Fills the header's views; parent holds them. */
    public void setupInnerViewElements(ViewGroup parent, View view) {}

    public void setPopupMenu(OnClickCardHeaderPopupMenuListener listener,
                             OnPrepareCardHeaderPopupMenuListener prepareListener) {
        mPopupMenuListener = listener;
        mPopupMenuPrepareListener = prepareListener;
    }
}
