/*
 * Runs after a successful login to put a comment card into edit mode. It flags the card editable,
 * redraws the list, closes the dialog and stores EDITING_REPORT under the fragment's edit-state
 * key.
 */
package com.taldatra.app.adapters.lists;

import android.app.Dialog;

import com.taldatra.app.adapters.lists.CommentsAdapter.CommentCursorCard;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.SP;

final class EditCommentLoginCallback implements LoginSuccessCallback {
    final CommentsAdapter adapter;
    final CommentCursorCard card;
    final Dialog dialog;

    EditCommentLoginCallback(CommentsAdapter adapter, CommentCursorCard card, Dialog dialog) {
        this.adapter = adapter;
        this.card = card;
        this.dialog = dialog;
    }

    @Override
    public final void loginSuccess() {
        card.editable = true;
        // Redraws the rows so the card's new editable flag shows.
        adapter.notifyDataSetChanged();
        dialog.dismiss();
        SP.getDef().edit().putInt(adapter.mEditHandlingFragment.getSPEditState(), EditState.EDITING_REPORT).apply();
    }
}
