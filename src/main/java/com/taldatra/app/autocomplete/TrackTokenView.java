/*
 * A token view that differs from its parent only in the layout it returns for editing; its three
 * constructors pass straight through to the parent's.
 */
package com.taldatra.app.autocomplete;

import android.content.Context;
import android.util.AttributeSet;
import com.taldatra.app.R;

public class TrackTokenView extends ItemTokenView {

	public TrackTokenView(Context context) {
		super(context);
	}

	public TrackTokenView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TrackTokenView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public int getEditLayoutRes() {
		return R.layout.token_track_edit;
	}
}
