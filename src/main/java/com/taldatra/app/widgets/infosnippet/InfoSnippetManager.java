/*
 * Keeps the ordered snippets of one bottom-sheet page and updates them for each new target.
 * addInfoSnippet attaches a snippet's view to the container and registers it. reStartLoading then
 * shows or hides each snippet, fills synchronous ones directly, and starts or refreshes an
 * activity loader for async ones. As the loader callbacks, it sends each creation and result to
 * the snippet whose getLoaderId equals the loader's id.
 */
package com.taldatra.app.widgets.infosnippet;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;

import java.util.ArrayList;
import java.util.List;

public final class InfoSnippetManager implements LoaderManager.LoaderCallbacks {
    private final MyBottomSheetPageBase mBottomSheetPage;
    private final InfoSnippetContainer mInfoSnippetContainer;
    // In order of display
    public final List<InfoSnippet> mInfoSnippets = new ArrayList<InfoSnippet>() ;

    public InfoSnippetManager(MyBottomSheetPageBase mBottomSheetPage,
                              final InfoSnippetContainer mInfoSnippetContainer) {
        super();
        this.mBottomSheetPage = mBottomSheetPage;
        this.mInfoSnippetContainer = mInfoSnippetContainer;
    }

    /**
     * The view is added before the snippet is appended, so list order and child order stay in
     * step.
     */
    public final void addInfoSnippet(final InfoSnippet mInfoSnippet) {
        if(mInfoSnippetContainer != null) {
            mInfoSnippetContainer.addView(mInfoSnippet.inflateSelf());
        }

        mInfoSnippets.add(mInfoSnippet);
    }

    public final void reStartLoading(final Object mTargetWrapped) {
        // The container must be non-null and its context must be an Activity; otherwise this line
        // throws before any snippet is updated.
        final LoaderManager loaderManager = ((Activity) mInfoSnippetContainer
                .getContext()).getLoaderManager();
        if(loaderManager == null) {
            return;
        }

        // An IllegalStateException, such as the one onCreateLoader throws for an unknown id, ends
        // the loop and leaves the remaining snippets as they were.
        try {
            for(final InfoSnippet is : mInfoSnippets) {
                if(!is.showThisForTarget(mTargetWrapped)) {
                    is.hide();
                } else {
                    is.show();
                    if(is.loadAsync()) {
                        // An existing loader is told its content changed so that it reloads for
                        // the new target. Otherwise initLoader calls back onCreateLoader, and
                        // onContentChanged forces the first load.
                        final Loader loader = loaderManager.getLoader(is.getLoaderId());
                        if(loader != null) {
                            loader.onContentChanged();
                        } else {
                            ((Activity) mInfoSnippetContainer.getContext()).getLoaderManager()
                                    .initLoader(is.getLoaderId(), null, this).onContentChanged();
                        }
                    } else {
                        is.setData(mTargetWrapped);
                    }
                }
            }
        } catch (IllegalStateException ise) {

        }
    }

    @Override
    public final Loader<InfoSnippetDataIf> onCreateLoader(int id, Bundle args) {
        for(final InfoSnippet is : mInfoSnippets) {
            if(id == is.getLoaderId()) {
                return is.onCreateLoader(mBottomSheetPage);
            }
        }

        // Reached only when no registered snippet owns the requested id.
        throw new IllegalStateException("InfoSnippetManager: Loader not found");

    }

    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        // The cast assumes every loader started here delivers an InfoSnippetDataIf. Only the first
        // snippet with a matching id gets the result, so two snippets sharing an id would leave
        // the second one empty.
        final InfoSnippetDataIf mloaded = (InfoSnippetDataIf) data;
        for(final InfoSnippet is : mInfoSnippets) {
            if(loader.getId() == is.getLoaderId()) {
                is.onLoadFinished(mloaded);
                break;
            }

        }
    }

    @Override
    public final void onLoaderReset(Loader loader) {}
}
