package com.taldatra.app.widgets.links;

import android.text.style.URLSpan;

/**
 * A web link in rich text: a click opens the URL in the browser.
 */
public class MyHttpSpan extends URLSpan {

	public MyHttpSpan(String url) {
		super(url);
	}

}
