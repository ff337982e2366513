package com.taldatra.app.adapters.lists;

import android.view.View;

final class LeaderboardAdapterClosure4 implements View.OnClickListener {
    final LeaderboardAdapter adapter;
    LeaderboardAdapterClosure4( LeaderboardAdapter leaderboardAdapter ) {
        adapter = leaderboardAdapter;
    }

    @Override
    public final void onClick(final View v) {
        LeaderboardAdapter.showCardMenu(adapter, v);
    }
}
