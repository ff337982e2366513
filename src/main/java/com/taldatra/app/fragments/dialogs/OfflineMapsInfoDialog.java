/*
 * Shows a fixed informational dialog, inflated from dialog_offline_maps_info, that closes through
 * its CLOSE button or by cancelling. Callers use showDialog, which removes any fragment already
 * under the tag and shows a new instance in the same transaction.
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

public final class OfflineMapsInfoDialog extends DialogFragment {
    public OfflineMapsInfoDialog() {
        // Keeps this fragment instance across activity recreation.
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_offline_maps_info, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(v).setCancelable(true).setPositiveButton("CLOSE", null).create();
        // The buttons only exist once the dialog is shown, so their click handlers are attached
        // here. They dismiss the fragment itself rather than only the AlertDialog.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        OfflineMapsInfoDialog.this.dismiss();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        OfflineMapsInfoDialog.this.dismiss();
                    }
                });
            }
        });
        return dialog;
    }

    public static void showDialog(Activity activity) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing a previous instance under the same tag keeps a single copy on screen.
        Fragment prev = fm.findFragmentByTag("offline_maps_info_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment dialog = new OfflineMapsInfoDialog();
        dialog.show(ft, "offline_maps_info_dialog");
    }
}
