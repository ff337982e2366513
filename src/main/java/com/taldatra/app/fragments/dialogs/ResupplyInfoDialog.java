/*
 * Shows a fixed information dialog, inflated from the dialog_resupply_info layout, with a CLOSE
 * button that dismisses it. showDialog removes any fragment already tagged "resupply_info_dialog"
 * in the same transaction before showing a new one, so repeated calls leave only one dialog open.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.taldatra.app.R;

public final class ResupplyInfoDialog extends DialogFragment {

    /**
     * Retaining the instance keeps the fragment alive across configuration changes instead of
     * recreating it.
     */
    public ResupplyInfoDialog() {
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        final View title = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_resupply_info, null);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(title)
                .setCancelable(true)
                .setPositiveButton("CLOSE", null)
                .create();

        // Click handlers are attached in onShow because AlertDialog buttons exist only after the
        // dialog is shown. Setting the listener directly keeps the dismissal inside this fragment.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(final DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        dismiss();
                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(final View view) {
                        dismiss();
                    }
                });
            }
        });

        return dialog;
    }

    public static void showDialog(final Activity ctx) {
        final FragmentManager fm = ctx.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();

        final Fragment prev = fm.findFragmentByTag("resupply_info_dialog");
        if (prev != null) {
            ft.remove(prev);
        }

        new ResupplyInfoDialog().show(ft, "resupply_info_dialog");
    }
}
