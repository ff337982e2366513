package com.taldatra.app.adapters.lists;

import android.view.View;

final class TreeAdapterClosure7 implements View.OnClickListener {

    final TreeAdapter treeAdapter;
    final View rowView;

    TreeAdapterClosure7(final TreeAdapter treeAdapter, final View rowView) {
        this.treeAdapter = treeAdapter;
        this.rowView = rowView;
    }

    @Override
    public final void onClick(final View view) {
        treeAdapter.toggleCollapse(rowView);
    }
}
