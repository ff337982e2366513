// Stand-in for views.ScrollAppBarLayout of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the app bar floating over the map, shown unless the sheet is
// expanded.
package co.com.zenretia.custombottomsheetbehavior.lib.views;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.util.AttributeSet;
import android.view.View;

import co.com.zenretia.custombottomsheetbehavior.lib.appbar.EventScrollAppBarVisibility;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScrollAppBarLayout extends AppBarLayout {
    public ScrollAppBarLayout(Context context) {
        super(context);
    }

    public ScrollAppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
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
    public void onEvent(EventScrollAppBarVisibility event) {
        setVisibility(event.mVisible ? View.VISIBLE : View.GONE);
    }
}
