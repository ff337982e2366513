// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): the sheet's view pager selected the page at the position.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

public final class EventViewPagerPageSelected {
    public final int mPosition;

    public EventViewPagerPageSelected(int position) {
        mPosition = position;
    }
}
