package com.taldatra.app.adapters.lists;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class TreeAdapterClosure implements PopupMenu.OnMenuItemClickListener {

    final TreeAdapter treeAdapter;
    final TreeAdapter.TreeCursorCard card;

    TreeAdapterClosure(final TreeAdapter treeAdapter, TreeAdapter.TreeCursorCard card) {
        this.treeAdapter = treeAdapter;
        this.card = card;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem menuItem) {
        return treeAdapter.doOnMenuItemClicked(card, menuItem);
    }
}
