/*
 * Shows a one-button info dialog with an animated compass-calibration image that Glide loads from
 * the app's assets. showDialog replaces any fragment tagged "dialog_compass_info" in the same
 * transaction. The dialog window is left undimmed so the screen behind it stays fully visible.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.taldatra.app.R;

public final class CompassInfoDialog extends DialogFragment
{
    public CompassInfoDialog()
    {
        super();
        setRetainInstance(true);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        //noinspection InflateParams
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dia_compass_info, null);

        view.findViewById(R.id.ok).setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                dismiss();
            }
        });

        ImageView compassCalibration = (ImageView) view.findViewById(R.id.compass_calibration);
        // The drawable target wraps the ImageView so Glide can place the decoded drawable,
        // animated or not, into it.
        GlideDrawableImageViewTarget imageViewTarget = new GlideDrawableImageViewTarget(compassCalibration);
        // Glide.with(this) ties the request to this fragment's lifecycle, so the load is paused or
        // cleared along with the fragment.
        Glide.with(this).load("file:///android_asset/gifs/compass_calibration.gif").into(imageViewTarget);
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(true)
                .create();
        // Clears the dim flag that AlertDialog sets by default. This works here because create()
        // has already built the window.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    public static void showDialog(@NonNull final Activity activity)
    {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing an earlier instance in the same transaction as show keeps repeated calls from
        // adding several copies.
        Fragment prev = fm.findFragmentByTag("dialog_compass_info");
        if (prev != null)
        {
            ft.remove(prev);
        }

        CompassInfoDialog compassInfoDialog = new CompassInfoDialog();
        compassInfoDialog.show(ft, "dialog_compass_info");
    }
}
