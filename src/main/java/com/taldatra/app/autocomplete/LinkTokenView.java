/*
 * A token view that edits through the link layout and, after the parent class replaces its text,
 * makes the attached item picker dialog run its select action, so choosing a suggestion goes
 * straight on to selection.
 */
package com.taldatra.app.autocomplete;

import android.content.Context;
import android.util.AttributeSet;

import com.taldatra.app.R;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;

public class LinkTokenView extends ItemTokenView {

	private ItemPickerDialog mDialog = null;
	
	public LinkTokenView(Context context) {
		super(context);
	}

	public LinkTokenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LinkTokenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setDialog(ItemPickerDialog dialog){
		mDialog = dialog;
	}

	@Override
	public int getEditLayoutRes() {
		return R.layout.token_link_edit;
	}

	@Override
	protected void replaceText(CharSequence text) {
		super.replaceText(text);
		// This runs after the parent's replacement, so setDialog must have been given a non-null
		// dialog before any text is replaced.
		mDialog.clickSelect();
	}	
}
