/*
 * Saves an edited or new town relation in the background and then updates the UI. onPreExecute
 * resets the shared "DETAIL_EDIT_STATE" preference. saveTown, when the coordinates changed,
 * recomputes the main-track mileage from the town's "late6" and "lone6" tags, then writes the
 * relation as one content-provider batch. onPostExecute uses the SaveTownTaskResult to post a
 * marker update, move the detail page and its preferences to the saved version, and refresh feeds.
 * The SaveTargetTask methods let callers see which town a pending or running task saves.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.hampclientwrappers.RelationWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.mileagecalc.LatLngE6;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.EditState;
import com.taldatra.app.util.Events.EventAddOrUpdateTownMarker;
import com.taldatra.app.util.Events.EventReloadFeed;
import com.taldatra.app.util.Events.EventReloadMapOrdering;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Mileage;
import com.taldatra.hamp.type.Relation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class SaveTownTask extends ThreadPoolAsyncTask implements SaveTargetTask {
	private final SaveTownTaskInput mInput;
	
	public SaveTownTask(final SaveTownTaskInput input) {
		super();
		mInput = input;
	}

	@Override
	public final boolean isRunning() {
		// Pending and running both count, so a queued task still reports itself as busy; a
		// FINISHED task returns false.
		return getStatus() == AsyncTask.Status.PENDING || getStatus() == AsyncTask.Status.RUNNING;
	}

	@Override
	public final long getTargetId() {
		return mInput.mTown.id;
	}

    @Override
	protected final void onPreExecute() {
		// Runs on the UI thread before the save; onPostExecute compares against this reset value
		// to detect editing that began during the save.
		SP.getDef().edit().putInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING.mValue).apply();
	}

	@Override
    protected final SaveTownTaskResult doInBackground(final Object... params) {
    	return saveTown();
    }
	
	@Override
	protected final void onPostExecute(final Object input) {
		final SaveTownTaskResult result = (SaveTownTaskResult)input;
		if (result.mSaveSucceeded) {
			if (result.mSaveSucceeded) {
				EventBus.getDefault().post(new EventAddOrUpdateTownMarker(result.mTown));
				
				// Feedback and page updates happen only when the page shows this town's id or id
				// 0; other pages are left alone.
				if (mInput.mPage != null && result.mTown != null &&
				(mInput.mPage.displayedId() == result.mTown.id || mInput.mPage.displayedId() == 0)) {
					// A nonzero "DETAIL_ID" preference selects the edit message, zero the
					// new-point message.
					final String succmsg = SP.getDef().getLong("DETAIL_ID", 0) != 0 ? "Thank you! Edit saved." : "Thank you! New point saved.";
					MainActivity.getSnackbarHandler().showSnackBar(succmsg);

					// Only move the detail view to the saved version if it showed no version or the one just before it.
					final long priorVersion = SP.getDef().getLong("DETAIL_VERSION", 0);
					// E.g. a page on version 4 moves to the saved version 5, while one on version
					// 3 keeps its older view.
					if (priorVersion == 0 || priorVersion == result.mTown.version - 1) {
			    		SP.getDef().edit()
			    			.putLong("DETAIL_ID", result.mTown.id)
			    			.putLong("DETAIL_VERSION", result.mTown.version)
			    			.putInt("DETAIL_TYPE", DetailTypeEnum.TOWN)
			    			.putBoolean("DETAIL_ISLASTVERSION", true)
			    			.apply();
						// The state was reset in onPreExecute, so any other value means editing
						// started during the save; then the page is not reloaded, though the
						// preferences above were already changed.
						if (SP.getDef().getInt("DETAIL_EDIT_STATE", EditState.NOT_EDITING.mValue) == EditState.NOT_EDITING.mValue) {	
							mInput.mPage.setOverriddenVersion(Optional.absent());
							mInput.mPage.reload();
						}
					}
					
					// Runs even when the version branch above was skipped, since it depends only
					// on the displayed id and the town id.
					if (mInput.mPage.displayedId() == 0 && result.mTown.id < 0) {
						EventBus.getDefault().post(new EventReloadMapOrdering(
								Optional.of(Long.valueOf(result.mTown.id)),
								Optional.of(DetailTypeEnum.TOWN),
								Optional.absent()));
					}
				}
				
				// Refresh feeds.
				EventBus.getDefault().post(new EventReloadFeed());
			}
		}
	}

	private SaveTownTaskResult saveTown() {
	    final SaveTownTaskInput input = mInput;
        try {
            if (input.mCoordsChanged) {
                // Recompute the main-track mileage for the new coordinates.
                final Optional<MileageCalculator> mc = MileageCalculator.getInstance(SP.getDef().getLong("SELECTED_TRAIL", 3));
                if (mc.isPresent()) {
                    final Optional<Integer> late6 = TagUtils.getIntByKey(input.mTown.tags, "late6");
                    final Optional<Integer> lone6 = TagUtils.getIntByKey(input.mTown.tags, "lone6");
                    if (late6.isPresent() && lone6.isPresent()) {
                        final List<MileageCalculator.MileageCalculatorResult> m = mc.get().computeMileage(new LatLngE6(late6.get(), lone6.get()), MileageCalculator.IncludeTracks.MAIN_TRACK_ONLY);
                        if (m.get(0) != null) {
                            // If there are any other mileages of this selector id, remove them.
                            if ((input.mTown.mileages != null ? input.mTown.mileages.size() : 0) > 0) {
                                // Removal goes through the iterator so the set can be changed
                                // while it is scanned.
                                for (Iterator<Mileage> mit = input.mTown.mileages != null ? input.mTown.mileages.iterator() : null; mit.hasNext(); ) {
                                    if (mit.next().selector_id == m.get(0).mileage.selector_id) {
                                        mit.remove();
                                    }
                                }
                            }
                            final Relation town = input.mTown;
                            final Mileage mileage = m.get(0).mileage;
                            if (town.mileages == null) {
                                town.mileages = new HashSet<Mileage>();
                            }
                            town.mileages.add(mileage);
                        }
                    }
                }
            }
            
            final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
            final RelationWrapper w = new RelationWrapper(input.mTown);
            // The relation returned by write is the one reported back, with its id and version.
            final Relation written = w.write(oplist, WriteParams.USER_META_ONLY);
            if (Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD)) {
                return new SaveTownTaskResult(written, written.id, written.version, true);
            }
        } catch (OperationApplicationException|RemoteException|ClassNotFoundException e) {
            // Write failures are only logged; control falls through to the failure result below.
            e.printStackTrace();
        }

        // A failed save carries a null town, so onPostExecute posts nothing.
        return new SaveTownTaskResult(null, input.mTown.id, input.mTown.version, false);
    }
}
