/*
 * Shared visibility handling for snippets that own a single inflated view, plus a gate on the
 * trail selected in preferences.
 */
package com.taldatra.app.widgets.infosnippet;

import android.view.View;

import com.taldatra.app.util.SP;

abstract class InfoSnippetBase implements InfoSnippet {
    /**
     * Null until a subclass inflates it, and until then show, hide and reset do nothing.
     */
    View mInflatedView;

    @Override
    public void show() {
        if (mInflatedView != null) {
            mInflatedView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hide() {
        if (mInflatedView != null) {
            mInflatedView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reset() {
        if (mInflatedView != null) {
            mInflatedView.setVisibility(View.GONE);
        }
    }

    // Snippets are not shown for trail 310298
    protected static boolean showThisForSelector() {
        // The default of 3 applies when nothing is stored, so snippets are allowed then.
        return SP.getDef().getLong("SELECTED_TRAIL",
                3) != 310298L;
    }
}
