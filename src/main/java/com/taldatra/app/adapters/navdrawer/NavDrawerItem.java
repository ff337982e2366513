/*
 * Row contract: each drawer entry reports its view type and builds its own row.
 */
package com.taldatra.app.adapters.navdrawer;

import android.view.LayoutInflater;
import android.view.View;

public interface NavDrawerItem {
    public int getViewType();
    public View getView(LayoutInflater inflater, View convertView);
}
