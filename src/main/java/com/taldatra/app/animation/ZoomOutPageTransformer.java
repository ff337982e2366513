/*
 * A ViewPager calls this for each page: position 0 is the centred page and -1 or 1 is a neighbour
 * one page away.
 */
package com.taldatra.app.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they scroll away from the centre.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        // Pages more than one page away are hidden.
        if (position < -1 || position > 1) {
            page.setAlpha(0f);
            return;
        }
        // The scale shrinks with distance down to MIN_SCALE: position 0.1 gives 0.9, and 0.15 or
        // more gives 0.85.
        float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float horzMargin = page.getWidth() * (1 - scale) / 2;
        float vertMargin = page.getHeight() * (1 - scale) / 2;
        page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
        page.setScaleX(scale);
        page.setScaleY(scale);
        // Maps a scale of 0.85 to 1 onto an alpha of 0.5 to 1; a scale of 0.9 gives about 0.67.
        page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
    }
}
