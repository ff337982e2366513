package com.taldatra.app.adapters.lists;

import android.view.View;

final class FeedAdapterClosure3 implements View.OnLongClickListener {
    final FeedAdapter adapter;
    FeedAdapterClosure3( FeedAdapter feedAdapter ) {
        adapter = feedAdapter;
    }

    @Override
    public final boolean onLongClick(final View v) {
        FeedAdapter.showCardMenu(adapter, v);
        return false;
    }
}
