/*
 * Shows one page of the intro pager, built by newInstance from a layout resource, an icon and two
 * texts held in plain fields; onSaveInstanceState writes these, and both onCreateView and
 * onActivityCreated read them back after recreation. For fragment_intro it loads the icon with
 * Glide and fills both texts. For fragment_intro_drawer it shifts three spacers by bar heights
 * taken from the hosting IntroActivity, which it must be, and it may start a compass spin. As a
 * SpringListener, it turns the spring's value into the compass rotation.
 */
package com.taldatra.app.intro;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Choreographer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.rebound.BaseSpringSystem;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringListener;
import com.facebook.rebound.SpringSystem;
import com.taldatra.app.R;

import java.io.Serializable;

public final class IntroFragment extends Fragment implements SpringListener, Serializable {

    private int mLayout;
    private int mIcon;
    private CharSequence mText1;
    private CharSequence mText2;
    private ImageView mIconCompass;
    /**
     * Raw spring tension and friction; the damping ratio 3 / (2 × √40) ≈ 0.24 is below 1, so the
     * compass overshoots before settling.
     */
    private static double TENSION = 40;
    private static double DAMPER = 3;

    /**
     * Returns a new instance of this fragment showing the given layout,
     * icon and texts.
     */
    public static IntroFragment newInstance(int layout, int icon, CharSequence text1, CharSequence text2) {
        // The values go straight into fields; after recreation they return only through the keys
        // that onSaveInstanceState writes.
        IntroFragment fragment = new IntroFragment();
        fragment.mLayout = layout;
        fragment.mIcon = icon;
        fragment.mText1 = text1;
        fragment.mText2 = text2;
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        // A recreated instance lacks newInstance's values, so they are read from the Bundle before
        // the layout id is used to inflate.
        if(savedInstanceState != null) {
            mLayout = savedInstanceState.getInt("mLayout");
            mIcon = savedInstanceState.getInt("mIcon");
            mText1 = savedInstanceState.getCharSequence("mText1");
            mText2 = savedInstanceState.getCharSequence("mText2");
        }

        final View rootView = inflater.inflate(this.mLayout, null);
        final ImageView iconView = (ImageView) rootView.findViewById(R.id.iconView);
        final TextView textView1 = (TextView) rootView.findViewById(R.id.textView1);
        final TextView textView2 = (TextView) rootView.findViewById(R.id.textView2);

        if(mLayout == R.layout.fragment_intro) {
            // The placeholder shows until Glide has loaded the icon resource.
            Glide.with(container.getContext()).load(mIcon).placeholder(R.drawable.settings_20).into(iconView);
            textView1.setText(mText1);
            textView2.setText(mText2);
        }

        if(mLayout == R.layout.fragment_intro_drawer) {
            // Before API 21 only the status bar is offset: half its height goes below spacer1 and
            // is taken off the top margins of spacer2 and spacer3, which start at 17.5 dp and 79
            // dp. Example: density 2 and a 48 px status bar give spacer2 a top margin of 35 − 24 =
            // 11 px.
            if (Build.VERSION.SDK_INT < 21) {
                float density = getResources().getDisplayMetrics().density;

                View view = rootView.findViewById(R.id.spacer1);
                final RelativeLayout.LayoutParams view1Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view1Params.setMargins(0, 0, 0, ((IntroActivity) getActivity()).getStatusBarHeight() / 2);
                view.setLayoutParams(view1Params);

                view = rootView.findViewById(R.id.spacer2);
                final RelativeLayout.LayoutParams view2Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view2Params.setMargins(0, (int) (17.5 * density - ((IntroActivity) getActivity()).getStatusBarHeight() / 2), 0, 0);
                view.setLayoutParams(view2Params);

                view = rootView.findViewById(R.id.spacer3);
                final RelativeLayout.LayoutParams view3Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view3Params.setMargins(0, (int) (79f * density - ((IntroActivity) getActivity()).getStatusBarHeight() / 2), 0, 0);
                view.setLayoutParams(view3Params);
            } else {
                // From API 21 half the navigation bar height is also applied. Example: density 2,
                // a 48 px status bar and a 96 px navigation bar give spacer1 a bottom margin of 24
                // − 48 = −24 px, spacer2 35 − 24 + 48 = 59 px and spacer3 158 − 24 + 48 = 182 px.
                float density = getResources().getDisplayMetrics().density;
                int softButtonsBarHeight = ((IntroActivity) getActivity()).getSoftButtonsBarHeight();
                int statusBarHeight = ((IntroActivity) getActivity()).getStatusBarHeight();
                View view = rootView.findViewById(R.id.spacer1);
                final RelativeLayout.LayoutParams view1Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view1Params.setMargins(0, 0, 0, (statusBarHeight / 2) - softButtonsBarHeight / 2);
                view.setLayoutParams(view1Params);

                view = rootView.findViewById(R.id.spacer2);
                final RelativeLayout.LayoutParams view2Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view2Params.setMargins(0, (int) ((17.5 * density - (statusBarHeight / 2) + softButtonsBarHeight / 2)), 0, 0);
                view.setLayoutParams(view2Params);

                view = rootView.findViewById(R.id.spacer3);
                final RelativeLayout.LayoutParams view3Params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                view3Params.setMargins(0, (int) ((79f * density - (statusBarHeight / 2) + softButtonsBarHeight / 2)), 0, 0);
                view.setLayoutParams(view3Params);
            }
            // The spring moves toward 1.0, and onSpringUpdate maps that to a full turn of the
            // compass; the icon view spins on its own with the spinner animation.
            if (getResources().getBoolean(R.bool.intro_show_compass)) {
                int sdkVersion = Build.VERSION.SDK_INT;

                BaseSpringSystem lSS = SpringSystem.create();

                Spring mSpring = lSS.createSpring();
                SpringConfig mSpringConfig = new SpringConfig(TENSION, DAMPER);
                mSpring.setSpringConfig(mSpringConfig);
                mSpring.addListener(this);
                mSpring.setEndValue(1.0);

                mIconCompass = (ImageView) rootView.findViewById(R.id.iconCompass);
                final ImageView mIconSpoker = (ImageView) rootView.findViewById(R.id.iconView);
                Animation spokerSpin = AnimationUtils.loadAnimation(getActivity(), R.anim.spinner);
                mIconSpoker.startAnimation(spokerSpin);
            }
        }
        return rootView;
    }

