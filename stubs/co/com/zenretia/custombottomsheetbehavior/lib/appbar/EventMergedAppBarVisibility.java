// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): whether the app bar merged into the expanded sheet is shown.
package co.com.zenretia.custombottomsheetbehavior.lib.appbar;

public final class EventMergedAppBarVisibility {
    public final boolean mVisible;

    public EventMergedAppBarVisibility(boolean visible) {
        mVisible = visible;
    }
}
