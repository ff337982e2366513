// Stand-in for views.MergedAppBarLayout of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the app bar merged into the top of the expanded sheet, shown
// while the sheet is expanded.
package co.com.zenretia.custombottomsheetbehavior.lib.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;

import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventMergedAppBarVisibility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MergedAppBarLayout extends AppBarLayout {
    public MergedAppBarLayout(Context context) {
        super(context);
    }

    public MergedAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the listener of the navigation button of the toolbar in this app bar */
    public void setNavigationOnClickListener(View.OnClickListener listener) {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Toolbar) {
                ((Toolbar) getChildAt(i)).setNavigationOnClickListener(listener);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventMergedAppBarVisibility event) {
        setVisibility(event.mVisible ? View.VISIBLE : View.GONE);
    }
}
