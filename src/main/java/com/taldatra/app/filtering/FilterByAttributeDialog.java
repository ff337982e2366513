/*
 * Shows every known attribute as a checkbox in an AlertDialog, pre-checked from the stored filter
 * at mFilterPos when an existing filter is edited. On OK, the checked rows become a list of
 * positive attribute hash codes. save then adds, replaces or removes the filter in the
 * CustomAttributeFilters read from SP, commits them, and refreshes the filter list adapter and the
 * activity's options menu. Cancel stores nothing.
 */
package com.taldatra.app.filtering;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Pair;

import com.taldatra.app.activity.CustomAttributeFilter;
import com.taldatra.app.activity.CustomAttributeFilters;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.filter.FilterListPopupAdapter;
import com.taldatra.app.autocomplete.Attribute;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the attributes of a custom filter: points having any of them stay shown while the filter is
 * on. Saving stores the filters (SP CUSTOM_ATTRIBUTE_FILTERS), which the map, profile and list
 * listen to; a new filter is switched on, an edited one keeps its switch.
 */
public final class FilterByAttributeDialog extends DialogFragment {

    /**
     * The host activity, used to build the dialog and to refresh its options menu after a save.
     */
    private final MainActivity mActivity;
    /**
     * Index of the edited filter in the stored list; it is read only when mIsNewFilter is false.
     */
    private final int mFilterPos;
    private final boolean mIsNewFilter;
    private final FilterListPopupAdapter mAdapter;

    public FilterByAttributeDialog(final MainActivity activity, final int filterPos, final boolean isNewFilter,
                                   final FilterListPopupAdapter adapter) {
        super();
        mActivity = activity;
        mFilterPos = filterPos;
        mIsNewFilter = isNewFilter;
        mAdapter = adapter;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        // getInstance is called before the static attribute list is read, and its result is not
        // kept.
        Attributes.getInstance();
        final List<Pair<Attribute, Boolean>> attributes = Attributes.getAttributeList();
        // A new filter starts with nothing checked.
        final List<Integer> filtered = mIsNewFilter ? new ArrayList<Integer>()
                : SP.getDef().getCustomAttributeFilters().get(mFilterPos).first.mList;

        final String[] names = new String[attributes.size()];
        final boolean[] checked = new boolean[attributes.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = attributes.get(i).first.mName;
            // A row is checked when its attribute's mHashCodePositive is in the stored list; names
            // and flags follow the attribute list's order.
            checked[i] = filtered.contains(attributes.get(i).first.mHashCodePositive);
        }

        return new AlertDialog.Builder(mActivity)
                .setTitle("Show points with any of")
                .setMultiChoiceItems(names, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                        // This is the array given to setMultiChoiceItems, so OK reads the ticks
                        // made while the dialog was open.
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Hashes are collected in the attribute list's order.
                        final List<Integer> hashes = new ArrayList<>();
                        for (int i = 0; i < checked.length; i++) {
                            if (checked[i]) {
                                hashes.add(attributes.get(i).first.mHashCodePositive);
                            }
                        }
                        save(hashes);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void save(final List<Integer> hashes) {
        final CustomAttributeFilters filters = SP.getDef().getCustomAttributeFilters();
        if (mIsNewFilter) {
            // A new filter with nothing ticked is not stored at all.
            if (hashes.isEmpty()) {
                return;
            }
            filters.mPairList.add(new Pair<>(new CustomAttributeFilter(hashes), true));
        } else if (hashes.isEmpty()) {
            // Unticking every attribute of an existing filter removes that filter.
            filters.remove(mFilterPos);
        } else {
            // Otherwise the filter at that position is replaced and keeps its on/off flag.
            filters.set(mFilterPos, new Pair<>(new CustomAttributeFilter(hashes), filters.get(mFilterPos).second));
        }
        // commit writes synchronously, before the adapter and options menu are refreshed, so both
        // read the new filters.
        SP.getDef().edit().putCustomAttributeFilters(filters).commit();
        mAdapter.notifyDataSetChanged();
        mActivity.supportInvalidateOptionsMenu();
    }
}
