/*
 * Contract for one info block on a bottom-sheet page. The page inflates the block once, asks it
 * whether it applies to a target, and then fills it either at once through setData or, when
 * loadAsync is true, through a loader keyed by getLoaderId whose result reaches onLoadFinished.
 */
package com.taldatra.app.widgets.infosnippet;

import android.content.Loader;
import android.view.View;

import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;

public interface InfoSnippet {
    void setData(final Object mTargetWrapped);
    void show();
    void hide();
    void reset();

    boolean loadAsync();

    boolean showThisForTarget(final Object mTargetWrapped);

    View inflateSelf();
    Loader<InfoSnippetDataIf> onCreateLoader(MyBottomSheetPageBase mAdapter);
    void onLoadFinished(InfoSnippetDataIf mloaded);
    int getLoaderId();
}
