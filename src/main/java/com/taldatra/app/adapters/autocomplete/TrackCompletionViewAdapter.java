/*
 * Item dropdown adapter with icons turned off, so any image view in its track-name dropdown layout
 * is set to GONE; that layout also goes to the base class as its resource.
 */
package com.taldatra.app.adapters.autocomplete;

import android.app.Activity;

import com.taldatra.app.R;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.ItemTokenView;

import java.util.List;

public final class TrackCompletionViewAdapter extends ItemCompletionViewAdapter {

    @Override
    public final boolean showIcon() {
        return false;
    }

    @Override
    public final int getDropdownLayoutRes() {
        return R.layout.custom_track_name_dropdown;
    }

    public TrackCompletionViewAdapter(Activity c, List<Item> tracks, ItemTokenView completionView) {
        super(c, R.layout.custom_track_name_dropdown, tracks, completionView);
    }

}
