package com.taldatra.app.adapters.lists;

import android.widget.PopupMenu;

final class LeaderboardAdapterClosure2 implements PopupMenu.OnDismissListener {
    final LeaderboardAdapter adapter;
    LeaderboardAdapterClosure2( LeaderboardAdapter leaderboardAdapter ) {
        adapter = leaderboardAdapter;
    }

    @Override
    public final void onDismiss(PopupMenu menu) {
        adapter.mPopupMenu = null;
    }
}
