package com.taldatra.app.intro;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.fragments.BaseFragment;
import com.taldatra.app.fragments.IfBaseFragment;
import com.taldatra.app.fragments.LoginHandlingFragment;
import com.taldatra.app.fragments.LoginSuccessCallback;
import com.taldatra.app.fragments.handlers.LoginHandler;

import icepick.Icepick;

/**
 * Needs an IntroActivity host to pad for the soft buttons bar and to advance after login. Any
 * other host gets zero padding and no advance.
 */
public final class CreateAccountFragment extends BaseFragment implements IfBaseFragment, LoginHandlingFragment {
    private LoginHandler mLoginHandler;
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Restores Icepick-annotated fields before the view is built.
        Icepick.restoreInstanceState(this, savedInstanceState);
        setHasOptionsMenu(true);
        View view = inflater.inflate(layoutResourceId(), container, false);

        // Rotation is read once, when the view is created. Only the four standard rotations get
        // padding.
        int rotation = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        // In portrait mode, add layout padding at the bottom based on the soft buttons bar
        if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) {
            View vn = view.findViewById(R.id.create_account_content);
            if (vn != null) {
                vn.setPadding(0, 0, 0, getActivity() instanceof IntroActivity ? ((IntroActivity) getActivity()).getSoftButtonsBarHeight() : 0);
            }
        }
        // In landscape mode, add layout padding at the right based on the soft buttons bar
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            View vn = view.findViewById(R.id.viewSpacer);
            if (vn != null) {
                vn.setPadding(0, 0, getActivity() instanceof IntroActivity ? ((IntroActivity) getActivity()).getSoftButtonsBarHeight() : 0, 0);
            }
        }

        // Moves the intro on only when hosted by IntroActivity. The null check covers a callback
        // that arrives after the fragment is detached.
        mLoginHandler = new LoginHandler(this, new LoginSuccessCallback() {
            @Override
            public void loginSuccess() {
                if (getActivity() != null && getActivity() instanceof IntroActivity)
                    ((IntroActivity) getActivity()).moveNext(null);
            }
        });
        RelativeLayout sign_in_button_placeholder = (RelativeLayout) view.findViewById(R.id.sign_in_button_placeholder);
        RelativeLayout.LayoutParams sp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        sp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        mLoginHandler.mSignInButton.setLayoutParams(sp);
        mLoginHandler.mSignInButton.setStyle(1, 0);
        // Whatever the layout put in the placeholder is replaced by the handler's sign-in button,
        // centered horizontally.
        sign_in_button_placeholder.removeAllViews();
        sign_in_button_placeholder.addView(mLoginHandler.mSignInButton);
        ((TextView) view.findViewById(R.id.txtCreateAccount)).setText(getActivity().getResources().getString(R.string.create_account_title, getActivity().getResources().getString(R.string.app_name)));
        ((TextView) view.findViewById(R.id.txtExplanation)).setText(getActivity().getResources().getString(R.string.create_account_body, getActivity().getResources().getString(R.string.app_name)));
        return view;
    }
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Drops items added by the activity or other fragments, so only the no-search menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_no_search, menu);
    }
    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes sign-in results to the handler. This relies on onCreateView having already
        // created mLoginHandler.
        mLoginHandler.passOnActivityResult(requestCode, data);
    }
    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_createaccount;
    }
    @Override
    public final int layoutResourceId() {
        return R.layout.f_create_account;
    }
    @Override
    public final int fragmentLevel() {
        return 11;
    }
    @Override
    public final int fragmentNumber() {
        return 14;
    }
    @Override
    public final void onSuccess() {}
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }
}
