package com.taldatra.app.adapters.detailviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/** A vertical list that does not scroll by itself: the page around it scrolls */
final class NonScrollingLinearLayoutManager extends LinearLayoutManager {

    NonScrollingLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
