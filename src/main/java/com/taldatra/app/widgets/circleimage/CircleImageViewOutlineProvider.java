/*
 * Gives a view a circular outline for the view system to use when drawing shadows or clipping. The
 * circle is the largest centred square inside the padding of the ImageView passed at construction,
 * grown by a 2 dp border on every side. The view argument to getOutline is ignored, and all sizes
 * come from that ImageView.
 */
package com.taldatra.app.widgets.circleimage;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

import com.taldatra.app.activity.MainActivity;

public final class CircleImageViewOutlineProvider extends ViewOutlineProvider {
    private ImageView mCiv;

    public CircleImageViewOutlineProvider(ImageView civ) {
        super();
        mCiv = civ;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        // 2 dp is turned into px with the app's density, and the int cast truncates: density 1.5
        // gives 3, and 2.625 gives 5.
        int thicknessBorderDp = (int) (2 * MainActivity.sDensity);
        int w_pxs_no_padding = mCiv.getWidth() - mCiv.getPaddingLeft() - mCiv.getPaddingRight();
        int h_pxs_no_padding = mCiv.getHeight() - mCiv.getPaddingTop() - mCiv.getPaddingBottom();
        int size_pxs_no_padding = Math.min(w_pxs_no_padding, h_pxs_no_padding);

        // Example: a 120x100 view with 10 px padding on every side and a 4 px border has 100x80 of
        // content, so size is 80. Then left = (100-80)/2 + 10 - 4 = 16, top = 0 + 10 - 4 = 6,
        // right = 16 + 88 = 104 and bottom = 6 + 88 = 94.
        int left = (int) ((w_pxs_no_padding - size_pxs_no_padding) / 2f) +
                mCiv.getPaddingLeft() - thicknessBorderDp;

        int top = (int) ((h_pxs_no_padding - size_pxs_no_padding) / 2f) +
                mCiv.getPaddingTop() - thicknessBorderDp;

        int right = left + size_pxs_no_padding +
                2*thicknessBorderDp;

        int bottom = top + size_pxs_no_padding +
                2*thicknessBorderDp;

        Rect rect = new Rect(left, top, right, bottom);
        // Width and height are equal, so a radius of half the width turns the rounded rect into a
        // circle.
        outline.setRoundRect(rect, rect.width() / 2);
    }
}
