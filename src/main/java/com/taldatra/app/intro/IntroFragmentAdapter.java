/*
 * Supplies the fragments for IntroActivity's pager. The constructor copies four parallel resource
 * arrays (layouts, icons, headings, texts) into static fields, and getItem indexes them by page
 * position to build the intro screens. For those screens getItem also starts, once per position,
 * an asynchronous palette extraction from the page icon and stores the resulting colours in
 * Constant's shared arrays. getCount sets the number of pages from a resource flag and the
 * activity's mCreateAccountFragmentOn, and positions past the intro screens map to the trail
 * picker and the create-account page.
 */
package com.taldatra.app.intro;

import android.animation.ArgbEvaluator;
import android.app.Fragment;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v7.graphics.Palette;
import android.support.v7.graphics.Target;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;

/*
 *           This adapter exposes pages to IntroActivity. (Another Fragment Pager)
 *           It exposes one page for each intro screen that IntroFragment shows,
 *           as well as the trail picker (its own page) and the create-account page.
 * */
final class IntroFragmentAdapter extends FragmentPagerAdapter {
    /**
     * Static, so each new adapter overwrites what an earlier one loaded; entries are resource ids,
     * with -1 where an array item is not a resource.
     */
    private static int[] INTRO_LAYOUTS = null;
    private static int[] INTRO_ICONS = null;
    private static CharSequence[] INTRO_HEADINGS = null;
    private static CharSequence[] INTRO_TEXTS = null;
    IntroActivity mIntroActivity = null;

    IntroFragmentAdapter(IntroActivity intro) {
        super(intro.getFragmentManager());
        mIntroActivity = intro;
        // The four arrays are read as parallel lists, so one index must describe the same screen
        // in every array, and getItem reads indexes 0 to 4 from each, so every array needs at
        // least five entries.
        TypedArray layouts = intro.getResources().obtainTypedArray(R.array.intro_layouts);
        INTRO_LAYOUTS = new int[layouts.length()];
        for (int i = 0; i < layouts.length(); i++) {
            INTRO_LAYOUTS[i] = layouts.getResourceId(i, -1);
        }
        TypedArray icons = intro.getResources().obtainTypedArray(R.array.intro_icons);
        INTRO_ICONS = new int[icons.length()];
        for (int i = 0; i < icons.length(); i++) {
            INTRO_ICONS[i] = icons.getResourceId(i, -1);
        }
        TypedArray headings = intro.getResources().obtainTypedArray(R.array.intro_headings);
        INTRO_HEADINGS = new CharSequence[headings.length()];
        for (int i = 0; i < headings.length(); i++) {
            INTRO_HEADINGS[i] = headings.getString(i);
        }
        TypedArray texts = intro.getResources().obtainTypedArray(R.array.intro_texts);
        INTRO_TEXTS = new CharSequence[texts.length()];
        for (int i = 0; i < texts.length(); i++) {
            INTRO_TEXTS[i] = texts.getString(i);
        }
        // Recycled only after every copy is made; the copied ids and strings are plain values that
        // outlive the TypedArrays.
        layouts.recycle();
        icons.recycle();
        headings.recycle();
        texts.recycle();
    }

    @Override
    public Fragment getItem(final int position) {
        /*
        * The first five pages are intro screens, page 5 is the trail picker
        * and page 6 is the create-account page.
        * */
        if (position < 5) {
            final int icon = INTRO_ICONS[position];
            // A value other than -1 in either array is taken to mean this position's palette was
            // already generated, so later calls skip decoding the icon.
            final int vibrantColor = Constant.vibrantColors[position];
            final int mutedColor = Constant.mutedColors[position];
            if (vibrantColor != -1 || mutedColor != -1) {
                // color palettes are already generated.
            } else {
                Bitmap iconBitmap = BitmapFactory.decodeResource(MyApplication.getInstance().getResources(), icon);
                if (iconBitmap != null) {
                    // Generation runs in the background, so the fragment below is returned before
                    // these colours exist; the callback fills the shared arrays later for whoever
                    // reads them.
                    Palette.from(iconBitmap)
                            .generate(new Palette.PaletteAsyncListener() {
                                public void onGenerated(Palette palette) {
                                    int mutedColor = palette.getColorForTarget(Target.LIGHT_MUTED, Color.WHITE);
                                    // Pulls the light-muted swatch 70% of the way toward white to
                                    // give a pale tint; when that swatch is missing, the white
                                    // fallback stays white.
                                    mutedColor = (Integer) new ArgbEvaluator().evaluate(0.7f, mutedColor, Color.rgb(255, 255, 255));
                                    Constant.vibrantColors[position] = palette.getColorForTarget(Target.VIBRANT, Color.WHITE);
                                    Constant.mutedColors[position] = mutedColor;
                                }
                            });
                }
            }
            return IntroFragment.newInstance(INTRO_LAYOUTS[position], INTRO_ICONS[position], INTRO_HEADINGS[position], INTRO_TEXTS[position]);
        } else if (position == 5) {
            return IntroFragmentTrailPicker.newInstance();
        } else if (position == 6) {
            return new CreateAccountFragment();
        } else {
            return null;
        }
    }


    @Override
    public int getCount() {

        // With the flag set, the trail picker adds a sixth page (count 6); turning on the
        // create-account page raises the count to 7 in both branches.
        if (this.mIntroActivity.getResources().getBoolean(R.bool.intro_show_selectable_maps)) {
            if (this.mIntroActivity.mCreateAccountFragmentOn) {
                return 7;
            } else {
                return 6;
            }
        } else {
            if (this.mIntroActivity.mCreateAccountFragmentOn) {
                return 7;
            } else {
                return 5;
            }
        }
    }


}
