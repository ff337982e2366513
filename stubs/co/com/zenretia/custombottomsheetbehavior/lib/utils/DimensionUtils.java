// Stand-in for utils.DimensionUtils of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): heights of the system bars, the toolbar and the sheet's anchor.
package co.com.zenretia.custombottomsheetbehavior.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

public final class DimensionUtils {
    private DimensionUtils() {
    }

    private static int systemDimension(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static int getActualStatusBarHeight(Activity activity) {
        return systemDimension(activity, "status_bar_height");
    }

    public static int getNavBarHeight(Activity activity) {
        return systemDimension(activity, "navigation_bar_height");
    }

    public static int getToolbarHeight(Context context) {
        TypedValue value = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true)) {
            return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /** Space above the toolbar floating over the map */
    public static int getScrollToolbarPaddingTop(Context context) {
        return (int) (8 * context.getResources().getDisplayMetrics().density);
    }

    /** Height of the sheet at its anchor point: half the screen */
    public static int getAnchorHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels / 2;
    }
}
