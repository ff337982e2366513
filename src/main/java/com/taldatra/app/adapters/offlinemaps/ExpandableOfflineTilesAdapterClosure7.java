package com.taldatra.app.adapters.offlinemaps;

import android.view.View;

final class ExpandableOfflineTilesAdapterClosure7 implements View.OnClickListener {
    final ExpandableOfflineTilesAdapter adapter;

    ExpandableOfflineTilesAdapterClosure7(final ExpandableOfflineTilesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(final View view) {
        final ExpandableOfflineTilesAdapter.SyncCard card = (ExpandableOfflineTilesAdapter.SyncCard)view.getTag();
        if (card != null) {
            ExpandableOfflineTilesAdapter.showCardMenu(this.adapter, card, view);
        }
    }
}
