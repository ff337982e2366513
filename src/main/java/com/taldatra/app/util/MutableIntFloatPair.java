/*
 * Mutable holder of an int and a float, which start at -1 and NaN.
 */
package com.taldatra.app.util;

public final class MutableIntFloatPair {

	public int first;
	public float second;
	
	public MutableIntFloatPair() {
		first = -1;
		second = Float.NaN;
	}
	
	@Override
	public boolean equals(Object other) {
		// The fields are boxed before comparing, so Float.equals treats two NaN values as equal,
		// whereas == would not.
		return other instanceof MutableIntFloatPair
			&& objectsEqual(((MutableIntFloatPair) other).first, first)
			&& objectsEqual(((MutableIntFloatPair) other).second, second);
		
	}
	
	// null-safe equality on the boxed values
	private static boolean objectsEqual(Object a, Object b) {
	    return a == b || (a != null && a.equals(b));
	}
	
	@Override
	public int hashCode() {
		int result = first * 37 + 17 + (first ^ (first >>> 32));
		int f = Float.floatToIntBits(second);
		return result * 37 + ((f >>> 32) ^ f);
	}
}
