/*
 * Binds a RecyclerView to a Cursor, with subclasses supplying the view holders. setCursor swaps in
 * a new cursor, closes the old one unless both are wrappers around the same inner cursor, clears
 * the fragment's recycled view pool and calls notifyDataSetChanged. That call reaches the observer
 * registered in the constructor, which lets the fragment check whether the list is empty.
 * getItemCount reads the current cursor's row count. findPosition walks that same cursor under a
 * lock to map an id, and optionally a version, to a row position, and it leaves the shared cursor
 * on the matched row or past the end.
 */
package com.taldatra.app.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.support.v7.widget.RecyclerView;

import com.google.common.base.Optional;
import com.taldatra.app.filtering.CursorWTree;
import com.taldatra.app.filtering.FilteredCursorWrapper;
import com.taldatra.app.fragments.SimpleRecyclerViewFragment;

import java.util.Map;
import java.util.TreeMap;

public abstract class BaseRecyclerCursorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
		implements BaseRecyclerCursorAdapterIf {

	/**
	 * Current data source. It stays null until the first setCursor call and counts as zero rows
	 * until then.
	 */
	protected Cursor mCursor;
	public Activity mActivityContext = null;
    public SimpleRecyclerViewFragment mSimpleRecyclerViewFragment = null;

	public BaseRecyclerCursorAdapter(Activity aActivityContext,
                                     SimpleRecyclerViewFragment aSimpleRecyclerViewFragment) {
		mActivityContext = aActivityContext;
        mSimpleRecyclerViewFragment = aSimpleRecyclerViewFragment;
		// Stable ids let RecyclerView keep items matched across notifyDataSetChanged, so
		// subclasses must return a unique, unchanging getItemId for each row.
		setHasStableIds(true);
        // Each notifyDataSetChanged from setCursor lands here, so the fragment passed to the
        // constructor must be non-null by then, even though setCursor checks it before its own
        // uses.
        registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                mSimpleRecyclerViewFragment.checkAdapterIsEmpty();
            }
        });
	}

	/**
	 * Passing the same cursor object again does nothing. A replaced cursor is closed unless the
	 * old and new cursors wrap the same inner cursor, because closing a CursorWrapper closes what
	 * it wraps, and the new wrapper still needs it.
	 */
	public final void setCursor(Cursor aCursor) {
		if (mCursor != null && mCursor != aCursor) {
            if (aCursor instanceof CursorWTree && mCursor instanceof CursorWTree) {
                // Example: refiltering gives a new wrapper around the same query cursor, so the
                // else branch keeps that cursor open. A fresh query gives a different inner
                // cursor, so the old one is closed.
                if (((CursorWrapper) mCursor).getWrappedCursor() != ((CursorWrapper) aCursor).getWrappedCursor()) {
                    mCursor.close();
                    mCursor = aCursor;
                    if (mSimpleRecyclerViewFragment != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                        // Clearing the pool discards recycled holders from the previous data set
                        // so they are not reused for the new rows.
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                    return;
                } else {
                    mCursor = aCursor;
                    if (mSimpleRecyclerViewFragment != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                    return;
                }
            } else if (aCursor instanceof CursorWrapper && mCursor instanceof CursorWrapper) {
                if (((CursorWrapper) mCursor).getWrappedCursor() != ((CursorWrapper) aCursor).getWrappedCursor()) {
                    mCursor.close();
                    mCursor = aCursor;
                    if (mSimpleRecyclerViewFragment != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                    return;
                } else {
                    mCursor = aCursor;
                    if (mSimpleRecyclerViewFragment != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                            mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                    return;
                }
            } else {
                if (mCursor == aCursor)
                    return;
                // Plain cursors, or a wrapper swapped for a non-wrapper, share no inner cursor, so
                // in this branch the old cursor is closed.
                mCursor.close();
                mCursor = aCursor;
                if (mSimpleRecyclerViewFragment != null &&
                        mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                        mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                    mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
                }
                notifyDataSetChanged();
            }
		}

		// This covers the first assignment, and also the state left when a cursor was swapped for
		// null above.
		if (mCursor == null) {
			mCursor = aCursor;
            if (mSimpleRecyclerViewFragment != null &&
                    mSimpleRecyclerViewFragment.getRecyclerView() != null &&
                    mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool() != null) {
                mSimpleRecyclerViewFragment.getRecyclerView().getRecycledViewPool().clear();
            }
            notifyDataSetChanged();
		}
	}

	public final Cursor getCursor() {
		return mCursor;
	}

	@Override
	public int getItemCount() {
		// Having no cursor yet gives an empty list rather than an error.
		if (mCursor == null) {
			return 0;
		} else {
			return mCursor.getCount();
		}
	}

	/**
	 * Returns the adapter position of the row whose id column equals aId. When a version is given,
	 * only an exact id-and-version match counts. Without a version, the row with the highest
	 * version wins. Throws if the cursor lacks an id or version column. Returns absent when there
	 * is no cursor, the cursor is empty or nothing matches.
	 */
	public Optional<Integer> findPosition(final long aId, final Optional<Long> aVersion) {

        if (mCursor == null) {
            return Optional.absent();
        }
        final int idColumnIndex = mCursor.getColumnIndexOrThrow("id");
        final int versionColumnIndex = mCursor.getColumnIndexOrThrow("version");
        final TreeMap<Long, Integer> versions = new TreeMap<Long, Integer>();

        // A filtered wrapper is locked through its inner cursor, so this scan excludes any other
        // block synchronized on that same inner cursor.
        Cursor cursor = mCursor;
        if (cursor instanceof FilteredCursorWrapper) {
            cursor = ((FilteredCursorWrapper) cursor).getWrappedCursor();
        }

        synchronized (cursor) {
            mCursor.moveToFirst();
            if (!mCursor.isAfterLast()) {
                do {

                    long neid = mCursor.getLong(idColumnIndex);
                    if (neid == aId) {

                        if (aVersion.isPresent()) {

                            // if passed a specific version, try to find that version of the item
                            long ver = mCursor.getLong(versionColumnIndex);
                            if (ver == aVersion.get()) {
                                // The first row matching both id and version ends the scan and
                                // leaves the cursor on that row.
                                return Optional.of(mCursor.getPosition());
                            }

                        }else{

                            long ver = mCursor.getLong(versionColumnIndex);
                            // Versions are the map keys, so a repeated version keeps the position
                            // of the later row.
                            versions.put(ver, mCursor.getPosition());

                        }

                    }

                } while (mCursor.moveToNext());
            }
        }

        // if they passed in a specific version of an item to find, then always return absent if not found
        if (aVersion.isPresent()) {
            return Optional.absent();
        } else {

            // if they did not pass in a specific version of the item, go for the latest version found
            if(!versions.isEmpty()){
                // Example: id 5 at position 2 with version 1 and at position 7 with version 3
                // gives versions {1=2, 3=7}. lastEntry holds the highest version, so position 7 is
                // returned.
                Map.Entry<Long, Integer> lastEntry = versions.lastEntry();
                return Optional.of(lastEntry.getValue());
            }

            return Optional.absent();
        }
    }

}
