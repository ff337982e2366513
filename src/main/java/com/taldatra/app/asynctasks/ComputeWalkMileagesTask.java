package com.taldatra.app.asynctasks;

import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.util.Events.EventForceReloadFragment;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.ThreadPoolAsyncTask;

import org.greenrobot.eventbus.EventBus;

/**
 * Works out the user's walk from the start town to the end town of the trail: the trail mileages of
 * both ends and the length of the trail (SP WALK_START_MILEAGE_E5, WALK_END_MILEAGE_E5,
 * MAINLINE_MILEAGE_MAX_E5, WALK_REVERSED, then WALK_COMPUTED), so that trail mileages can be shown
 * as mileages along the walk ({@link #convertMileageForWalk}). Then the list reloads.
 */
public final class ComputeWalkMileagesTask extends ThreadPoolAsyncTask<Void, Void, Boolean> {

    private final ComputeWalkMileagesTaskInput mInput;

    public ComputeWalkMileagesTask(final ComputeWalkMileagesTaskInput input) {
        mInput = input;
    }

    /**
     * @param mainlinemileagee5 a trail (mainline) mileage in 1e-5 miles
     * @return the mileage from the walk's start, or absent if the place is not on the walk; the trail
     * mileage itself while no walk is computed
     */
    public static Optional<Integer> convertMileageForWalk(final int mainlinemileagee5) {
        if (!SP.getDef().getBoolean("WALK_COMPUTED", false)) {
            return Optional.of(mainlinemileagee5);
        }
        final int start = SP.getDef().getInt("WALK_START_MILEAGE_E5", 0);
        final int end = SP.getDef().getInt("WALK_END_MILEAGE_E5", 0);
        final int total = SP.getDef().getInt("MAINLINE_MILEAGE_MAX_E5", 0);
        final boolean reversed = SP.getDef().getBoolean("WALK_REVERSED", false);
        final int fromStart;
        final int length;
        if (SP.getDef().getBoolean("IS_MAINLINE_CIRCULAR", false) && total > 0) {
            fromStart = Math.floorMod(reversed ? start - mainlinemileagee5 : mainlinemileagee5 - start, total);
            final int l = Math.floorMod(reversed ? start - end : end - start, total);
            length = l == 0 ? total : l;
        } else {
            fromStart = start <= end ? mainlinemileagee5 - start : start - mainlinemileagee5;
            length = Math.abs(end - start);
        }
        return fromStart >= 0 && fromStart <= length ? Optional.of(fromStart) : Optional.<Integer>absent();
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        try {
            final Optional<Integer> start = queryInt("SELECT m.mileagee5 FROM mileages m WHERE m.isextratrack=0 AND m.walk_hash=0"
                    + " AND m.selector_id=" + mInput.mSelectorId + " AND m.target_id=" + mInput.mStartTownId
                    + " ORDER BY m.target_version DESC LIMIT 1");
            final Optional<Integer> end = queryInt("SELECT m.mileagee5 FROM mileages m WHERE m.isextratrack=0 AND m.walk_hash=0"
                    + " AND m.selector_id=" + mInput.mSelectorId + " AND m.target_id=" + mInput.mEndTownId
                    + " ORDER BY m.target_version DESC LIMIT 1");
            final Optional<Integer> total = queryInt("SELECT MAX(mileagee5) FROM mileages WHERE isextratrack=0 AND walk_hash=0"
                    + " AND selector_id=" + mInput.mSelectorId);
            if (isCancelled() || !start.isPresent() || !end.isPresent() || !total.isPresent()) {
                return false;
            }
            SP.getDef().edit()
                    .putInt("WALK_START_MILEAGE_E5", start.get())
                    .putInt("WALK_END_MILEAGE_E5", end.get())
                    .putInt("MAINLINE_MILEAGE_MAX_E5", total.get())
                    .putBoolean("WALK_REVERSED", mInput.mDirection.isPresent() && !mInput.mDirection.get())
                    .putBoolean("WALK_COMPUTED", true)
                    .commit();
            return true;
        } catch (final SQLException e) {
            return false;
        }
    }

    private static Optional<Integer> queryInt(final String sql) {
        final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
        try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
            if (c != null && c.moveToFirst() && !c.isNull(0)) {
                return Optional.of(c.getInt(0));
            }
        }
        return Optional.absent();
    }

    @Override
    protected void onPostExecute(final Boolean computed) {
        if (computed) {
            EventBus.getDefault().post(new EventForceReloadFragment(1, null));
        }
    }
}
