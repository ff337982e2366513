/*
 * Lets each NavDrawerItem report its view type and build its own row. It redraws the whole list
 * when the own id, the picture or the last location time changes in preferences, or when a
 * minutely timer event arrives over EventBus.
 */
package com.taldatra.app.adapters.navdrawer;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.taldatra.app.util.Events.EventMinutelyTimer;
import com.taldatra.app.util.SP;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;

public class NavDrawerListAdapter extends ArrayAdapter<NavDrawerItem> {

    private SharedPreferences.OnSharedPreferenceChangeListener mSPListener;
    private LayoutInflater mInflater;

    public static final class RowType {
        protected RowType() {}
        public static final int LIST_ITEM   = 1;
        public static final int HEADER_ITEM = 2;

        public static int[] values() {
            return new int[]{LIST_ITEM, HEADER_ITEM};
        }
    }

    /**
     * Two types, so item types must be 0 or 1; items subtract 1 from these constants.
     */
    @Override public int getViewTypeCount() {
        return RowType.values().length;
    }

    @Override public int getItemViewType(int position) {
        return getItem(position).getViewType();
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        NavDrawerItem m = getItem(position);
        // Passes convertView straight through; ListView only recycles views of the same type, so
        // an item gets back its own layout or null.
        return m.getView(mInflater, convertView);
    }

    public NavDrawerListAdapter(Context context, List<NavDrawerItem> navDrawerItems){
        // Resource id 0 is never used for inflating, since getView is overridden.
        super(context, 0, navDrawerItems);

        mInflater = LayoutInflater.from(context);

        mSPListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override public final void onSharedPreferenceChanged(SharedPreferences sp, String key) {
                if (key.equals("id")) {
                    NavDrawerListAdapter.this.notifyDataSetChanged();
                }
                if (key.equals("image")) {
                    NavDrawerListAdapter.this.notifyDataSetChanged();
                }
                if (key.equals("LAST_ME_LOCATION_TIME")) {
                    NavDrawerListAdapter.this.notifyDataSetChanged();
                }
            }
        };
        SP.getDef().registerOnSharedPreferenceChangeListener(mSPListener);

        try {
            // EventBus throws EventBusException, for example when the object is already
            // registered; it is ignored here.
            EventBus.getDefault().register(this);
        } catch (EventBusException ebe) {}
    }

    @Subscribe(sticky = false)
    public void onEvent(EventMinutelyTimer ev) {
        this.notifyDataSetChanged();
    }
}
