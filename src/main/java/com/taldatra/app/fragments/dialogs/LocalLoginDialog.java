/*
 * Hosts a login handler's sign-in button inside an AlertDialog that shows a rationale message and
 * a Not Now button, and dismisses itself when onSuccess is called. The LoginHandler is created
 * once in the private constructor. Because the instance is retained, the same handler and its
 * button survive activity recreation, and onCreateDialog moves that button into a new layout each
 * time. Activity results that reach this fragment are forwarded to the handler.
 */
package com.taldatra.app.fragments.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.taldatra.app.fragments.LoginHandlingFragment;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.handlers.LoginHandler;

public final class LocalLoginDialog extends DialogFragment implements LoginHandlingFragment
{
    private CharSequence mRationale;
    private LoginHandler mLoginHandler;

    private LocalLoginDialog(@NonNull final CharSequence rationale, @Nullable final LoginSuccessCallback loginSuccessCallback)
    {
        super();
        mRationale = rationale;

        // The handler receives this fragment and the optional callback. The button placed in the
        // dialog below belongs to the handler.
        mLoginHandler = new LoginHandler(this, loginSuccessCallback);

        setRetainInstance(true);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        RelativeLayout rl = new RelativeLayout(getActivity());

        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        float scale = getResources().getDisplayMetrics().density;

        // Converts a 20 dp top margin to pixels. At density 2.0 this gives 40 px.
        sp.setMargins(0, (int) (20 * scale), 0, 0);

        mLoginHandler.mSignInButton.setLayoutParams(sp);

        // The same button is reused each time the dialog is created, so it is detached from its
        // old parent first. Adding a view that still has a parent throws IllegalStateException.
        if (mLoginHandler.mSignInButton.getParent() != null)
        {
            ((ViewGroup) mLoginHandler.mSignInButton.getParent()).removeView(mLoginHandler.mSignInButton);
        }

        rl.addView(mLoginHandler.mSignInButton);

        return new AlertDialog.Builder(getActivity())
                .setView(rl)
                .setMessage(mRationale)
                .setCancelable(true)
                .setNegativeButton("Not Now", new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int id)
                    {
                        // cancel() goes through the dialog's cancel path, the same as a back
                        // press.
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public final void onSuccess()
    {
        // Without a fragment manager the fragment is no longer attached, and dismiss would throw.
        if (getFragmentManager() != null)
        {
            dismiss();
        }
    }

    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only requestCode and data are passed on; resultCode is not.
        mLoginHandler.passOnActivityResult(requestCode, data);
    }

    public static void showLoginDialog(@NonNull final Activity activity, @NonNull final CharSequence rationale, @Nullable final LoginSuccessCallback loginSuccessCallback)
    {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("dialog_login");
        if (prev != null)
        {
            ft.remove(prev);
        }

        LocalLoginDialog compassInfoDialog = new LocalLoginDialog(rationale, loginSuccessCallback);
        compassInfoDialog.show(ft, "dialog_login");
    }
}
