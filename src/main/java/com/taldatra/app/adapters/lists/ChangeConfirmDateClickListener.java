/*
 * Lets a user change the date of an existing confirm on a comment card. A click closes the current
 * dialog and opens a date picker that starts on the confirm's date and stops at today. When a date
 * is picked, the edit is dropped if the initial sync is unfinished. Otherwise it is saved through
 * CommentsAdapter.saveConfirm, right away when the user is signed in or after a successful login
 * prompt. The adapter supplies both the activity used for dialogs and the save logic.
 */
package com.taldatra.app.adapters.lists;

import android.app.Dialog;
import android.app.FragmentTransaction;
import android.view.View;

import com.taldatra.app.adapters.lists.CommentsAdapter.CommentCursorCard;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.dialogs.LocalLoginDialog;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Vote;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

final class ChangeConfirmDateClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final Dialog dialog;
    final long target_id;
    final long comment_id;
    final long comment_version;
    final CommentCursorCard card;
    /**
     * Confirm being changed; when it is null the picker opens on today's date.
     */
    final Vote finalExistingConfirm;

    ChangeConfirmDateClickListener( CommentsAdapter commentsAdapter, Dialog dialog, Vote finalExistingConfirm, long target_id, long comment_id, long comment_version, CommentCursorCard card ) {
        adapter = commentsAdapter;
        this.dialog = dialog;
        this.finalExistingConfirm = finalExistingConfirm;
        this.target_id = target_id;
        this.comment_id = comment_id;
        this.comment_version = comment_version;
        this.card = card;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();

        // Starts from now and moves to the existing confirm's timestamp when there is one, so the
        // picker opens on that day.
        Calendar hiredDate = Calendar.getInstance();
        if (finalExistingConfirm != null) {
            hiredDate.setTimeInMillis(finalExistingConfirm.timestamp);
        }
        // Calendar.MONTH is zero-based, and the picker takes and returns months in the same form,
        // so a confirm dated March 5 seeds month 2.
        int hiredYear = hiredDate.get(Calendar.YEAR);
        int hiredMonth = hiredDate.get(Calendar.MONTH);
        int hiredDay = hiredDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog dialogb = DatePickerDialog.newInstance(
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public final void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                        // Only the date is replaced, so hour, minute and second stay at the moment
                        // of picking and the saved timestamp carries that time of day.
                        Calendar hiredDate = Calendar.getInstance();
                        hiredDate.set(year, monthOfYear, dayOfMonth);

                        // Copied into finals so the nested login callback below can capture them.
                        final CommentsAdapter adapter         = ChangeConfirmDateClickListener.this.adapter;
                        final long comment_id                 = ChangeConfirmDateClickListener.this.comment_id;
                        final long comment_version            = ChangeConfirmDateClickListener.this.comment_version;
                        final Dialog dialog                   = ChangeConfirmDateClickListener.this.dialog;
                        final CommentCursorCard card          = ChangeConfirmDateClickListener.this.card;
                        final long timestamp                  = hiredDate.getTimeInMillis();

                        // Returns without saving, so the chosen date is dropped.
                        if(Utils.initialSyncNotCompleteWhileAttemptingEdit()) {
                            return;
                        }
                        if (!Utils.isUserLoggedIn()) {
                            // The save is moved into the login callback, so it runs only when
                            // loginSuccess is called.
                            LocalLoginDialog.showLoginDialog(adapter.mActivityContext, "You need to be signed in to edit confirms...", new LoginSuccessCallback() {
                                @Override
                                public final void loginSuccess() {
                                    adapter.saveConfirm(comment_id, comment_version, card, true, timestamp, false);

                                    if(dialog != null) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                            return;
                        }

                        adapter.saveConfirm(comment_id, comment_version, card, true, timestamp, false);

                        if(dialog != null) {
                            dialog.dismiss();
                        }
                    }
                },
                hiredYear, hiredMonth, hiredDay);
        android.app.FragmentManager fm = adapter.mActivityContext.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Any earlier picker under the same tag is removed in the same transaction, so a repeated
        // click does not stack a second picker on the first.
        android.app.Fragment prev = fm.findFragmentByTag("Datepickerdialog");
        if (prev != null) {
            ft.remove(prev);
        }
        dialogb.vibrate(false);
        // Dates after today cannot be chosen.
        dialogb.setMaxDate(Calendar.getInstance());
        dialogb.show(ft, "Datepickerdialog");
    }
}
