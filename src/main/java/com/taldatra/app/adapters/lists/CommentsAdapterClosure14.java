package com.taldatra.app.adapters.lists;

import android.app.Dialog;
import android.view.View;

import com.taldatra.app.adapters.lists.CommentsAdapter.CommentCursorCard;

final class CommentsAdapterClosure14 implements View.OnClickListener {
    final CommentsAdapter adapter;
    final long target_id;
    final long comment_id;
    final long comment_version;
    final Dialog dialog;
    final CommentCursorCard card;

    CommentsAdapterClosure14( CommentsAdapter commentsAdapter, long target_id, long comment_id, long comment_version, Dialog dialog, CommentCursorCard card ) {
        adapter = commentsAdapter;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.comment_version = comment_version;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        adapter.handleConfirm(target_id, comment_id, comment_version, dialog, card);
    }
}
