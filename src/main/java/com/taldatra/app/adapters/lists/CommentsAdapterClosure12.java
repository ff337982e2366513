package com.taldatra.app.adapters.lists;

import android.app.Dialog;
import android.view.View;

import com.taldatra.app.adapters.lists.CommentsAdapter.CommentCursorCard;

final class CommentsAdapterClosure12 implements View.OnClickListener {
    final CommentsAdapter adapter;
    final long target_id;
    final long comment_id;
    final Dialog dialog;
    final CommentCursorCard card;

    CommentsAdapterClosure12(CommentsAdapter commentsAdapter, long target_id, long comment_id, Dialog dialog, CommentCursorCard card) {
        adapter = commentsAdapter;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        CommentsAdapter.editComment(adapter, dialog, card);
    }
}
