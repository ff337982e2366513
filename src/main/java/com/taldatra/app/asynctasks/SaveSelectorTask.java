/*
 * Saves an edited selector to the local master database in a transaction on a background thread.
 * Before starting, the stored selector edit state is reset. Afterwards the wiki fragment's edit
 * handler drops its reference to this task and the options menu is invalidated, whether or not the
 * save succeeded. On success, only while the active fragment number is 6 and the wiki fragment has
 * not been reset, a snackbar is shown, the stored active version may advance, and the fragment may
 * switch to the new version.
 */
package com.taldatra.app.asynctasks;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.taldatra.app.activity.FragmentSwitchingActivity;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.Selector;

public final class SaveSelectorTask extends ThreadPoolAsyncTask implements SaveTargetTask {
    private final SaveSelectorTaskInput mInput;

    public SaveSelectorTask(SaveSelectorTaskInput input) {
        mInput = input;
    }

    @Override
    public final boolean isRunning() {
        return getStatus() == AsyncTask.Status.PENDING || getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public final long getTargetId() {
        // The selector's id is what callers compare when looking for a pending save of the same
        // target.
        return mInput.mSelector.id;
    }

    @Override
    protected final void onPreExecute() {
        // Read again in onPostExecute to decide whether the fragment may be reset to the saved
        // version.
        SP.getDef().edit()
                .putInt("DETAIL_SELECTOR_EDIT_STATE", EditState.NOT_EDITING).apply();
    }

    private SaveSelectorTaskResult saveInBackground() {
		final SaveSelectorTaskInput input = mInput;

        SQLiteDatabase database;
        MasterProvider masterProvider = (MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        database = masterProvider.myOpenHelper.getWritableDatabase();
        // The finally block's endTransaction commits only if setTransactionSuccessful ran,
        // otherwise it rolls the write back.
        database.beginTransactionNonExclusive();
        try {
            Selector dirty = new SelectorWrapper(input.mSelector)
                    .write(database, WriteParams.USER_META_ONLY);
            database.setTransactionSuccessful();
            return new SaveSelectorTaskResult(dirty, dirty.id, dirty.version, true);
        } catch (SQLException e) {
            // Only an SQLException from the write becomes a failure result, which keeps the input
            // selector's id and version and a null selector.
            return new SaveSelectorTaskResult(null, input.mSelector.id, input.mSelector.version, false);
        } finally {
            database.endTransaction();
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveInBackground();
    }

    @Override
    protected final void onPostExecute(Object result_) {
    	final SaveSelectorTaskInput input = mInput;
        SaveSelectorTaskResult result = (SaveSelectorTaskResult) result_;

        if (input.mWf != null) {
            // Cleared for every outcome, so the edit handler no longer holds this finished task.
            input.mWf.getEditHandler().mSaveTargetTask = null;
            if (input.mWf.getActivity() != null)
                ((MainActivity) input.mWf.getActivity()).invalidateOptionsMenu();
        }

        if (result.mSaveSucceeded) {
            if (result.mSaveSucceeded && input.mWf != null) {
                if (input.mWf.getActivity() != null) {
                    FragmentSwitchingActivity gact = (FragmentSwitchingActivity) input.mWf.getActivity();
                    // Stops when the active fragment number is not 6 or the wiki fragment was
                    // reset.
                    if (gact.getActiveFragment().fragmentNumber() != 6
                            || input.mWf.isReset()) {
                        return;
                    }
                    if (result.mSelector == null)
                        return;
                    // Proceeds when no trail is stored (0) or the stored trail is this selector; a
                    // nonzero stored trail selects the edit message.
                    if (SP.getDef().getLong("SELECTED_TRAIL", 0L) == 0L
                            || SP.getDef().getLong("SELECTED_TRAIL", 0L) == result.mSelector.id) {
                        boolean isEdit = SP.getDef().getLong(
                                "SELECTED_TRAIL", 0L) != 0L;
                        String message = isEdit ? "Thank you! Edit saved."
                                : "Thank you! New selector saved.";
                        MainActivity.getSnackbarHandler().showSnackBar(message);
                        long lastVersion = SP.getDef().getLong("DETAIL_SELECTOR_ACTIVE_VERSION", 0);
                        long postedVersion = result.mSelector.version;
                        // The stored version advances only if none was stored or it is exactly one
                        // behind, e.g. stored 2 and posted 3 updates, stored 2 and posted 5 does
                        // not.
                        if (lastVersion == 0 || lastVersion == (postedVersion - 1)) {
                            SP.getDef().edit()
                                    .putLong("DETAIL_SELECTOR_ACTIVE_VERSION",
                                            result.mVersion)
                                    .putBoolean(
                                            "DETAIL_SELECTOR_ACTIVE_ISLASTVERSION",
                                            true).apply();
                            int editState = SP.getDef().getInt(
                                    "DETAIL_SELECTOR_EDIT_STATE",
                                    EditState.NOT_EDITING);
                            // The fragment switches to the saved version only if no edit has begun
                            // since onPreExecute reset the state.
                            if (editState == EditState.NOT_EDITING.mValue) {
                                input.mWf.resetVersion(Optional.of(result.mVersion), Optional.of(true));
                            }
                        }
                    }
                }
            }
		}
	}
}
