/*
 * Binds a region header row and keeps its expand arrow in step with the expansion state.
 * setExpanded sets the arrow's resting rotation directly, 180 degrees when expanded and 0 when
 * collapsed. onExpansionToggled then plays a 200 ms rotation on top of that resting angle, ending
 * at zero offset so the arrow settles there. Both steps are skipped below API 11, where the arrow
 * never turns.
 */
package com.taldatra.app.adapters.offlinemaps;

import android.annotation.SuppressLint;
import android.os.Build;
import com.taldatra.app.R;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ParentViewHolder;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

public final class MapRegionViewHolder extends ParentViewHolder implements AnimateViewHolder {
    final TextView mSubTitleTextView;
    final TextView mTitleTextView;
    final ImageView mPadlockImageView;
    private final ImageView mArrowExpandImageView;

    public MapRegionViewHolder(final View view) {
        super(view);
        this.mTitleTextView = (TextView) view.findViewById(com.taldatra.app.R.id.title);
        this.mSubTitleTextView = (TextView) view.findViewById(R.id.display_name);
        this.mPadlockImageView = (ImageView) view.findViewById(R.id.padlock);
        this.mArrowExpandImageView = (ImageView) view.findViewById(R.id.arrow_expand);
    }

    @SuppressLint("NewApi")
    @Override
    public final void setExpanded(boolean expanded) {
        super.setExpanded(expanded);
        // View.setRotation exists only from API 11, hence the @SuppressLint and this guard.
        if (Build.VERSION.SDK_INT >= 11) {
            if (expanded) {
                this.mArrowExpandImageView.setRotation(180.0f);
            } else {
                this.mArrowExpandImageView.setRotation(0.0f);
            }
        }
    }

    @Override
    public final void onExpansionToggled(boolean expanded) {
        super.onExpansionToggled(expanded);
        if (Build.VERSION.SDK_INT >= 11) {
            RotateAnimation rotateAnimation;
            if (expanded) {
                // Type 1 is Animation.RELATIVE_TO_SELF, so 0.5f on both axes pivots the arrow
                // about its own center.
                rotateAnimation = new RotateAnimation(180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            } else {
                rotateAnimation = new RotateAnimation(-180.0f, 0.0f, 1, 0.5f, 1, 0.5f);
            }
            rotateAnimation.setDuration(200L);
            // Keeps the final frame, at zero offset, after the animation ends.
            rotateAnimation.setFillAfter(true);
            this.mArrowExpandImageView.startAnimation(rotateAnimation);
        }
    }
}
