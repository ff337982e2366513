package com.taldatra.app.adapters.lists;

import android.widget.PopupMenu;

final class FeedAdapterClosure2 implements PopupMenu.OnDismissListener {
    final FeedAdapter adapter;
    FeedAdapterClosure2( FeedAdapter feedAdapter ) {
        adapter = feedAdapter;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        adapter.mPopupMenu = null;
    }
}
