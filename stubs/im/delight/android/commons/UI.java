// Stand-in for delight-im Android-Commons' UI (not served here): user-interface helpers.
package im.delight.android.commons;

import android.widget.TextView;

public final class UI {
    private UI() {}

    /** Makes a text view (an EditText too) read-only, or editable again. */
    public static void setReadOnly(TextView view, boolean readOnly) {
        view.setFocusable(!readOnly);
        view.setFocusableInTouchMode(!readOnly);
        view.setCursorVisible(!readOnly);
        view.setLongClickable(!readOnly);
    }
}
