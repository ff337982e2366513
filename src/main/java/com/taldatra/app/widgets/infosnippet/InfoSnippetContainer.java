/*
 * A LinearLayout subtype that adds nothing but the four standard view constructors.
 * InfoSnippetManager adds each snippet's inflated view to it in order and uses its Context to
 * reach the activity's LoaderManager.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class InfoSnippetContainer extends LinearLayout {
    public InfoSnippetContainer(Context context) {
        super(context);
    }

    public InfoSnippetContainer(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public InfoSnippetContainer(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The four-argument LinearLayout constructor exists only from API 21 on.
     */
    public InfoSnippetContainer(Context context, AttributeSet attributeSet, int defStyle,
                                 int defStyleRes) {
        super(context, attributeSet, defStyle, defStyleRes);
    }
}
