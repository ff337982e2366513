/*
 * Click listener that always toggles collapse of the row view given at construction, not the view
 * that was clicked, through TreeAdapter.toggleCollapse.
 */
package com.taldatra.app.adapters.lists;

import android.view.View;

final class TreeChartCollapseClickListener implements View.OnClickListener {

    final TreeAdapter treeAdapter;
    final View rowView;

    TreeChartCollapseClickListener(final TreeAdapter treeAdapter, final View rowView) {
        this.treeAdapter = treeAdapter;
        this.rowView = rowView;
    }

    @Override
    public final void onClick(final View view) {
        treeAdapter.toggleCollapse(rowView);
    }
}
