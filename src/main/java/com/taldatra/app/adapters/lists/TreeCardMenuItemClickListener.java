/*
 * Popup menu listener fixed to one TreeAdapter.TreeCursorCard at construction. It forwards each
 * selected item with that card to the adapter's doOnMenuItemClicked and returns that result as the
 * handled flag.
 */
package com.taldatra.app.adapters.lists;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class TreeCardMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

    final TreeAdapter treeAdapter;
    final TreeAdapter.TreeCursorCard card;

    TreeCardMenuItemClickListener(final TreeAdapter treeAdapter, TreeAdapter.TreeCursorCard card) {
        this.treeAdapter = treeAdapter;
        this.card = card;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return treeAdapter.doOnMenuItemClicked(card, menuItem);
    }
}
