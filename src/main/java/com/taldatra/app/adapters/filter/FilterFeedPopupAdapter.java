/*
 * Builds the seven rows of a popup that switches individual feed event types on or off, each row
 * bound to one boolean in the default SP preferences. getView maps a row position to a title
 * string, an icon and a preference key, shows the stored value, writes each toggle back and then
 * asks the activity to rebuild its options menu. Tapping anywhere on a row flips its checkbox,
 * which runs that same listener. The trash icon from the shared row layout stays hidden in every
 * row.
 */
package com.taldatra.app.adapters.filter;

import com.taldatra.app.R;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.SP;

public final class FilterFeedPopupAdapter  extends BaseAdapter implements ListAdapter {

    private final MainActivity mActivityContext;

    public FilterFeedPopupAdapter(final MainActivity activityContext) {
        mActivityContext = activityContext;
    }

    @Override
    public int getCount() {
        // Fixed at 7 to match the branches for positions 0 to 6 in getView; adding a feed type
        // needs both a higher count and a new branch, otherwise getView throws for that position.
        return 7;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row keeps the listeners and state of whatever position it showed before, so
        // every property below is set again on each call.
        if (convertView == null)
            convertView = mActivityContext.getLayoutInflater().inflate(R.layout.filter_popup_item, parent, false);

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final TextView text = (TextView)convertView.findViewById(R.id.text);
        final ImageView trash = (ImageView) convertView.findViewById(com.taldatra.app.R.id.trash_imageview);
        final CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);

        final String title;
        final int iconresource;
        final String sp; // shared preferences key


        if (position == 0) {
            title = mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_newuser);
            iconresource = R.drawable.ic_feed_user_new;
            sp = "FEED_FILTER_NEWUSER";
        }
        else if (position == 1) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_updateuser);
            iconresource = R.drawable.ic_feed_user_update;
            sp = "FEED_FILTER_UPDATEUSER";
        }
        else if (position == 2) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_newpoint_newtown);
            iconresource = R.drawable.ic_feed_new;
            sp = "FEED_FILTER_NEWPOINT_NEWTOWN";
        }
        else if (position == 3) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_updatepoint_updatetown);
            iconresource = R.drawable.ic_feed_update;
            sp = "FEED_FILTER_UPDATEPOINT_UPDATETOWN";
        }
        else if (position == 4) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_commentpoint);
            iconresource = R.drawable.ic_feed_report;
            sp = "FEED_FILTER_COMMENTPOINT_COMMENTTOWN";
        }
        else if (position == 5) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_photopoint);
            iconresource = R.drawable.ic_feed_photo;
            sp = "FEED_FILTER_PHOTOPOINT_PHOTOTOWN";
        }
        else if (position == 6) {
            title =  mActivityContext.getResources().getString(com.taldatra.app.R.string.filter_crumb);
            iconresource = R.drawable.ic_feed_crumb;
            sp = "FEED_FILTER_CRUMB";
        }
        else
            throw new IllegalStateException("");


        // The old listener is detached before setChecked; otherwise the programmatic check on a
        // recycled row would fire the previous row's listener and write this row's value under the
        // other row's key.
        checkbox.setOnCheckedChangeListener(null);
        // Keys that were never written default to true, so every feed type counts as shown until
        // the user unchecks it.
        checkbox.setChecked(SP.getDef().getBoolean(sp, true));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // apply writes asynchronously; the activity is then asked to rebuild its options
                // menu.
                SP.getDef().edit().putBoolean(sp, isChecked).apply();
                mActivityContext.supportInvalidateOptionsMenu();
            }
        });

        icon.setImageResource(iconresource);
        text.setText(title);
        trash.setVisibility(View.GONE);

        checkbox.setVisibility(View.VISIBLE);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Flipping the checkbox fires the checked-change listener above, so a tap on the
                // row is saved exactly like a tap on the checkbox.
                checkbox.setChecked(!checkbox.isChecked());
            }
        });

        return convertView;
    }

}
