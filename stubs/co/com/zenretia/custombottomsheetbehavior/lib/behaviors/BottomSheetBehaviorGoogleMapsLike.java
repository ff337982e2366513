// Stand-in for the bottom-sheet behaviour of the in-house custombottomsheetbehavior library
// (co.com.zenretia, not served): the sheet's states as the app numbers them.
package co.com.zenretia.custombottomsheetbehavior.lib.behaviors;

public final class BottomSheetBehaviorGoogleMapsLike {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_ANCHOR_POINT = 3;
    public static final int STATE_EXPANDED = 4;
    public static final int STATE_COLLAPSED = 5;
    public static final int STATE_HIDDEN = 6;

    private BottomSheetBehaviorGoogleMapsLike() {
    }

    /** @return whether the sheet rests in the state (is not being dragged or settling) */
    public static boolean isStateStable(int state) {
        return state >= STATE_ANCHOR_POINT && state <= STATE_HIDDEN;
    }
}
