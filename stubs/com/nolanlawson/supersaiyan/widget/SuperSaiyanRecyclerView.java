// Stand-in for the in-house SuperSaiyan fork's SuperSaiyanRecyclerView (not served here): the
// frame a layout puts around a list's RecyclerView. The fast-scroll overlay is not drawn.
package com.nolanlawson.supersaiyan.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SuperSaiyanRecyclerView extends FrameLayout {
    public SuperSaiyanRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
