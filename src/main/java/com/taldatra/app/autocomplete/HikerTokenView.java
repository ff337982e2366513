/*
 * ItemTokenView variant whose only change is that each Item token is inflated from the hiker edit
 * layout, while filtering, clicks and touches are inherited.
 */
package com.taldatra.app.autocomplete;

import android.content.Context;
import android.util.AttributeSet;

import com.taldatra.app.R;

/**
 *  Token view that renders its tokens with the hiker edit layout.
 */
public class HikerTokenView extends ItemTokenView
{
	@Override
	public int getEditLayoutRes() { return R.layout.token_hiker_edit; }
	
	public HikerTokenView(final Context context) { super(context); }
	public HikerTokenView(final Context context, final AttributeSet attrs) { super(context, attrs); }
	public HikerTokenView(final Context context, final AttributeSet attrs, final int defStyle) { super(context, attrs, defStyle); }
}
