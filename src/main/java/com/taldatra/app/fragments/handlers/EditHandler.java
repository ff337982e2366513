/*
 * Decides which edit, save and delete actions a fragment's toolbar shows, switches the fragment
 * between read-only and editable, and starts saves. All access goes through an
 * EditHandlingFragment, branching on whether it is a GoogleMapFragment, which uses the selected
 * detail page from its api, or a WikiFragment, which uses its rich-text editor. setAllowDeletes
 * turns a versions cursor and shared preferences into two delete flags and records whether the
 * active version is the newest. onPrepareOptionsMenu combines those flags with the edit state and
 * any running save. setEditMode ends by refreshing the menu, and save stores the started task so
 * later refreshes can hide edit actions while that target saves.
 */
package com.taldatra.app.fragments.handlers;

import static com.taldatra.app.util.SP.getDef;

import android.database.Cursor;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.taldatra.app.R;
import com.taldatra.app.adapters.detailviews.MyAPIIf;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.asynctasks.SaveTargetTask;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.WikiFragment;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Keyboard;
import com.taldatra.app.util.PrivilegeManager;
import com.taldatra.app.widgets.TouchStealingFrameLayout;
import com.taldatra.hamp.type.PrivilegeType;

import im.delight.android.commons.UI;

public final class EditHandler {

    final EditHandlingFragment mEhf;

    /**
     * Holds the most recently started save. It is compared against the active id to decide whether
     * the current target is still saving.
     */
    public SaveTargetTask mSaveTargetTask = null;

    /**
     * Both flags are written only by setAllowDeletes and read by onPrepareOptionsMenu; they keep
     * their last values between calls.
     */
    private boolean mAllowDeleteObject = false;
    private boolean mAllowDeleteVersion = false;

    public EditHandler(final EditHandlingFragment ehf) {
        mEhf = ehf;
    }

    /**
     * For the map fragment the delete flags are recomputed from the selected page's versions
     * cursor first. For the wiki fragment the flags from the last setAllowDeletes call are used.
     * The fragment must currently have a view, because getView() is dereferenced directly.
     */
    public final void onPrepareOptionsMenu() {
        if (mEhf instanceof GoogleMapFragment) {
            final MyBottomSheetPageBase detail_page = mEhf.getApi() != null ? (MyBottomSheetPageBase)mEhf.getApi().getSelectedPage() : null;
            if (detail_page != null && detail_page.mBaseFullDetail != null) {
                final Cursor versionsCursor = detail_page.mBaseFullDetail.mVersionsCursor;

                if (versionsCursor != null)
                    setAllowDeletes(versionsCursor);
            }
        }

        final Toolbar toolbar = (Toolbar)mEhf.getFragment().getView().findViewById(R.id.merged_toolbar);

        if (toolbar != null) {
            final Menu menu = toolbar.getMenu();
            final EditState editState = mEhf.getEditState();
            final boolean isEditingReport = editState == EditState.EDITING_REPORT;

            { // Version delete
                final MenuItem deleteVersion = menu.findItem(R.id.mi_delete_version);
                if (deleteVersion != null) {
                    if (mAllowDeleteVersion && editState == EditState.NOT_EDITING && !isEditingReport)
                        deleteVersion.setVisible(true);
                    else
                        deleteVersion.setVisible(false);
                }
            }

            if (mEhf instanceof GoogleMapFragment) {
                { // Delete report
                    final MenuItem deletePoint = menu.findItem(R.id.mi_delete_point_report);
                    final MenuItem deleteTown = menu.findItem(R.id.mi_delete_town_report);
                    final MenuItem deleteTrail = menu.findItem(R.id.mi_delete_trail_report);

                    // Defaults to POINT when the api or the selected page is not available yet.
                    DetailTypeEnum detailType = DetailTypeEnum.POINT;
                    final MyAPIIf api = mEhf.getApi();

                    // Map state is not ready yet, just leave it at point for now
                    if (null != api) {
                        MyBottomSheetPageBase detail_page = ((MyBottomSheetPageBase)api.getSelectedPage());

                        if (detail_page != null)
                            detailType = detail_page.getPageType();
                    }

                    // At most one of the three delete items can become visible: the one matching
                    // the page type, and only when deletion is allowed and nothing is being
                    // edited. The other two are hidden. A page type other than these three leaves
                    // all three items unchanged.
                    if (detailType == DetailTypeEnum.POINT) {
                        if (deletePoint != null) {
                            if (mAllowDeleteObject && editState == EditState.NOT_EDITING && !isEditingReport)
                                deletePoint.setVisible(true);
                            else
                                deletePoint.setVisible(false);
                        }

                        if (deleteTown != null) deleteTown.setVisible(false);
                        if (deleteTrail != null) deleteTrail.setVisible(false);
                    } else if (detailType == DetailTypeEnum.TOWN) {
                        if (deleteTown != null) {
                            if (mAllowDeleteObject && editState == EditState.NOT_EDITING && !isEditingReport)
                                deleteTown.setVisible(true);
                            else
                                deleteTown.setVisible(false);
                        }

                        if (deletePoint != null) deletePoint.setVisible(false);
                        if (deleteTrail != null) deleteTrail.setVisible(false);
                    } else if (detailType == DetailTypeEnum.TRACK) {
                        if (deleteTrail != null) {
                            if (mAllowDeleteObject && editState == EditState.NOT_EDITING && !isEditingReport)
                                deleteTrail.setVisible(true);
                            else
                                deleteTrail.setVisible(false);
                        }

                        if (deletePoint != null) deletePoint.setVisible(false);
                        if (deleteTown != null) deleteTown.setVisible(false);
                    }
                }
            }

            final boolean isThisTargetSaving = isCurrentlySavingTarget();
            mEhf.isCurrentlyLoadingTarget();

            // Treated as the newest version unless the map api reports a version override, or the
            // wiki's stored active-version preference is above zero.
            boolean isLastVersion = true;

            if (mEhf instanceof GoogleMapFragment) {
                final MyAPIIf api = mEhf.getApi();

                if (null != api) {
                    if (api.getSelectedOverriddenVersion().isPresent())
                        isLastVersion = false;
                }
            } else if (mEhf instanceof WikiFragment) {
                if (getDef().getLong("DETAIL_SELECTOR_ACTIVE_VERSION", 0) > 0)
                    isLastVersion = false;
            }

            { // edit report icons
                final MenuItem editReport = menu.findItem(R.id.mi_edit_report);
                if (editReport != null) {
                    // The item is first hidden and disabled, then shown only when the newest
                    // version is displayed, this target is not saving, and nothing is being
                    // edited.
                    editReport.setEnabled(false).setVisible(false);
                    if (isLastVersion && !isThisTargetSaving && editState == EditState.NOT_EDITING)
                        editReport.setEnabled(true).setVisible(true);
                }

                final MenuItem saveReport = menu.findItem(R.id.mi_save_report);
                if (saveReport != null) {
                    if (editState == EditState.EDITING_OBJECT && !isThisTargetSaving)
                        saveReport.setEnabled(true).setVisible(true);
                    else
                        saveReport.setEnabled(false).setVisible(false);
                }

                final MenuItem editVersion = menu.findItem(R.id.mi_edit_object);
                if (editVersion != null) {
                    if (editState == EditState.NOT_EDITING && !isEditingReport)
                        editVersion.setEnabled(true).setVisible(true);
                    else
                        editVersion.setEnabled(false).setVisible(false);
                }

                final MenuItem saveVersion = menu.findItem(R.id.mi_save_object);
                if (saveVersion != null) {
                    // Save is shown whenever any edit state other than NOT_EDITING is active, so
                    // it complements the edit item above.
                    if (editState != EditState.NOT_EDITING || isEditingReport)
                        saveVersion.setEnabled(true).setVisible(true);
                    else
                        saveVersion.setEnabled(false).setVisible(false);
                }
            }
        }
    }

