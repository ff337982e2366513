/*
 * Saves a user-edited point to the local master database on a background thread and then updates
 * the UI around it. When the coordinates changed, the point's mileages for the currently selected
 * trail are replaced with ones from that trail's mileage calculator before the write. The write
 * runs inside a transaction on the master provider's writable database, and the written copy
 * returns in a SavePointTaskResult. On the UI thread, a successful result updates the map marker,
 * may record the new detail id and version and reload the open page, and posts a feed reload.
 */
package com.taldatra.app.asynctasks;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.hampclientwrappers.PointWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.mileagecalc.LatLngE6;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventAddOrUpdatePointMarker;
import com.taldatra.app.util.Events.EventReloadFeed;
import com.taldatra.app.util.Events.EventReloadMapOrdering;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Point;

import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Reports the point's id as its target id and counts itself running while pending or executing, so
 * callers can tell whether a save for a given target is still outstanding.
 */
public final class SavePointTask extends ThreadPoolAsyncTask implements SaveTargetTask {
    private final SavePointTaskInput mInput;

    public SavePointTask(SavePointTaskInput input) {
        mInput = input;
    }

    @Override
    public final boolean isRunning() {
        // PENDING counts as running, so a task that has been created but not yet started still
        // reads as in progress.
        return getStatus() == AsyncTask.Status.PENDING || getStatus() == AsyncTask.Status.RUNNING;
    }

    @Override
    public final long getTargetId() {
        return mInput.mPoint.id;
    }

    @Override
    protected final void onPreExecute() {
        // Runs on the UI thread before the background step; onPostExecute reads this state later
        // to decide whether it may reload the page.
        SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING).apply();
    }

    /**
     * Runs off the UI thread and changes input.mPoint's mileage list in place before writing it.
     */
    private SavePointTaskResult saveInBackground() {
		final SavePointTaskInput input = mInput;

        SQLiteDatabase database;
        try {
        	// This will occur if user edited Point's lat & lon
        	if(input.mCoordsChanged) {
        		// Falls back to selector id 3 when no trail id has been stored.
        		long selector_id_of_trail_being_edited = SP.getDef().getLong("SELECTED_TRAIL", 3L);
        		final Optional<MileageCalculator> oMc = MileageCalculator.getInstance(selector_id_of_trail_being_edited);
        		// When no calculator exists for this selector, the mileages are left as they are
        		// and the point is still written.
        		if(oMc.isPresent()) {
        			MileageCalculator mc = oMc.get();
        			List<MileageCalculator.MileageCalculatorResult> newMileages = mc.computeMileage(new LatLngE6(input.mPoint.late6, input.mPoint.lone6), MileageCalculator.IncludeTracks.WITH_EXTRA_TRACKS_INCLUDE_MAIN);
        			// Delete old mileages from input.mPoint that are associated with trail currently being edited.
                    int oldSize = input.mPoint.mileages == null ? 0 : input.mPoint.mileages.size();
                    // Only mileages whose selector id matches the edited trail are dropped, e.g.
                    // with entries for selectors 3 and 5 while editing 3, the 3 entry goes and the
                    // 5 entry stays.
                    if (oldSize > 0) {
                        Iterator<Mileage> iter = input.mPoint.mileages == null ? null : input.mPoint.mileages.iterator();
                        while(iter.hasNext()) {
                            Mileage m = iter.next();
                            if(m.selector_id == selector_id_of_trail_being_edited) {
                                iter.remove();
                            }
                        }
                    }
        			// The freshly computed mileages are appended after the removal, so the edited
        			// trail's old values are not kept beside the new ones.
        			for(MileageCalculator.MileageCalculatorResult mr : newMileages) {
        				input.mPoint.addToMileages(mr.mileage);
        			}
        		}
        	}

            // Write the point in a transaction; the written copy goes back to the UI thread in the result.
            MasterProvider masterProvider = (MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
            database = masterProvider.myOpenHelper.getWritableDatabase();
            // Begins an IMMEDIATE-mode SQLite transaction; the matching endTransaction in the
            // finally block commits only if setTransactionSuccessful was reached.
            database.beginTransactionNonExclusive();
            try {
                Point dirty = new PointWrapper(input.mPoint)
                        .write(database, WriteParams.USER_META_ONLY);
                // Reached only when write returns normally; if it throws, endTransaction rolls the
                // write back.
                database.setTransactionSuccessful();
                // Id and version come from the written copy rather than from the input point.
                return new SavePointTaskResult(dirty, dirty.id, dirty.version, true);
            } finally {
                database.endTransaction();
            }
		} catch (ClassNotFoundException e) {
            e.printStackTrace();
            // A failed save carries a null point with the input's id and version, and
            // onPostExecute does nothing further for it.
            return new SavePointTaskResult(null, input.mPoint.id, input.mPoint.version, false);
        }
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return saveInBackground();
    }

    @Override
    protected final void onPostExecute(Object result_) {
    	final SavePointTaskInput input = mInput;
        SavePointTaskResult result = (SavePointTaskResult) result_;

        // Every UI effect below, including the marker update and feed reload, happens only for a
        // successful save.
        if (result.mSaveSucceeded) {
            if (result.mSaveSucceeded) {
                EventBus.getDefault().post(new EventAddOrUpdatePointMarker(result.mPoint));
                // Only touch the page if it shows this point or a new one
                if (input.mPage != null && result.mPoint != null
                        && (input.mPage.displayedId() == result.mPoint.id
                        || input.mPage.displayedId() == 0)) {
                    // A nonzero stored detail id selects the edit message; otherwise the new-point
                    // message is shown.
                    boolean isEdit = SP.getDef().getLong(
                            "DETAIL_ID", 0) != 0;
                    String message = isEdit ? "Thank you! Edit saved."
                            : "Thank you! New point saved.";
                    MainActivity.getSnackbarHandler().showSnackBar(message);
                    long lastVersion = SP.getDef().getLong(
                            "DETAIL_VERSION", 0);
                    long postedVersion = result.mPoint.version;
                    // The stored detail moves to the posted version only if none was stored or it
                    // is exactly one behind, e.g. stored 4 and posted 5 updates, stored 4 and
                    // posted 7 does not.
                    if (lastVersion == 0
                            || lastVersion == (postedVersion - 1)) {
                        SP.getDef().edit()
                                .putLong("DETAIL_ID",
                                        result.mPoint.id)
                                .putLong("DETAIL_VERSION",
                                        postedVersion)
                                .putInt("DETAIL_TYPE",
                                        DetailTypeEnum.POINT)
                                .putBoolean(
                                        "DETAIL_ISLASTVERSION",
                                        true).apply();
                        int editState = SP.getDef().getInt(
                                "DETAIL_EDIT_STATE",
                                EditState.NOT_EDITING);
                        // The page is reloaded only if no edit has begun since onPreExecute reset
                        // the state, so edits in progress are not overwritten.
                        if (editState == EditState.NOT_EDITING.mValue) {
                            input.mPage.setOverriddenVersion(
                                    Optional.<Long>absent());
                            input.mPage.reload();
                        }

                    }
                    // A negative result id shown on a page with displayed id 0 posts a map
                    // ordering reload for this point.
                    if (input.mPage.displayedId() == 0
                            && result.mPoint.id < 0) {
                        EventBus.getDefault().post(
                                new EventReloadMapOrdering(
                                        Optional.of(result.mPoint.id),
                                        Optional.of(DetailTypeEnum.POINT),
                                        Optional.absent()));
                    }
                }
                // Posted for every successful save, whether or not the page was updated.
                EventBus.getDefault().post(new EventReloadFeed());
            }
        }
    }
}
