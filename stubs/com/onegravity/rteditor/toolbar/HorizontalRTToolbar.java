// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.toolbar.HorizontalRTToolbar,
// the toolbar view layouts hold (id rte_toolbar). It offers the one editing action the app hooks
// into: a link button that has the RTManager launch the app's link picker.
package com.onegravity.rteditor.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.onegravity.rteditor.RTToolbar;
import com.onegravity.rteditor.RTToolbarListener;

public class HorizontalRTToolbar extends LinearLayout implements RTToolbar {

    private RTToolbarListener mListener;

    public HorizontalRTToolbar(Context context) {
        this(context, null);
    }

    public HorizontalRTToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        final Button link = new Button(context);
        link.setText("Link");
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCreateLink();
                }
            }
        });
        addView(link);
    }

    @Override
    public void setToolbarListener(RTToolbarListener listener) {
        mListener = listener;
    }

    @Override
    public void removeToolbarListener() {
        mListener = null;
    }
}
