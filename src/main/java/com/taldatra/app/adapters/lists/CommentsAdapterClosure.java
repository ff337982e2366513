package com.taldatra.app.adapters.lists;

import android.view.View;

final class CommentsAdapterClosure implements View.OnClickListener {
    final CommentsAdapter adapter;
    CommentsAdapterClosure( CommentsAdapter commentsAdapter ) {
        adapter = commentsAdapter;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored.
    }
}
