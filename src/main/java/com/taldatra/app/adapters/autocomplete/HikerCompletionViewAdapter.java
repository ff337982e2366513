/*
 * Item dropdown adapter with icons turned on; its rows come from the user-name dropdown layout,
 * which is also passed to the base class as its resource.
 */
package com.taldatra.app.adapters.autocomplete;

import android.app.Activity;

import com.taldatra.app.R;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.ItemTokenView;

import java.util.List;

public final class HikerCompletionViewAdapter extends ItemCompletionViewAdapter {

    @Override
    public final boolean showIcon() {
        return true;
    }

    @Override
    public final int getDropdownLayoutRes() {
        return R.layout.custom_user_name_dropdown;
    }

    public HikerCompletionViewAdapter(Activity c, List<Item> hikers, ItemTokenView completionView) {
        super(c, R.layout.custom_user_name_dropdown, hikers, completionView);
    }

}
