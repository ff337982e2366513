/*
 * Feeds a filter popup whose rows are, in order, one on/off checkbox per offer type given to the
 * constructor, then the user's saved custom attribute filters, then, while fewer than five are
 * saved, a row that opens the dialog for a new one. Offer-type switches are single booleans in the
 * default SP preferences; custom filters are a list of (filter, enabled) pairs that is read from
 * SP and written back whole on each change. getCount and getView both read SP on every call, so
 * they agree on the stored list. Each change asks the activity to rebuild its options menu, and
 * deletion also redraws the list through notifyDataSetChanged.
 */
package com.taldatra.app.adapters.filter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Typeface;
import com.taldatra.app.R;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.taldatra.app.activity.CustomAttributeFilter;
import com.taldatra.app.activity.CustomAttributeFilters;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.filtering.FilterByAttributeDialog;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.SP;

import java.util.List;

public final class FilterListPopupAdapter extends BaseAdapter implements ListAdapter {

    private final MainActivity mActivityContext;
    private final List<FilterableOfferTypeEnum> mOfferTypes;
    /**
     * Set to true by the only constructor, so the custom filter rows and the add row are always
     * counted.
     */
    private final boolean mShowFilterByTagOption;

    /**
     * Cap on saved custom filters: once the stored list holds five or more, the add row is left
     * out.
     */
    private static final int N_MAX_CUSTOM_FILTERS = 5;

    public FilterListPopupAdapter (final MainActivity activityContext, final List<FilterableOfferTypeEnum> offerTypes) {
        mActivityContext = activityContext;
        mOfferTypes = offerTypes;

        mShowFilterByTagOption = true;
    }

    @Override
    public int getCount() {
        // Example: 3 offer types and 2 saved filters give 3 + 2 + 1 = 6 rows; with 5 saved filters
        // it is 3 + 5 = 8 rows and no add row.
        int ret = mOfferTypes.size();

        if (mShowFilterByTagOption) {
            final CustomAttributeFilters list = SP.getDef().getCustomAttributeFilters();

            ret += list.size();

            if (lastRowIsAddMore())
                ++ret; // special list entry "add new custom filter"
        }

        return ret;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads SP on each call, so getCount and getView see the same list right after a filter is
     * added or removed.
     */
    private static boolean lastRowIsAddMore() {
        return (SP.getDef().getCustomAttributeFilters().size() < N_MAX_CUSTOM_FILTERS);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null)
            convertView = mActivityContext.getLayoutInflater().inflate(R.layout.filter_popup_item, parent, false);

        final ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        final TextView text = (TextView)convertView.findViewById(R.id.text);
        final ImageView trash = (ImageView) convertView.findViewById(com.taldatra.app.R.id.trash_imageview);
        final CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);


