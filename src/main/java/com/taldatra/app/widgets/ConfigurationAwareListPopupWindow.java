/*
 * A modal list popup anchored to a view, whose width follows the current screen configuration. On
 * construction it registers with the configuration change manager held by MainActivity, and it
 * unregisters when dismissed. Each configuration change recomputes its size from MainActivity's
 * stored configuration and density and shows the popup again.
 */
package com.taldatra.app.widgets;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;

public final class ConfigurationAwareListPopupWindow extends ListPopupWindow
        implements ConfigurationChangeClient {
    /**
     * Static, so each constructor call sets the target width used by every instance's next size
     * computation.
     */
    private static int TARGET_WIDTH_DP = 230;

    public ConfigurationAwareListPopupWindow(final Context context, final View anchor,
                                             int target_width_dp) {
        super(context);
        ConfigurationAwareListPopupWindow.TARGET_WIDTH_DP = target_width_dp;
        setAnchorView(anchor);
        setModal(true);
        final Drawable transparentDrawable = ContextCompat.getDrawable(context, R.drawable.transparent_selector);
        setListSelector(transparentDrawable);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        MainActivity.sConfigurationChangeManager.addClient(this);
        // Captured because this inside the listener refers to the listener, not to the popup.
        final ConfigurationAwareListPopupWindow calpw = this;
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MainActivity.sConfigurationChangeManager.removeClient(calpw);
            }
        });
        computeSize();
    }

    private void computeSize() {
        final Configuration configuration = MainActivity.sConfiguration;
        final float density = MainActivity.sDensity;
        // Width is the smaller of the screen width and the target width, both in pixels. Example:
        // a 360dp screen at density 2 with target 230 gives min(720, 460) = 460.
        final int w = (int) Math.min((int) (configuration.screenWidthDp * density),
                TARGET_WIDTH_DP * density);
        setWidth(w);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Shifts the popup left by its own width plus 10dp; with the numbers above the offset is
        // -460 - 20 = -480.
        setHorizontalOffset((int) (-w - 1 * 10.0F * density));
        // custom animation style below Android M
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            setAnimationStyle(R.style.PopupAnimation);
        }
    }

    @Override
    public void onConfigurationChanged() {
        computeSize();
        show();
    }
}
