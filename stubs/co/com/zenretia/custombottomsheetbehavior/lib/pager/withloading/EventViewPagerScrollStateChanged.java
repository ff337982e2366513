// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): the scroll state (ViewPager.SCROLL_STATE_*) of the sheet's view pager.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

public final class EventViewPagerScrollStateChanged {
    public final int mState;

    public EventViewPagerScrollStateChanged(int state) {
        mState = state;
    }
}
