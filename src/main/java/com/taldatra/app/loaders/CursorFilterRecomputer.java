/*
 * Serializes cursor filter recomputation through static state. When mTask holds no task, a new
 * RecomputeCursorFilterTask starts at once; otherwise mQueueAnother is set. mTask has to be set
 * back to null before another call can start a task.
 */
package com.taldatra.app.loaders;

import android.database.Cursor;

import com.taldatra.app.asynctasks.RecomputeCursorFilterInput;
import com.taldatra.app.asynctasks.RecomputeCursorFilterTask;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;

public final class CursorFilterRecomputer {

	public static RecomputeCursorFilterTask mTask = null;
	public static boolean mQueueAnother = false;
	
	public static Cursor recomputeCursorFilterAndReturnCursor(Cursor cursor) {
		// Returns its argument unchanged.
		return cursor;
	}

	public static void recomputeCursorFilter(SimpleRecyclerViewFragment<Cursor> srvf) {

		if (mTask != null) {
			// Will make another call when finished.
			mQueueAnother = true;
		} else {

			// Make the call immediately.
			RecomputeCursorFilterInput input = new RecomputeCursorFilterInput(srvf);
			mTask = new RecomputeCursorFilterTask(input);
			mTask.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.RECOMPUTE_CURSOR_FILTER, new Void[0]);

		}

	}

}
