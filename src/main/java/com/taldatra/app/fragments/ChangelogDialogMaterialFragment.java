/*
 * Builds a changelog dialog: the changelog list layout is placed in an AlertDialog with a title
 * and an OK button that only dismisses it.
 */
package com.taldatra.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;

import com.taldatra.app.R;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

public final class ChangelogDialogMaterialFragment extends DialogFragment {
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The layout's root must be a ChangeLogListView or this cast fails. It is inflated without
        // a parent because the AlertDialog hosts it.
        ChangeLogListView chgList = (ChangeLogListView) ((LayoutInflater) getActivity().getSystemService("layout_inflater")).inflate(R.layout.dialog_changelog, null);
        Dialog d = new AlertDialog.Builder(getActivity()).setTitle(R.string.changelog_title).setView(chgList).setPositiveButton(R.string.about_ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).create();
        // The builder has no window, so the background is set on the created dialog.
        d.getWindow().setBackgroundDrawableResource(R.color.photo_metadata_background);
        return d;
    }
}
