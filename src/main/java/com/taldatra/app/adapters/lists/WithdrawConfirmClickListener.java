/*
 * Handles a click that withdraws a confirm on a comment card. It calls CommentsAdapter.saveConfirm
 * with false where ChangeConfirmDateClickListener passes true, together with the current time. The
 * call is skipped if the initial sync is unfinished, held behind a login prompt when the user is
 * signed out, and made directly otherwise. After the save, the passed dialog is closed when it is
 * not null.
 */
package com.taldatra.app.adapters.lists;

import android.app.Dialog;
import android.view.View;

import com.taldatra.app.adapters.lists.CommentsAdapter.CommentCursorCard;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.util.Utils;

final class WithdrawConfirmClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final long target_id;
    final long comment_id;
    final long comment_version;
    final Dialog dialog;
    final CommentCursorCard card;

    WithdrawConfirmClickListener( CommentsAdapter commentsAdapter, long target_id, long comment_id, long comment_version, Dialog dialog, CommentCursorCard card ) {
        adapter = commentsAdapter;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.comment_version = comment_version;
        this.dialog = dialog;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        // Copied into finals so the anonymous login callback can capture them.
        final CommentsAdapter adapter         = this.adapter;
        final long comment_id                 = this.comment_id;
        final long comment_version            = this.comment_version;
        final Dialog dialog                   = this.dialog;
        final CommentCursorCard card          = this.card;

        // Returns with nothing saved and the dialog left open.
        if(Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
            return;
        }
        if (!Utils.isUserLoggedIn()) {
            LocalLoginDialog.showLoginDialog(adapter.mActivityContext, "You need to be signed in to delete confirms...", new LoginSuccessCallback() {
                @Override
                public final void loginSuccess() {
                    // The timestamp is taken when login succeeds, not when the button was clicked.
                    adapter.saveConfirm(comment_id, comment_version, card, false, System.currentTimeMillis(), false);

                    if(dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            return;
        }

        adapter.saveConfirm(comment_id, comment_version, card, false, System.currentTimeMillis(), false);

        if(dialog != null) {
            dialog.dismiss();
        }
    }
}
