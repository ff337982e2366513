package com.taldatra.app.adapters.lists;

import android.view.View;

final class TreeAdapterClosure10 implements View.OnClickListener {

    final TreeAdapter treeAdapter;

    TreeAdapterClosure10(final TreeAdapter treeAdapter) {
        this.treeAdapter = treeAdapter;
    }

    @Override
    public final void onClick(final View view) {
        treeAdapter.toggleCollapse(view);
    }
}
