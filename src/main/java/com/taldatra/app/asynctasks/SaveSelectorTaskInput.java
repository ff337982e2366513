/*
 * Pairs the wiki fragment to update, possibly null, with the selector to write.
 */
package com.taldatra.app.asynctasks;

import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.hamp.type.Selector;

public final class SaveSelectorTaskInput extends SaveTargetTaskInput {
	final WikiFragment mWf;
	final Selector mSelector;
	public SaveSelectorTaskInput(WikiFragment wf, Selector selector) {
		mWf = wf;
		mSelector = selector;
	}
}
