/*
 * Supplies SpinnerTypeTag options to a Spinner and shows each option's name both in the closed
 * spinner and in its drop-down list. The options are copied once from the constructor's array into
 * the adapter's own list, and nothing here changes that list afterwards. The count and order
 * therefore stay fixed for the adapter's life. Drop-down rows consult the spinner's current
 * selection to shade the chosen option.
 */
package com.taldatra.app.widgets.preset;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.taldatra.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for spinner for showing resource.
 * 
 */
public final class PresetValueSpinnerAdapter extends BaseAdapter implements
        SpinnerAdapter {

    private Context mContext;
    private Spinner mSpinner;
    private List<SpinnerTypeTag> mSpinnerTypeTags;
    private LayoutInflater mInflat;

    /**
     * The spinner is held only so getDropDownView can ask which position is selected. The array
     * must not be null because the loop iterates it, and an empty array gives a spinner with no
     * options.
     */
    public PresetValueSpinnerAdapter(Context ctx, Spinner spinner,
            SpinnerTypeTag[] spinnerTypeTagsAll) {
        mContext = ctx;
        mInflat = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mSpinner = spinner;

        mSpinnerTypeTags = new ArrayList<SpinnerTypeTag>();

        // Because the tags are copied one by one, later writes to the caller's array do not reach
        // this adapter.
        for (SpinnerTypeTag spinnerTypeTag : spinnerTypeTagsAll) {
            mSpinnerTypeTags.add(spinnerTypeTag);
        }

    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        return mSpinnerTypeTags.size();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int pos) {
        return mSpinnerTypeTags.get(pos);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = mInflat.inflate(R.layout.preset_value_spinner_item,
                    parent, false);
        }

        // The closed-spinner layout must supply the platform id android.R.id.text1, whereas the
        // drop-down layout below is searched for the app's own R.id.text1.
        TextView textv
                = (TextView) convertView.findViewById(android.R.id.text1);
 
        textv.setText(mSpinnerTypeTags.get(position).mName);

        return convertView;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View,
     * android.view.ViewGroup)
     */
    @Override
    public View getDropDownView(int position, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflat.inflate(R.layout.preset_value_spinner_dropdown_item, parent,
                    false);
        }

        int selectedItemPosition = mSpinner.getSelectedItemPosition();

        // Recycled rows keep whatever background they last had, so both branches set it: gray for
        // the selected position and none for every other.
        if (position == selectedItemPosition)
        {
            convertView.setBackgroundColor(Color.LTGRAY);
        }
        else
        {
            convertView.setBackground(null);
        }

        TextView textv = (TextView) convertView.findViewById(R.id.text1);
        textv.setText(mSpinnerTypeTags.get(position).mName);

        return convertView;
    }

}
