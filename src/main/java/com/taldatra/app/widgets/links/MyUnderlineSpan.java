package com.taldatra.app.widgets.links;

import android.text.style.UnderlineSpan;

/**
 * Extends UnderlineSpan, providing only a constructor.
 *
 */
public class MyUnderlineSpan extends UnderlineSpan {

	/**
	 * A class of its own lets SAVEABLE_SPANS list this underline separately from a plain
	 * UnderlineSpan.
	 */
	public MyUnderlineSpan() {
	}

}
