package com.taldatra.app.adapters.offlinemaps;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class ExpandableOfflineTilesAdapterClosure3 implements PopupMenu.OnMenuItemClickListener {
    final ExpandableOfflineTilesAdapter adapter;
    final ExpandableOfflineTilesAdapter.SyncCard card;

    ExpandableOfflineTilesAdapterClosure3(final ExpandableOfflineTilesAdapter adapter, final ExpandableOfflineTilesAdapter.SyncCard card) {
        this.adapter = adapter;
        this.card = card;
    }

    @Override
    public final boolean onMenuItemClick(final MenuItem item) {
        return this.adapter.doOnMenuItemClicked(this.card, item);
    }
}
