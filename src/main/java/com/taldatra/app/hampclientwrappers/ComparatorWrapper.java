/*
 * Guava Function that wraps any input object, including null, in a new ComparatorWrapper held in
 * mObj.
 */
package com.taldatra.app.hampclientwrappers;

import com.google.common.base.Function;

public final class ComparatorWrapper implements Function<Object, ComparatorWrapper> {

	@Override
	public final ComparatorWrapper apply(Object input) {
		return new ComparatorWrapper(input);
	}
	
	public Object mObj;

	public ComparatorWrapper(Object obj) {
	    mObj = obj;
	}
}
