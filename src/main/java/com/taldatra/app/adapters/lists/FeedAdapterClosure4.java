package com.taldatra.app.adapters.lists;

import android.view.View;

final class FeedAdapterClosure4 implements View.OnClickListener {
    final FeedAdapter adapter;
    FeedAdapterClosure4( FeedAdapter feedAdapter ) {
        adapter = feedAdapter;
    }

    @Override
    public final void onClick(final View v) {
        FeedAdapter.showCardMenu(adapter, v);
    }
}