    /**
     * The first cursor row is compared with the active id and version stored in preferences.
     * Version delete is allowed when no active version is stored (value 0), or when both id and
     * version match that row, and only while the row's committime is 0. An empty cursor marks the
     * last-version preference true but leaves both flags as they were. A null or closed cursor
     * clears both flags.
     */
    public final void setAllowDeletes(final Cursor versionsCursor) {
        if (versionsCursor != null && !versionsCursor.isClosed()) {
            if (versionsCursor.getCount() > 0) {
                // Both flags are reset before evaluation, so nothing carries over from a
                // previously selected target.
                mAllowDeleteVersion = false;
                mAllowDeleteObject = false;

                versionsCursor.moveToFirst();
                final long last_target_id = versionsCursor.getLong(versionsCursor.getColumnIndexOrThrow("id"));
                final long last_target_version = versionsCursor.getLong(versionsCursor.getColumnIndexOrThrow("version"));
                final long last_target_committime = versionsCursor.getLong(versionsCursor.getColumnIndexOrThrow("committime"));
                final long last_target_user_id = versionsCursor.getLong(versionsCursor.getColumnIndexOrThrow("user_id"));

                if (getDef().getLong(mEhf.getSPActiveVersion(), 0) == 0 ||
                        (last_target_id == getDef().getLong(mEhf.getSPActiveId(), 0) &&
                                last_target_version == getDef().getLong(mEhf.getSPActiveVersion(), 0))) {
                    getDef().edit().putBoolean(mEhf.getSPActiveIsLastVersion(), true).apply();
                    mAllowDeleteVersion = true;
                } else
                    getDef().edit().putBoolean(mEhf.getSPActiveIsLastVersion(), false).apply();

                if (last_target_committime > 0)
                    mAllowDeleteVersion = false;

                // Are you the only one? delete
                if (last_target_user_id == getDef().getLong("id", -1L)) {
                    mAllowDeleteObject = true;
                    // Row 0 already matched, so the scan starts at 1. Any row by another user
                    // clears the flag: with user ids 7, 7, 9 and a stored id of 7, object delete
                    // is denied.
                    for (int i = 1; i < versionsCursor.getCount(); i++) {
                        versionsCursor.moveToPosition(i);
                        if (versionsCursor.getLong(versionsCursor.getColumnIndexOrThrow("user_id")) != getDef().getLong("id", -1L)) {
                            mAllowDeleteObject = false;
                            break;
                        }
                    }
                }

                // Do you have privileges to delete? delete
                if (mEhf.getApi() != null) {
                    // A delete privilege for the page's type grants object delete even when other
                    // users made some versions.
                    if (mEhf.getApi().getSelectedPageType() == DetailTypeEnum.POINT)
                        if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.DELETE_POINT))
                            mAllowDeleteObject = true;

                    if (mEhf.getApi().getSelectedPageType() == DetailTypeEnum.TOWN)
                        if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.DELETE_TOWN))
                            mAllowDeleteObject = true;

