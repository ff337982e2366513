/*
 * Shows a preset selector: once the activity exists it finds the PresetView, loads selector
 * presets into it with a row layout, and loads photo-meta tags into a static array. Two runnables
 * go to the base class: one for entry sets a colored window background, and one for user exit
 * empties the preset container and removes that background.
 */
package com.taldatra.app.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.asynctasks.SaveResourcesableTask;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.widgets.preset.PresetView;

public final class NewSelectorFragment extends PersistentFragment {

    /**
     * Static, so all instances share one array, and each onActivityCreated replaces it.
     */
    protected static PreSetTag[] mPreSetTags;
    private PresetView mPresetView;
    private Resourcesable mResourcesable = null;
    private SaveResourcesableTask mSaveResourcesableTask = null;

    /**
     * Empty, as is resumeState, so nothing is saved or restored.
     */
    @Override
    protected final void saveState() {

    }

    @Override
    protected final void resumeState() {

    }

    @Override
    public final int titleResourceId() {
        return R.string.title_fragment_new_selector;
    }

    @Override
    public final int layoutResourceId() {
        return R.layout.fragment_new_selector;
    }

    @Override
    public final int fragmentLevel() {
        return 2;
    }

    @Override
    public final int fragmentNumber() {
        return 18;
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {

        // getView must be non-null here; every lookup below depends on it.
        final View root = getView();

        mPresetView = (PresetView) root.findViewById(R.id.preset);
        mPresetView.loadSelectorPresets();
        mPresetView.setRowLayoutResource(R.layout.preset_row);

        mPreSetTags = PreSetTag.loadPreSetTagsPhotoMeta();

        // Custom window background while this fragment is shown
        addRunAfterFragmentEnteredAlways(new Runnable() {

            @Override
            public void run() {
                getActivity().getWindow().setBackgroundDrawable(
                        new ColorDrawable(getResources().getColor(R.color.photo_metadata_background)));
            }
        });

        // Clear the presets and restore the window background on exit
        addRunAfterUserExitAlways(new Runnable() {

            @Override
            public void run() {
                mPresetView.mContainerView.removeAllViews();
                // Passing null removes the background drawable set on entry.
                getActivity().getWindow().setBackgroundDrawable(null);
            }
        });

        super.onActivityCreated(savedInstanceState);
    }

}
