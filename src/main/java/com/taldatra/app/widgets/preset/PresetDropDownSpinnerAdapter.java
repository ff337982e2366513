/*
 * Supplies PreSetTag entries to an AppCompatSpinner. The closed spinner shows only the tag's icon,
 * and each drop-down row shows the tag's icon and name. The list given to the constructor is kept
 * as is, not copied, and setPreSetTagsToOffer replaces its contents in place before telling the
 * spinner to redraw. Drop-down rows read the spinner's current selection so the chosen entry can
 * be shaded.
 */
package com.taldatra.app.widgets.preset;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatSpinner;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.util.PreSetTag;

import java.util.List;

/**
 * Adapter for spinner for showing resource.
 *
 */
public final class PresetDropDownSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	        
	private Context mContext;
	private List<PreSetTag> mPreSetTags;
	private LayoutInflater mInflat;
	private AppCompatSpinner mSpinner;

	/**
	 * Clears and refills the same list object held since construction, so the list the caller
	 * passed to the constructor changes too. notifyDataSetChanged must follow so that getCount and
	 * the rows are read again.
	 */
	public void setPreSetTagsToOffer(List<PreSetTag> preSetTagsToOffer) {
		mPreSetTags.clear();
		mPreSetTags.addAll(preSetTagsToOffer);
		notifyDataSetChanged();
	}

	public PresetDropDownSpinnerAdapter(Context ctx, AppCompatSpinner spinner, List<PreSetTag> preSetTags) {
		mContext = ctx;
		mInflat = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSpinner = spinner;
		mPreSetTags = preSetTags;

	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return mPreSetTags.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public PreSetTag getItem(int pos) {
		return mPreSetTags.get(pos);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		// Ids are just positions, so after the list is replaced an id no longer refers to the same
		// tag.
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflat.inflate(R.layout.preset_spinner_item, parent, false);
		}

		ImageView icon = (ImageView) convertView
				.findViewById(R.id.spinner_icon);
		icon.setImageResource(mPreSetTags.get(position).mIcon);
		
		return convertView;
	}

	/* (non-Javadoc)
	 * @see android.widget.SpinnerAdapter#getDropDownView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflat.inflate(R.layout.preset_spinner_dropdown_item, parent, false);
		}
		
		int selectedItemPosition = mSpinner.getSelectedItemPosition();

		// Rows are recycled, so both branches set the background. Clearing it in the else branch
		// stops a row that was shaded for the selected entry from staying gray at another
		// position.
		if (position == selectedItemPosition)
		{
			convertView.setBackgroundColor(Color.LTGRAY);
		}
		else
		{
			convertView.setBackground(null);
		}

		TextView textv = (TextView) convertView.findViewById(R.id.text1);
		textv.setText(mPreSetTags.get(position).mName);

		ImageView icon = (ImageView) convertView.findViewById(R.id.spinner_icon);
		

		icon.setImageResource(mPreSetTags.get(position).mIcon);
		

		return convertView;
	}
	
}
