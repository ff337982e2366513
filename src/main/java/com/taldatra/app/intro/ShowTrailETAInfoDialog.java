/*
 * Shows one trail Selector in a dialog. The static showDialog entry point stores the activity and
 * selector, removes any dialog already shown under the same fragment tag, and passes the selector
 * to a new fragment as a serializable argument. onCreateDialog reads it back and fills the title
 * with its long name. When an eta tag is present, it also shows a message containing that value.
 * Once the dialog is shown, the image is resized to keep the bitmap's aspect ratio at its laid-out
 * width.
 */
package com.taldatra.app.intro;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import com.taldatra.app.R;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Selector;

/**
 * Dialog that shows a trail's name and, if its "eta" tag is set,
 * when the trail is expected to become available.
 */
public final class ShowTrailETAInfoDialog extends DialogFragment {

    /**
     * Static, so every instance shares this one activity reference; only showDialog writes it.
     */
    private static Activity mActivity = null;
    /**
     * Also static: showDialog writes it, and each onCreateDialog overwrites it from its own
     * arguments, so the most recently created dialog decides its value.
     */
    private static Selector mSelector = null;

    public ShowTrailETAInfoDialog() {
        // Keeps this fragment instance across activity recreation instead of building a new one.
        setRetainInstance(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments must hold a Selector under "selector", as showDialog stores it; otherwise
        // mSelector is null and reading longname below throws.
        mSelector = (Selector) getArguments().getSerializable("selector");
        View topLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_trail_eta_info, null);
        ((TextView) topLayout.findViewById(R.id.trail_eta_title)).setText(mSelector.longname);
        TextView textView = (TextView) topLayout.findViewById(R.id.text);
        Optional<String> etaOptional = TagUtils.getStringByKey(mSelector.tags, "eta");
        // Without an eta tag, the text view keeps whatever text the layout defines.
        if (etaOptional.isPresent()) {
            textView.setText("We are working hard to bring this trail to you. Please check back in " + etaOptional.get() + " !");
        }

        // The themed wrapper applies TrailEtaDialogTheme to the built dialog, and cancelable lets
        // the back button close it.
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(topLayout.getContext(), R.style.TrailEtaDialogTheme)).setView(topLayout).setCancelable(true).create();
        ((Button) topLayout.findViewById(com.taldatra.app.R.id.button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout's own button closes the dialog directly.
                dialog.dismiss();
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        dismiss();
                    }
                });
            }
        });
        // Touches outside the window cancel it as well.
        dialog.setCanceledOnTouchOutside(true);

        // Opaque black window background
        ColorDrawable colorDrawable = new ColorDrawable(Color.BLACK);
        // An alpha of 255 makes the black background fully opaque.
        colorDrawable.setAlpha(255);

        dialog.getWindow().setBackgroundDrawable(colorDrawable);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // This runs after the dialog is shown because the image view has a measured width
                // only once it is laid out.
                View viewWrapper = dialog.findViewById(R.id.trail_eta_image_wrapper);
                ImageView imageView = (ImageView) dialog.findViewById(R.id.trail_image);
                Bitmap bitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), R.drawable.trail_eta_coming_soon);
                float imageWidthInPX = (float) imageView.getWidth();
                // The height scales the bitmap's aspect ratio to the laid-out width. For a
                // 600px-wide view and a 400x200 bitmap, the height is round(600*200/400) = 300.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Math.round(imageWidthInPX), Math.round(imageWidthInPX * (float) bitmap.getHeight() / (float) bitmap.getWidth()));
                imageView.setLayoutParams(params);
                // The same params object sizes the wrapper to match the image exactly.
                viewWrapper.setLayoutParams(params);
            }
        });

        // These attributes are the window's own object, so the edits below change it in place.
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();

        wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        wmlp.gravity = Gravity.CENTER;

        return dialog;
    }

    public static void showDialog(final Activity activity, Selector selector) {
        mActivity = activity;
        mSelector = selector;
        FragmentManager fm = mActivity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Removing an earlier dialog with this tag in the same transaction keeps at most one on
        // screen.
        Fragment prev = fm.findFragmentByTag("show_trail_eta_info_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ShowTrailETAInfoDialog fragment = new ShowTrailETAInfoDialog();
        Bundle args = new Bundle();
        // Passing the selector through arguments lets onCreateDialog read it back even after the
        // fragment is recreated.
        args.putSerializable("selector", selector);
        fragment.setArguments(args);
        // The style is set before show so the dialog has no title bar and uses the fragment theme.
        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TrailEtaDialogFragmentTheme);
        // show adds the fragment under the tag and commits the transaction, including the removal
        // above.
        fragment.show(ft, "show_trail_eta_info_dialog");
    }

}
