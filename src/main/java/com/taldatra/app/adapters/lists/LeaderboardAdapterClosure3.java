package com.taldatra.app.adapters.lists;

import android.view.View;

final class LeaderboardAdapterClosure3 implements View.OnLongClickListener {
    final LeaderboardAdapter adapter;
    LeaderboardAdapterClosure3( LeaderboardAdapter leaderboardAdapter ) {
        adapter = leaderboardAdapter;
    }

    @Override
    public final boolean onLongClick(final View v) {
        LeaderboardAdapter.showCardMenu(adapter, v);
        return false;
    }
}
