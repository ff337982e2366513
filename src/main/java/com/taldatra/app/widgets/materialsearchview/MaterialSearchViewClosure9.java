package com.taldatra.app.widgets.materialsearchview;

import android.view.View;

final class MaterialSearchViewClosure9 implements AnimationUtil.OnAnimationEndListener {

    final MaterialSearchView searchView;

    MaterialSearchViewClosure9(MaterialSearchView searchView) {
        this.searchView = searchView;
    }

    @Override
    public boolean onAnimationEnd(View view) {
        searchView.mSearchTopBar.setVisibility(View.GONE);
        searchView.closeSearchRunAfterSearchBarCollapsed();
        return false;
    }
}
