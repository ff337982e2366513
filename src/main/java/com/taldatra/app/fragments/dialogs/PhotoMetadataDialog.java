/*
 * Shows a photo's tags through a PresetView in non-editing mode, with a CLOSE button and, when
 * allowed, an EDIT button. Callers must go through showDialog: it sets the static photo fragment
 * and edit flag that onCreateDialog reads, then shows a fresh instance. EDIT dismisses the dialog,
 * stores the photo's resource id under "DETAIL_MP", and posts a reload event followed by a request
 * to show fragment 17 on the EventBus.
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

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.fragments.DetailPhotoFragment;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventPhotoMetaEditReload;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.util.SP;
import com.taldatra.app.widgets.preset.PresetView;
import com.taldatra.hamp.type.Tag;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class PhotoMetadataDialog extends DialogFragment {
    protected static PreSetTag[] mPreSetTags;
    /**
     * Static, so every instance, including one recreated by the framework, uses the values from
     * the latest showDialog call.
     */
    private static DetailPhotoFragment mDpf;
    private static boolean mAllowEdit;
    private PresetView mPresetView;

    public PhotoMetadataDialog() {
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_photo_metadata, null);
        mPresetView = (PresetView) view.findViewById(R.id.preset_view);
        // Reloaded on every creation of the dialog.
        mPreSetTags = PreSetTag.loadPreSetTagsPhotoMeta();
        // The tags are taken from mDpf at creation time; later changes to the photo are not
        // reflected until the dialog is built again.
        final List<Tag> tagList = mDpf.getActiveResourceTagList();
        mPresetView.setRowLayoutResource(R.layout.preset_row);
        mPresetView.setEditMode(EditState.NOT_EDITING);
        mPresetView.loadPhotoMetaPresets();
        // Rows are loaded after the row layout, edit mode and photo presets are set.
        mPresetView.loadRows(tagList);

        AlertDialog.Builder bob = new AlertDialog.Builder(getActivity()).setView(view).setCancelable(true).setPositiveButton("CLOSE", null);
        // The EDIT button exists only when the caller allowed editing.
        if (mAllowEdit) {
            bob.setNegativeButton("EDIT", null);
        }
        final AlertDialog dialog = bob.create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public final void onShow(DialogInterface dialogInterface) {
                // Listeners are set after show, when the buttons exist; clicks dismiss the
                // fragment itself.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        PhotoMetadataDialog.this.dismiss();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        // The resource id is stored before either event is posted, and the reload
                        // event goes out before the show-fragment event.
                        PhotoMetadataDialog.this.dismiss();
                        SP.getDef().edit().putLong("DETAIL_MP", mDpf.getResourceId()).apply();
                        EventBus.getDefault().post(new EventPhotoMetaEditReload());
                        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 17, Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
                    }
                });
            }
        });
        return dialog;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public static void showDialog(Activity activity, DetailPhotoFragment dpf, boolean allowEdit) {
        // Set before the fragment is created, since onCreateDialog reads them.
        mDpf = dpf;
        mAllowEdit = allowEdit;

        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("photo_metadata_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        DialogFragment dialog = new PhotoMetadataDialog();
        dialog.show(ft, "photo_metadata_dialog");
    }
}
