package com.taldatra.app.adapters.offlinemaps;

import android.view.View;

final class ExpandableOfflineTilesAdapterClosure8 implements View.OnLongClickListener {
    final ExpandableOfflineTilesAdapter adapter;

    ExpandableOfflineTilesAdapterClosure8(final ExpandableOfflineTilesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final boolean onLongClick(final View view) {
        final ExpandableOfflineTilesAdapter.SyncCard card = (ExpandableOfflineTilesAdapter.SyncCard)view.getTag();
        if (card != null) {
            ExpandableOfflineTilesAdapter.showCardMenu(this.adapter, card, view);
        }
        return true;
    }
}
