// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): whether the map's camera is moving.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

public final class EventMapCameraState {
    public final boolean mMoving;

    public EventMapCameraState(boolean moving) {
        mMoving = moving;
    }
}
