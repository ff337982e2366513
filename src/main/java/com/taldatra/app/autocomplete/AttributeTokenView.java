/*
 * Token autocomplete field whose tokens are Pair<Attribute,Boolean> values. Each token is drawn as
 * the attribute's large icon, with a strike overlay when the Boolean is false. A threshold of zero
 * and an enoughToFilter that always returns true let suggestions show with no typed text. A click
 * opens the dropdown and the keyboard, and the token add and remove callbacks do nothing.
 */
package com.taldatra.app.autocomplete;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.taldatra.app.R;
import com.taldatra.app.util.Keyboard;
import com.tokenautocomplete.TokenCompleteTextView;

import java.util.ArrayList;
import java.util.List;

public class AttributeTokenView extends TokenCompleteTextView implements View.OnClickListener, TokenCompleteTextView.TokenListener
{
	@Override
	protected final View getViewForObject(final Object object)
	{
		// Every token must be a Pair<Attribute,Boolean>; any other object fails this cast.
		final Pair<Attribute,Boolean> pair = ((Pair<Attribute,Boolean>)object);
		final Attribute attribute = pair.first;
		final boolean tagHasIt = pair.second;
		final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent is passed only for layout parameters; the view is not attached here.
		final View view = inflater.inflate(R.layout.token_limelight, (ViewGroup) getParent(), false);
		((ImageView)view.findViewById(R.id.img)).setImageResource(attribute.mIconResourceLarge);
		final ImageView overlaysNO = (ImageView)view.findViewById(R.id.img_strike);
		// A false flag marks the attribute as absent, so the strike icon covers the base icon.
		if (!tagHasIt) { overlaysNO.setVisibility(View.VISIBLE); }//show the strike overlay
		else overlaysNO.setVisibility(View.GONE);
		return view;
	}
	 
	@Override
	public int getThreshold() { return 0; }

	@Override
	protected Object defaultObject(final String completionText) { return null; }

	@Override
	public boolean enoughToFilter() { return true; }//the editextView has enough content to FILTER NOW (trigger the list now)

	public AttributeTokenView(final Context context, final AttributeSet attrs, final int defStyle) { super(context, attrs, defStyle); }
	public AttributeTokenView(final Context context, final AttributeSet attrs) {	super(context, attrs); }
	public AttributeTokenView(final Context context) { super(context); }
	
	@Override
	public final void onTokenAdded(final Object token) { }

	@Override
	public final void onTokenRemoved(final Object token) { }
	
	@Override
	public void onClick(final View v)
	{
		//We exploit this method to enable the on-click showdropdown()
		if (!isPopupShowing())
		{
			showDropDown();
			// Filtering with the current text at once fills the list that showDropDown just
			// opened.
			performFiltering(getText(), 0);
			Keyboard.open(this);
		}
	}

	/**
	 * Matches on Attribute.equals, which compares the k/v hash codes, so a pair with either flag
	 * value counts as present.
	 */
	@SuppressWarnings("unchecked")
	public final boolean containsRegardlessOfCheckmark(final Pair<Attribute, Boolean> pair1)
	{
		for (final Object pair2: getObjects())
		{
			if (((Pair<Attribute, Boolean>)pair2).first.equals(pair1.first))
				return true;
		}
		return false;
	}
	
	@SuppressWarnings("unchecked")
	public List<Pair<Attribute, Boolean>> getCurrentTokens()
	{
		// Returns a new list in token order; changing it does not change the field.
		final List<Pair<Attribute,Boolean>> ret = new ArrayList<Pair<Attribute,Boolean>>();
		for (final Object o: getObjects())
			ret.add((Pair<Attribute,Boolean>)o);
		
		return ret;
	}
}
