/*
 * After the user signs in, deletes a comment in the background and refreshes the owning fragment's
 * list. The task runs on the user-input database writer thread group. On success it sets the
 * fragment's active version preference to 0, marks it as the last version, and restarts the
 * fragment's loader.
 */
package com.taldatra.app.adapters.lists;

import android.app.Dialog;

import com.taldatra.app.asynctasks.DeleteResourceTask;
import com.taldatra.app.asynctasks.SuccessCallback;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.util.SP;

final class DeleteCommentLoginCallback implements LoginSuccessCallback {
    final CommentsAdapter adapter;
    final long target_id;
    final long comment_id;
    final Dialog dialog;

    DeleteCommentLoginCallback(CommentsAdapter adapter, long target_id, long comment_id, Dialog dialog) {
        this.adapter = adapter;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.dialog = dialog;
    }

    @Override
    public final void loginSuccess() {
        new DeleteResourceTask(target_id, comment_id, new SuccessCallback() {
            @Override
            public final void onSuccess() {
                SP.getDef().edit().putLong(adapter.mEditHandlingFragment.getSPActiveVersion(), 0L).putBoolean(adapter.mEditHandlingFragment.getSPActiveIsLastVersion(), true).apply();
                adapter.mEditHandlingFragment.restartLoader();
            }
        }, null).executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, new Void[0]);
        // Dismissed as soon as the task is queued, not when it finishes.
        dialog.dismiss();
    }
}
