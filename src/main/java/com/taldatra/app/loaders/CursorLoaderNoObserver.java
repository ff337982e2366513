package com.taldatra.app.loaders;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.OperationCanceledException;

/**
 * A cursor loader that does not watch its cursor for changes: it reloads only when told to
 * ({@link #onContentChanged()}, e.g. from a subclass's own content observer). A subclass sets the
 * query fields and calls {@link #loadInBackground()}, or loads its cursor itself. A limit of -1
 * means no limit; otherwise " LIMIT n OFFSET m" follows the sort order.
 */
public class CursorLoaderNoObserver extends AsyncTaskLoader<Cursor> {

    protected Uri mUri;
    protected String[] mProjection;
    protected String mSelection;
    protected String[] mSelectionArgs;
    protected String mSortOrder;
    protected int mLimit = -1;
    protected int mOffset = 0;

    private Cursor mCursor;
    private CancellationSignal mCancellationSignal;

    public CursorLoaderNoObserver(final Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        synchronized (this) {
            if (isLoadInBackgroundCanceled()) {
                throw new OperationCanceledException();
            }
            mCancellationSignal = new CancellationSignal();
        }
        try {
            final String sortOrder = mLimit < 0 ? mSortOrder
                    : (mSortOrder == null ? "" : mSortOrder) + " LIMIT " + mLimit + " OFFSET " + mOffset;
            final Cursor cursor = getContext().getContentResolver().query(mUri, mProjection, mSelection,
                    mSelectionArgs, sortOrder, mCancellationSignal);
            if (cursor != null) {
                cursor.getCount(); // fill the window here, in the background
            }
            return cursor;
        } finally {
            synchronized (this) {
                mCancellationSignal = null;
            }
        }
    }

    @Override
    public void cancelLoadInBackground() {
        super.cancelLoadInBackground();
        synchronized (this) {
            if (mCancellationSignal != null) {
                mCancellationSignal.cancel();
            }
        }
    }

    @Override
    public void deliverResult(final Cursor cursor) {
        if (isReset()) {
            if (cursor != null) {
                cursor.close();
            }
            return;
        }
        final Cursor oldCursor = mCursor;
        mCursor = cursor;
        if (isStarted()) {
            super.deliverResult(cursor);
        }
        if (oldCursor != null && oldCursor != cursor && !oldCursor.isClosed()) {
            oldCursor.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (mCursor != null) {
            deliverResult(mCursor);
        }
        if (takeContentChanged() || mCursor == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    public void onCanceled(final Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
        }
        mCursor = null;
    }
}
