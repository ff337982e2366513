package com.taldatra.app.adapters.lists;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class LeaderboardAdapterClosure implements PopupMenu.OnMenuItemClickListener {
    final LeaderboardAdapter adapter;
    final LeaderboardAdapter.FeedCursorCard feedCursorCard;

    LeaderboardAdapterClosure( LeaderboardAdapter leaderboardAdapter, LeaderboardAdapter.FeedCursorCard feedCursorCard ) {
        adapter = leaderboardAdapter;
        this.feedCursorCard = feedCursorCard;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return LeaderboardAdapter.doOnMenuItemClicked(feedCursorCard, item);
    }
}
