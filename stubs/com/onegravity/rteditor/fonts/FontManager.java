// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.fonts.FontManager.
package com.onegravity.rteditor.fonts;

import android.content.Context;

public class FontManager {

    /**
     * The library loads the fonts of its font picker in advance here; the stand-in's toolbar
     * offers no font choice, so there is nothing to load.
     */
    public static void preLoadFonts(Context context) {
    }
}
