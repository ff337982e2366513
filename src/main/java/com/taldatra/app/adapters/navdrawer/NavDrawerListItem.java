/*
 * Describes one regular drawer entry by title, icon and sizes. Each getView call resets every row
 * property, since a recycled row may have shown another entry.
 */
package com.taldatra.app.adapters.navdrawer;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;

public final class NavDrawerListItem implements NavDrawerItem {
    private float mRowHeightDp;
    private float mIconSizeDp;
    private float mTextSizeSp;
    private String mTitle;
    private int mIcon;
    private boolean mShowDividerBelow;

    public NavDrawerListItem(String title, int resIcon, float rowHeightDp, float iconSizeDp, float textSizeSp, boolean showDividerBelow){
        mTitle = title;
        mIcon = resIcon;
        mRowHeightDp = rowHeightDp;
        mIconSizeDp = iconSizeDp;
        mTextSizeSp = textSizeSp;
        mShowDividerBelow = showDividerBelow;
    }

    @Override
    public final int getViewType() {
        // LIST_ITEM is 1, so this is view type 0.
        return NavDrawerListAdapter.RowType.LIST_ITEM-1;
    }

    // Row view for a regular nav drawer entry
    @Override
    public final View getView(LayoutInflater mInflater, View vList) {
        if (vList == null)
            vList = mInflater.inflate(R.layout.nav_drawer_list_item, null);

        RelativeLayout nav_drawer_item = (RelativeLayout)vList.findViewById(R.id.nav_drawer_item_container);
        // Sizes are in dp, scaled by MainActivity.sDensity and truncated to int; e.g. 48 dp at
        // density 2.0 gives 96 px.
        nav_drawer_item.setMinimumHeight((int)(mRowHeightDp * MainActivity.sDensity));

        // setting the nav drawer list item icon
        ImageView imgIcon = (ImageView) vList.findViewById(R.id.icon);
        imgIcon.setImageResource(mIcon);
        // Replaces any layout params from the XML with a square of the icon size; -1 is
        // RelativeLayout.TRUE, enabling centering in the parent.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int)(mIconSizeDp*MainActivity.sDensity), (int)(mIconSizeDp*MainActivity.sDensity));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        imgIcon.setLayoutParams(lp);

        // setting the nav drawer list item title
        TextView txtTitle = (TextView) vList.findViewById(R.id.title);
        txtTitle.setText(mTitle);
        // The size is read as sp, so it follows the user's font scale.
        txtTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSizeSp);

        View divider = vList.findViewById(R.id.view_nav_drawer_item_divider);
        divider.setVisibility(mShowDividerBelow?View.VISIBLE:View.GONE);

        // Only the "Resup" entry shows the counter
        View ll_counter = vList.findViewById(R.id.ll_counter);
        // A case-sensitive prefix check on the title; the else branch is needed to hide a counter
        // left visible by a recycled row.
        if ( mTitle.startsWith("Resup") ) {
            ll_counter.setVisibility(View.VISIBLE);
        } else {
            ll_counter.setVisibility(View.GONE);
        }

        return vList;
    }
}
