package com.taldatra.app.adapters.offlinemaps;

import android.widget.PopupMenu;

final class ExpandableOfflineTilesAdapterClosure4 implements PopupMenu.OnDismissListener {
    final ExpandableOfflineTilesAdapter adapter;

    ExpandableOfflineTilesAdapterClosure4(final ExpandableOfflineTilesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onDismiss(final PopupMenu popupMenu) {
        this.adapter.mPopupMenu = null;
    }
}
