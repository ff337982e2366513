// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): whether the app bar floating over the map is shown.
package co.com.zenretia.custombottomsheetbehavior.lib.appbar;

public final class EventScrollAppBarVisibility {
    public final boolean mVisible;

    public EventScrollAppBarVisibility(boolean visible) {
        mVisible = visible;
    }
}
