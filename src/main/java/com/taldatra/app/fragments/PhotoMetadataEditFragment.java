/*
 * Edits the tags of a single resource through a PresetView, where the resource id comes from the
 * DETAIL_MP preference. Loader 19 delivers a Resourcesable, and onLoadFinished puts the matching
 * resource's tags into the view. save() rebuilds that resource from the view, validates it and
 * compares it with the loaded copy. If anything changed, it raises the version, navigates back,
 * reopens the metadata dialog and writes on a background thread group. A reload event restarts the
 * loader.
 */
package com.taldatra.app.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.backstack.ScreenTransition;
import com.taldatra.app.asynctasks.SaveResourcesableTask;
import com.taldatra.app.asynctasks.SaveResourcesableTaskInput;
import com.taldatra.app.fragments.dialogs.PhotoMetadataDialog;
import com.taldatra.app.loaders.Resourcesable;
import com.taldatra.app.loaders.ResourcesableLoader;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.Events.EventPhotoMetaEditReload;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.PreSetTag;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Validator;
import com.taldatra.app.widgets.preset.PresetView;
import com.taldatra.hamp.error.HAMPErrorCode;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoMetadataEditFragment extends PersistentFragment implements LoaderManager.LoaderCallbacks<Resourcesable>
{
    private PresetView mPresetView;
    /**
     * Last loaded data; null until the first load, and save() returns early while it is null.
     */
    private Resourcesable mResourcesable = null;
    private SaveResourcesableTask mSaveResourcesableTask = null;

    /**
     * Static, so one array is shared by every instance. It is filled in onActivityCreated. save()
     * iterates it and needs it non-null.
     */
    protected static PreSetTag[] mPreSetTags;

    @Override
    public void onLoadFinished(Loader<Resourcesable> loader, Resourcesable data)
    {
        mResourcesable = data;

        // 0 is used when the key is absent. Resource ids are compared with this value.
        long mediaPointId = SP.getDef().getLong("DETAIL_MP", 0);

        if (data != null)
        {
            Set<Resource> rsrcs = data.getResources();

            if (rsrcs != null)
            {
                // The loop does not stop at the first match, so loadRows runs for every resource
                // carrying this id.
                for (Resource rsrc : rsrcs)
                {
                    if (rsrc.id == mediaPointId)
                    {
                        this.mPresetView.setRowLayoutResource(R.layout.preset_row);
                        mPresetView.setEditMode(EditState.EDITING_OBJECT);
                        mPresetView.loadRows(rsrc.tags);
                    }
                }
            }
        }
    }

    /**
     * Both hooks are empty: nothing is persisted across pause, and the state is rebuilt from the
     * loader.
     */
    @Override
    public final void saveState()
    {
    }

    @Override
    public final void resumeState()
    {
    }

    @Override
    public final int titleResourceId()
    {
        return R.string.title_fragment_photo_metadata;
    }

    @Override
    public final int layoutResourceId()
    {
        return R.layout.fragment_photo_metadata_edit;
    }

    @Override
    public final int fragmentLevel()
    {
        return 2;
    }

    @Override
    public final int fragmentNumber()
    {
        return 17;
    }

    @Override
    public final void prepareActionBar()
    {
        if (this.getView() == null)
        {
            return;
        }

        Toolbar t = (Toolbar) this.getView().findViewById(R.id.toolbar);
        if (t == null)
        {
            return;
        }

        t.getMenu().clear();
        t.inflateMenu(R.menu.menu_photo_metadata);

        t.setTitle(R.string.title_fragment_photo_metadata);
        t.setNavigationIcon(R.drawable.ic_toolbar_back);
        t.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public final void onClick(View v)
            {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        // Presets, the row layout and mPreSetTags are all set before the load is started.
        // forceLoad makes the loader fetch at once instead of waiting.
        this.mPresetView = (PresetView) getView().findViewById(R.id.presetView);
        mPresetView.loadPhotoMetaPresets();
        mPresetView.setRowLayoutResource(R.layout.preset_row);
        this.mPreSetTags = PreSetTag.loadPreSetTagsPhotoMeta();
        // Id 19 must match the id used in restartLoader in onEvent.
        getLoaderManager().initLoader(19, null, this).forceLoad();

        addRunAfterFragmentEnteredAlways(new Runnable()
        {
            @Override
            public final void run()
            {
                getActivity().getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.photo_metadata_background)));
            }
        });

        // On exit, the preset rows are removed and the window background set on entry is cleared.
        addRunAfterUserExitAlways(new Runnable()
        {
            @Override
            public final void run()
            {
                mPresetView.mContainerView.removeAllViews();
                getActivity().getWindow().setBackgroundDrawable(null);
            }
        });

        prepareActionBar();

        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Loader<Resourcesable> onCreateLoader(int id, Bundle args)
    {
        // The id and args are ignored; every id gets a ResourcesableLoader.
        return new ResourcesableLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        return ret;
    }

    @Override
    public void onLoaderReset(Loader<Resourcesable> loader)
    {
    }

    public final void save()
    {
        // Saving needs loaded data. Before the first load finishes, the call does nothing.
        if (mResourcesable == null || mResourcesable.getResources() == null)
        {
            return;
        }

        // This is the same preference key as in onLoadFinished, so the resource saved is the one
        // shown.
        long res_id = SP.getDef().getLong("DETAIL_MP", 0);
        Resourcesable resourcesableToSave = null;

        try
        {
            Resource res2med = null;
            Resource resourceToSave = null;

            // The first resource with the id is copied twice: one copy stays unchanged for
            // comparison and one is edited, so the loaded data is never touched. With no match,
            // resourceToSave stays null and nothing happens.
            for (Resource r : mResourcesable.getResources())
            {
                if (r.id == res_id)
                {
                    res2med = r.deepCopy(); // for compare
                    resourceToSave = r.deepCopy(); // what we save
                    break;
                }
            }

            if (resourceToSave != null)
            {
                // A resource with null tags skips the cleanup and only gains the view's tags.
                Iterator<Tag> resourceToSaveTagsIter = resourceToSave.tags == null ? null : resourceToSave.tags.iterator();

                // Clean up tags that have corresponding Presets
                // In effect, we throw away PreSets we can edit
                // directly and put all unparsed tags back in
                while (resourceToSaveTagsIter != null && resourceToSaveTagsIter.hasNext())
                {
                    Tag tag = resourceToSaveTagsIter.next();

                    boolean isPresetTag = false;

                    // Each tag key is checked against every preset key. Example: tags {title,
                    // note, x} with preset keys {title, note} keep only x, and then the view's
                    // tags are appended.
                    for (PreSetTag pst : mPreSetTags)
                    {
                        if (pst.mKey.equals(tag.k))
                        {
                            isPresetTag = true;
                            break;
                        }
                    }

                    if (isPresetTag)
                    {
                        resourceToSaveTagsIter.remove();
                    }
                }

                for (Tag tag : mPresetView.getContents())
                {
                    resourceToSave.addToTags(tag);
                }

                // Validation runs on the rebuilt resource before the comparison and the version
                // change.
                Validator.validateResource(resourceToSave);

                // Comparing with the untouched copy means an edit that restores the same tags
                // counts as no change. That path throws PUT_WITH_NO_CHANGE into the catch below,
                // which navigates back without saving.
                boolean requireSave = !Validator.resourcesEqual(res2med, resourceToSave);

                if (!requireSave)
                {
                    throw new HAMPUserException(HAMPErrorCode.PUT_WITH_NO_CHANGE);
                }

                // The version goes up by exactly one, e.g. 4 becomes 5.
                resourceToSave.setVersion(resourceToSave.version + 1);
                // Works on a copy of the whole container. The first entry with the id is removed
                // and the edited resource is added in its place.
                resourcesableToSave = mResourcesable.deepCopy();
                Iterator<Resource> iter = resourcesableToSave.getResources().iterator();

                while (iter.hasNext())
                {
                    Resource next = iter.next();

                    if (next.id == res_id)
                    {
                        iter.remove();
                        break;
                    }
                }

                resourcesableToSave.addToResources(resourceToSave);

                // Navigation happens before the write starts. If the screen shown next is a
                // DetailPhotoFragment, the metadata dialog is reopened on it.
                Keyboard.close(getActivity());
                MainActivity ma = (MainActivity) getActivity();
                ScreenTransition.Builder builder = ScreenTransition.builder();
                builder.type = ScreenTransition.Type.BACK;
                ScreenTransition st = builder.build();
                IfBaseFragment fragment = ma.showFragment(st);

                if (fragment != null && fragment instanceof DetailPhotoFragment)
                {
                    PhotoMetadataDialog.showDialog(ma, (DetailPhotoFragment) fragment, true);
                }

                // The task receives the copied container and the resource id. It runs on the
                // USERINPUT_DB_WRITER thread group with no varargs.
                SaveResourcesableTaskInput input = new SaveResourcesableTaskInput(resourcesableToSave, res_id);

                mSaveResourcesableTask = new SaveResourcesableTask(input);
                mSaveResourcesableTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER, new SaveResourcesableTaskInput[0]);
            }
        } catch (HAMPUserException e)
        {
            // The no-change path navigates exactly like a successful save, but starts no task.
            if (e.errorCode == HAMPErrorCode.PUT_WITH_NO_CHANGE)
            {
                Keyboard.close(getActivity());
                MainActivity ma = (MainActivity) getActivity();
                ScreenTransition.Builder builder = ScreenTransition.builder();
                builder.type = ScreenTransition.Type.BACK;
                ScreenTransition st = builder.build();
                IfBaseFragment fragment = ma.showFragment(st);

                if (fragment != null && fragment instanceof DetailPhotoFragment)
                {
                    PhotoMetadataDialog.showDialog(ma, (DetailPhotoFragment) fragment, true);
                }

            }
            else
            {
                // Other user errors appear as an alert crouton built from the exception's
                // toString.
                EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT));
            }
        } catch (IllegalArgumentException e)
        {
            // An IllegalArgumentException message is shown as an alert for 5000 ms.
            EventBus.getDefault().post(new EventCrouton(e.getMessage(), Style.ALERT, 5000));
        }
    }

    /**
     * Delivered on the main thread. Restarting loader 19 makes onLoadFinished reload the rows from
     * fresh data.
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    public void onEvent(EventPhotoMetaEditReload ev)
    {
        if (this.getLoaderManager() != null)
        {
            this.getLoaderManager().restartLoader(19, null, this);
        }
    }
}
