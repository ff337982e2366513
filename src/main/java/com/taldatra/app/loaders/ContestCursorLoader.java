/*
 * Loads every contest row, left-joined to its selector_map entry for the selected trail, by
 * running raw SQL directly on the master provider's database instead of going through a content
 * URI. An inner ContentObserver asks the loader to reload only when it is notified with
 * FEED_NOTIFICATION_URI.
 */
package com.taldatra.app.loaders;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;

/**
 * A loader that queries the contests of the selected trail from the {@link MasterProvider}.
 */
public final class ContestCursorLoader extends CursorLoaderNoObserver {
	
	private final ContestContentObserver mObserver;

	public ContestCursorLoader() {
		super(MyApplication.getInstance());
		mObserver = new ContestContentObserver();
	}
	
	@Override
	final public Cursor loadInBackground() {

		final String READ = "SELECT * FROM contests c LEFT JOIN selector_map sm ON (sm.target_id=c.id AND sm.target_version=c.version AND sm.selector_id=?)";
		final long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3L);

		// getLocalContentProvider returns the provider only when it runs in the same process, and
		// the cast requires it to be a MasterProvider.
		final MasterProvider myContentProvider = (MasterProvider) MyApplication.getInstance().getContentResolver().acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
		final SQLiteDatabase db = myContentProvider.myOpenHelper.getWritableDatabase();

		final String[] selectionArgs = new String[1];
		// The selector id is bound to the ? placeholder. Because of the LEFT JOIN, contests
		// without a matching mapping still appear, with null sm columns.
		selectionArgs[0] = String.valueOf(selector_id);

		return db.rawQuery(READ, selectionArgs);
	}
	
	private final class ContestContentObserver extends ContentObserver {
		ContestContentObserver() {
			super(new Handler());
		}

		@Override
		public final boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public final void onChange(boolean selfChange, Uri uri) {

			if (uri != null && uri.equals(MasterContract.FEED_NOTIFICATION_URI)) {
				ContestCursorLoader.this.onContentChanged();
			}

		}
	}

}
