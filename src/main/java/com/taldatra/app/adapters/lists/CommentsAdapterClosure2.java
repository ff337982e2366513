package com.taldatra.app.adapters.lists;

import android.view.View;

final class CommentsAdapterClosure2 implements View.OnLongClickListener {
    final CommentsAdapter adapter;
    CommentsAdapterClosure2( CommentsAdapter commentsAdapter ) {
        adapter = commentsAdapter;
    }

    @Override
    public final boolean onLongClick(final View v) {
        // Long clicks are not consumed.
        return false;
    }
}
