/*
 * Click listener that, at click time, reads the TreeAdapter.TreeCursorCard stored as the row
 * view's tag and asks the adapter to show that card's menu anchored on the clicked view.
 */
package com.taldatra.app.adapters.lists;

import android.view.View;
import android.widget.LinearLayout;

final class TreeCardMenuButtonClickListener implements View.OnClickListener {

    final TreeAdapter treeAdapter;
    final LinearLayout rowView;

    TreeCardMenuButtonClickListener(final TreeAdapter treeAdapter, final LinearLayout rowView) {
        this.treeAdapter = treeAdapter;
        this.rowView = rowView;
    }

    @Override
    public final void onClick(final View view) {
        // The tag is read on each click, so it reflects the card last bound to the row. A tag of
        // another type throws ClassCastException.
        final TreeAdapter.TreeCursorCard card = (TreeAdapter.TreeCursorCard) rowView.getTag();
        treeAdapter.showCardMenu(card, view);
    }
}
