/*
 * Keeps references to one child row's views so binding code does not search the hierarchy again;
 * the thumbnail, two text views and space-used label are found once by id.
 */
package com.taldatra.app.adapters.offlinemaps;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ChildViewHolder;
import com.taldatra.app.R;

public final class MapChildViewHolder extends ChildViewHolder {
    long mExistingThumbnailResourceId = 0L;
    CardView mCardView;
    ImageView mImageView;
    TextView mTextView1;
    TextView mTextView2;
    TextView mTextViewSpaceUsed;

    public MapChildViewHolder(final View view) {
        super(view);
        // The cast requires the child row layout's root to be a CardView; any other root makes
        // construction throw ClassCastException.
        this.mCardView = (CardView) view;
        this.mImageView = (ImageView) view.findViewById(R.id.thumbnail);
        this.mTextView1 = (TextView) view.findViewById(R.id.text1);
        this.mTextView2 = (TextView) view.findViewById(com.taldatra.app.R.id.text2);
        this.mTextViewSpaceUsed = (TextView) view.findViewById(R.id.space_used);
    }
}
