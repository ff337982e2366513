package com.taldatra.app.adapters.lists;

import android.view.MenuItem;
import android.widget.PopupMenu;

final class FeedAdapterClosure implements PopupMenu.OnMenuItemClickListener {
    final FeedAdapter adapter;
    final FeedAdapter.FeedCursorCard feedCursorCard;

    FeedAdapterClosure( FeedAdapter feedAdapter, FeedAdapter.FeedCursorCard feedCursorCard ) {
        adapter = feedAdapter;
        this.feedCursorCard = feedCursorCard;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return FeedAdapter.doOnMenuItemClicked(feedCursorCard, item);
    }
}
