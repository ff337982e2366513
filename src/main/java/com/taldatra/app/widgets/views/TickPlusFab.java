package com.taldatra.app.widgets.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetPosition;

import com.taldatra.app.R;
import com.taldatra.app.util.Events.EventBottomSheetViewPagerScrollState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The map's button riding on the top edge of the bottom sheet: a plus (add a field report), or a
 * tick (save it) while a report is being written. Hidden while the sheet's pages are swiped.
 */
public class TickPlusFab extends FloatingActionButton {

    private boolean mTickMode = false;

    public TickPlusFab(Context context) {
        this(context, null);
    }

    public TickPlusFab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageResource(R.drawable.z_ic_add_circle_black_18dp);
    }

    public void setTickMode(boolean tickMode) {
        mTickMode = tickMode;
        setImageResource(tickMode ? R.drawable.ic_check_white_24dp : R.drawable.z_ic_add_circle_black_18dp);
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
    public void onEvent(EventBottomSheetViewPagerScrollState event) {
        if (event.mState == ViewPager.SCROLL_STATE_IDLE) {
            show();
        } else {
            hide();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventBottomSheetPosition event) {
        setY(event.mTop - getHeight() / 2f);
    }
}
