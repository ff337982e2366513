/*
 * Click listener that toggles collapse on whichever view was clicked, through
 * TreeAdapter.toggleCollapse, rather than on a fixed row.
 */
package com.taldatra.app.adapters.lists;

import android.view.View;

final class TreeRowCollapseClickListener implements View.OnClickListener {

    final TreeAdapter treeAdapter;

    TreeRowCollapseClickListener(final TreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
    }

    @Override
    public final void onClick(final View view) {
        treeAdapter.toggleCollapse(view);
    }
}
