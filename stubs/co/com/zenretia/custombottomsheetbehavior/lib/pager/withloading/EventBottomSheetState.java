// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): the sheet took a state (BottomSheetBehaviorGoogleMapsLike) while showing the page
// of the given hash.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

public final class EventBottomSheetState {
    public final int mState;
    public final int mPageHash;

    public EventBottomSheetState(int state, int pageHash) {
        mState = state;
        mPageHash = pageHash;
    }
}
