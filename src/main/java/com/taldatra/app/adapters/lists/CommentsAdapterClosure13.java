package com.taldatra.app.adapters.lists;

import android.app.Dialog;
import android.view.View;

final class CommentsAdapterClosure13 implements View.OnClickListener {
    final CommentsAdapter adapter;
    final long target_id;
    final long comment_id;
    final Dialog dialog;

    CommentsAdapterClosure13(CommentsAdapter commentsAdapter, long target_id, long comment_id, Dialog dialog) {
        adapter = commentsAdapter;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        CommentsAdapter.deleteComment(adapter, target_id, comment_id, dialog);
    }
}
