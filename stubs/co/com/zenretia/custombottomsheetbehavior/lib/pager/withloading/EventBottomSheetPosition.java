// Stand-in for an event of the in-house custombottomsheetbehavior library (co.com.zenretia, not
// served): where the top of the sheet now is, in pixels from the top of its parent.
package co.com.zenretia.custombottomsheetbehavior.lib.pager.withloading;

public final class EventBottomSheetPosition {
    public final int mPageHash;
    public final int mTop;

    public EventBottomSheetPosition(int pageHash, int top) {
        mPageHash = pageHash;
        mTop = top;
    }
}
