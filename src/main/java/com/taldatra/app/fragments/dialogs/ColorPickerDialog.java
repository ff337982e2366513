/*
 * Shows a color picker with a saturation/value bar and passes the chosen color to a callback.
 * showDialog removes any fragment tagged "color_picker" in the same transaction that shows the new
 * one, so repeated calls replace the dialog instead of stacking copies. The listener is kept only
 * in a field set by the private constructor. An instance made through the public no-argument
 * constructor has no listener, so its select button only dismisses.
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

import com.taldatra.app.R;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

public final class ColorPickerDialog extends DialogFragment
{
    private OnColorSelectedListener mOnColorSelectedListener;

    public ColorPickerDialog()
    {
        super();
        // The listener is kept in a field, not in arguments, so retaining the instance is what
        // carries it across activity recreation.
        setRetainInstance(true);
    }

    private ColorPickerDialog(final OnColorSelectedListener onColorSelectedListener)
    {
        super();
        setRetainInstance(true);
        mOnColorSelectedListener = onColorSelectedListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        //noinspection InflateParams
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dia_color_picker, null);

        final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
        SVBar svBar = (SVBar) view.findViewById(R.id.svbar);
        // Links the bar to this picker so the value read in the select handler includes the bar's
        // saturation and value setting.
        picker.addSVBar(svBar);

        // No previous color is ever passed in, so the old-color half of the center circle is
        // hidden.
        picker.setShowOldCenterColor(false);

        view.findViewById(R.id.cancel).setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                dismiss();
            }
        });

        view.findViewById(R.id.select).setOnClickListener(new OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                int newColor = picker.getColor();
                // The listener is null when the dialog came from the public constructor, and the
                // press then only closes the dialog.
                if (mOnColorSelectedListener != null)
                {
                    mOnColorSelectedListener.onColorSelected(newColor);
                }
                dismiss();
            }
        });

        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(true)
                .create();
    }

    public static void showDialog(@NonNull final Activity activity,
                                  @NonNull final OnColorSelectedListener onColorSelectedListener)
    {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("color_picker");
        if (prev != null)
        {
            ft.remove(prev);
        }

        // The tag must match the one searched for above, or the old dialog would not be found and
        // removed.
        new ColorPickerDialog(onColorSelectedListener).show(ft, "color_picker");
    }

    public interface OnColorSelectedListener
    {
        void onColorSelected(int color);
    }
}