                    if (mEhf.getApi().getSelectedPageType() == DetailTypeEnum.TRACK)
                        if (PrivilegeManager.getInstance().havePrivilege(PrivilegeType.DELETE_TRACK))
                            mAllowDeleteObject = true;
                }
            } else
                getDef().edit().putBoolean(mEhf.getSPActiveIsLastVersion(), true).apply();

        } else {
            mAllowDeleteObject = false;
            mAllowDeleteVersion = false;
        }
    }

    /**
     * Editing is enabled only in EDITING_OBJECT, when this target is not saving and the newest
     * version is shown. The map page receives the raw edit state rather than this combined result.
     * Any fragment type other than the two handled here throws IllegalStateException.
     */
    public final void setEditMode() {
        final EditState editState = mEhf.getEditState();

        boolean enableEditUI = (editState == EditState.EDITING_OBJECT);

        if (isCurrentlySavingTarget()) {
            enableEditUI = false;
        }

        if (!mEhf.getIsLastVersion()) {
            enableEditUI = false;
        }

        if (mEhf instanceof GoogleMapFragment) {
            final MyAPIIf api = mEhf.getApi();

            if (api != null) {
                final MyBottomSheetPageBase detail_page = (MyBottomSheetPageBase)api.getSelectedPage();

                if (detail_page != null)
                    detail_page.setMyEditMode(editState);
            }
        } else if (mEhf instanceof WikiFragment) {
            final WikiFragment wikiFrag = (WikiFragment)mEhf.getFragment();

            if (enableEditUI) {
                UI.setReadOnly(wikiFrag.mRTEditText, false);

                Keyboard.open(wikiFrag.mRTEditText);
            } else {
                UI.setReadOnly(wikiFrag.mRTEditText, true);
            }
        } else {
            throw new IllegalStateException("");
        }

        // While editing, an image container of type TouchStealingFrameLayout is told to take
        // touches, and it is released otherwise. The menu is refreshed only when a view exists.
        if (mEhf.getFragment().getView() != null) {
            if (enableEditUI) {
                final View v = mEhf.getFragment().getView().findViewById(R.id.image);
                if (v != null && v instanceof TouchStealingFrameLayout) {
                    ((TouchStealingFrameLayout)v).mStealTouches = true;
                }
            } else {
                final View v = mEhf.getFragment().getView().findViewById(R.id.image);
                if (v != null && v instanceof TouchStealingFrameLayout) {
                    ((TouchStealingFrameLayout)v).mStealTouches = false;
                }
            }

            onPrepareOptionsMenu();
        }
    }

    // Checks the tab/page context versus what the saver is currently saving
    private boolean isCurrentlySavingTarget() {
        // All three conditions must hold. For example, with an active id of 42, a task targeting
        // 42 counts only while it is still running, and a task targeting any other id never
        // counts.
        return mSaveTargetTask != null
                && (getDef().getLong(mEhf.getSPActiveId(), 0) == mSaveTargetTask.getTargetId())
                && mSaveTargetTask.isRunning();
    }

    /**
     * On the map path the api must be non-null. If the page has no task the method returns early
     * and the keyboard stays open. On the wiki path the keyboard is closed even when no task is
     * available.
     */
    public final void save() {
        SaveTargetTask saveTargetTask = null;
        if (mEhf instanceof GoogleMapFragment) {
            MyBottomSheetPageBase detail_page = (MyBottomSheetPageBase)mEhf.getApi().getSelectedPage();

            saveTargetTask = detail_page.getSaveTargetTask();

            if (saveTargetTask == null)
                return;
        } else if (mEhf instanceof WikiFragment) {
            saveTargetTask = ((WikiFragment)mEhf).getSaveTargetTask();
        }

        Keyboard.close(mEhf.getFragment().getActivity());

        if (saveTargetTask != null) {
            // The task runs on the user-input database writer thread group. It is stored only
            // after it starts, so isCurrentlySavingTarget sees it from then on.
            saveTargetTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.USERINPUT_DB_WRITER);
            mSaveTargetTask = saveTargetTask;
        }
    }
}
