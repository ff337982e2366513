// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.RTToolbarListener,
// what a toolbar asks of its RTManager.
package com.onegravity.rteditor;

public interface RTToolbarListener {

    /** Links the active editor's selection to a target the app's link picker chooses. */
    void onCreateLink();
}