        // offer type filters
        if (position < mOfferTypes.size()) {
            final String title;
            final int iconresource;
            final String spkey; // shared pref key for the offer type

            // Any enum value other than these five throws, so an offer-type list holding another
            // value fails when that row is drawn.
            if (mOfferTypes.get(position) == FilterableOfferTypeEnum.TOWNS) {
                title = "Towns";
                iconresource = R.drawable.ic_towns;
                spkey = "FILTER_TOWNS_ON_OFF";
            }
            else if (mOfferTypes.get(position) == FilterableOfferTypeEnum.POINTS) {
                title = "Points";
                iconresource = R.drawable.ic_filter_points;
                spkey = "FILTER_POINTS_ON_OFF";
            }
            else if (mOfferTypes.get(position) == FilterableOfferTypeEnum.USERS) {
                title = "Hikers";
                iconresource = R.drawable.ic_hikers;
                spkey = "FILTER_USERS_ON_OFF";
            }
            else if (mOfferTypes.get(position) == FilterableOfferTypeEnum.TRACKS) {
                title = "Tracks";
                iconresource = R.drawable.ic_tracks;
                spkey = "FILTER_TRACKS_ON_OFF";
            }
            else if (mOfferTypes.get(position) == FilterableOfferTypeEnum.AREAS) {
                title = "Areas";
                iconresource = R.drawable.ic_filter_areas;
                spkey = "FILTER_AREAS_ON_OFF";
            }
            else
                throw new IllegalStateException("");


            // The listener is cleared first so the programmatic setChecked on a recycled row
            // cannot fire a listener that wrote to another key or filter.
            checkbox.setOnCheckedChangeListener(null);
            // Keys that were never written default to true, so each offer type starts switched on.
            checkbox.setChecked(SP.getDef().getBoolean(spkey, true));
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    SP.getDef().edit().putBoolean(spkey, isChecked).apply();
                    mActivityContext.supportInvalidateOptionsMenu();
                }
            });
            icon.setImageResource(iconresource);
            text.setText(title);
            // A recycled view from a custom filter row may still carry the text listener that
            // opens the edit dialog; with it cleared and the text not clickable, taps on the text
            // reach the row and toggle the checkbox.
            text.setOnClickListener(null);
            text.setClickable(false);
            trash.setVisibility(View.GONE);

            checkbox.setVisibility(View.VISIBLE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
        }


        else if (lastRowIsAddMore()  &&  position == getCount() - 1) {   // add new row
            icon.setImageResource(R.drawable.ic_filter_add);
            text.setText("Add custom filter ...   ");
            text.setOnClickListener(null);
            text.setClickable(false);
            trash.setVisibility(View.GONE);

            // The listener is removed as well as the checkbox hidden, so a recycled checkbox
            // cannot still write to the filter it was bound to.
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The new filter's index is the current list size, the slot just past the last
                    // saved filter.
                    final int filterpos = SP.getDef().getCustomAttributeFilters().size();

                    final boolean isNewFilter = true;

                    final FragmentManager fm = mActivityContext.getFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    // Any dialog already shown under the same tag is removed in the same
                    // transaction, so only one is open.
                    final Fragment prev = fm.findFragmentByTag("dialog_filterbyattribute");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    // The back-stack entry lets the back key reverse the transaction and close the
                    // dialog.
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    final FilterByAttributeDialog dlf = new FilterByAttributeDialog(mActivityContext, filterpos, isNewFilter, FilterListPopupAdapter.this);
                    try {
                        dlf.show(ft, "dialog_filterbyattribute"); // eat IllegalStateException
                    } catch (final IllegalStateException e) {}

                    // Runs right after show, whether or not show threw.
                    mActivityContext.supportInvalidateOptionsMenu();
                }
            });

        }


        else {// already stored custom filters
            // Example: with 3 offer types, position 4 gives filterpos 1, the second saved filter.
            final int filterpos = position - mOfferTypes.size();

            final CustomAttributeFilters filters = SP.getDef().getCustomAttributeFilters();
            // first is the filter definition; second is its enabled flag, used for the checkbox
            // below.
            final CustomAttributeFilter customfilter = filters.get(filterpos).first;

            Attributes.getInstance();
            final List<Pair<Attribute, Boolean>> attributelist = Attributes.getAttributeSetForHashList(customfilter.mList);

            final SpannableStringBuilder ssb = new SpannableStringBuilder();
            // Each attribute becomes a two-character "* " run whose asterisk is drawn as an
            // ImageSpan icon; the attribute's Boolean picks the normal or the struck-through small
            // icon.
            for (final Pair<Attribute,Boolean> abp : attributelist) {
                final ImageSpan imgspan = new ImageSpan(mActivityContext,
                        abp.second ?
                                abp.first.mIconResourceSmall:
                                    abp.first.mIconResourceSmallStrike
                        );
                ssb.append("* ");
                // The span covers length-2 to length-1, the asterisk just appended, leaving the
                // space as a gap; after two attributes the text is "* * " with icon spans at 0–1
                // and 2–3.
                ssb.setSpan(imgspan, ssb.length()-2, ssb.length()-1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            final int oldlen = ssb.length();
            final StyleSpan italicspan = new StyleSpan(Typeface.ITALIC);
            ssb.setSpan(italicspan, oldlen, ssb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            icon.setImageResource(R.drawable.ic_filter_custom);
            text.setText(ssb);
            // Tapping the text opens the same dialog with this filter's index and isNewFilter
            // false; because this listener takes taps on the text, only the rest of the row
            // toggles the checkbox.
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    final boolean isNewFilter = false;

                    final FragmentManager fm = mActivityContext.getFragmentManager();
                    final FragmentTransaction ft = fm.beginTransaction();
                    final Fragment prev = fm.findFragmentByTag("dialog_filterbyattribute");
                    if (prev != null) {
                        ft.remove(prev);
                    }
                    ft.addToBackStack(null);

                    // Create and show the dialog.
                    final FilterByAttributeDialog dlf = new FilterByAttributeDialog(mActivityContext, filterpos, isNewFilter, FilterListPopupAdapter.this);
                    try {
                        dlf.show(ft, "dialog_filterbyattribute"); // eat IllegalStateException
                    } catch (final IllegalStateException e) {}

                    mActivityContext.supportInvalidateOptionsMenu();
                }
            });
            trash.setVisibility(View.VISIBLE);
            trash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The list is reloaded from SP, index filterpos removed and the list saved
                    // with commit, which writes synchronously, before notifyDataSetChanged redraws
                    // from it; later filters move up one position, and the add row returns once
                    // fewer than five remain.
                    final CustomAttributeFilters list = SP.getDef().getCustomAttributeFilters();

                    list.remove(filterpos);

                    SP.getDef().edit().putCustomAttributeFilters(list).commit();
                    notifyDataSetChanged();

                    mActivityContext.supportInvalidateOptionsMenu();
                }
            });

            checkbox.setVisibility(View.VISIBLE);
            checkbox.setOnCheckedChangeListener(null);
            checkbox.setChecked(filters.get(filterpos).second);
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    final CustomAttributeFilters list = SP.getDef().getCustomAttributeFilters();

                    // android.util.Pair fields are final, so a new pair holding the same filter
                    // and the new flag replaces the old one before the whole list is saved.
                    list.set(filterpos, new Pair<CustomAttributeFilter, Boolean>(list.get(filterpos).first, isChecked));

                    SP.getDef().edit().putCustomAttributeFilters(list).commit();
                    mActivityContext.supportInvalidateOptionsMenu();
                }
            });
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Flipping the checkbox runs the listener above, so a tap on the row saves the
                    // enabled flag the same way.
                    checkbox.setChecked(!checkbox.isChecked());
                }
            });
        }


        return convertView;
    }

}
