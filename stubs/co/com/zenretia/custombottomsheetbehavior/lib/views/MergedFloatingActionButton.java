// Stand-in for views.MergedFloatingActionButton of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): a floating action button riding on the top edge of the sheet,
// shown or hidden as the sheet's view pager asks (EventForceFabToState carries the visibility).
package co.com.zenretia.custombottomsheetbehavior.lib.views;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;

import co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading.EventBottomSheetPosition;

import com.taldatra.app.util.Events.EventForceFabToState;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MergedFloatingActionButton extends FloatingActionButton {
    public MergedFloatingActionButton(Context context) {
        super(context);
    }

    public MergedFloatingActionButton(Context context, AttributeSet attrs) {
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
    public void onEvent(EventBottomSheetPosition event) {
        setY(event.mTop - getHeight() / 2f);
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventForceFabToState event) {
        setVisibility(event.mState);
    }
}
