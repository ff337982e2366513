// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.RTToolbar,
// the editor toolbar (the view is toolbar.HorizontalRTToolbar).
package com.onegravity.rteditor;

public interface RTToolbar {

    void setToolbarListener(RTToolbarListener listener);

    void removeToolbarListener();
}