    @Override
    public final void onSpringUpdate(Spring spring) {
        // mIconCompass is set only when the compass is enabled on the drawer layout, so updates
        // are ignored otherwise.
        if(spring == null || mIconCompass == null){
            return;
        }
        float val = (float) spring.getCurrentValue();
        // Example: a spring value of 0.25 gives 90 degrees, and an overshoot past 1.0 turns the
        // compass beyond 360 before it settles.
        float rot = 360.0f * val;
        mIconCompass.setRotation(rot);
    }

    @Override
    public final void onSpringAtRest(Spring spring) {
    }

    @Override
    public final void onSpringActivate(Spring spring) {
    }

    @Override
    public final void onSpringEndStateChange(Spring spring) {
    }

    @Override
    public final void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores the four fields under the keys that onCreateView and onActivityCreated read back.
        savedInstanceState.putInt("mLayout", mLayout);
        savedInstanceState.putInt("mIcon", mIcon);
        savedInstanceState.putCharSequence("mText1", mText1);
        savedInstanceState.putCharSequence("mText2", mText2);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        // Reads the same keys again; onCreateView has already run by this point, so this only sets
        // the fields once more.
        if(savedInstanceState != null) {
            this.mLayout = savedInstanceState.getInt("mLayout");
            this.mIcon = savedInstanceState.getInt("mIcon");
            this.mText1 = savedInstanceState.getCharSequence("mText1");
            this.mText2 = savedInstanceState.getCharSequence("mText2");
        }
        super.onActivityCreated(savedInstanceState);
    }

}
