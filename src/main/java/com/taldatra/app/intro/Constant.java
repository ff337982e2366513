/*
 * Holds two seven-entry color arrays, every entry white, as public mutable static fields.
 */
package com.taldatra.app.intro;

import android.graphics.Color;

public final class Constant {

	public static int[] vibrantColors = new int[] { Color.WHITE, Color.WHITE,
			Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};
	public static int[] mutedColors = new int[] { Color.WHITE, Color.WHITE,
			Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE};

}
