/*
 * Loads the ETA of the current resupply order on a thread-pool loader and caches it in mEta, so
 * that on start the cached value goes out at once and a new query runs only when content has
 * changed or nothing is cached. deliverResult stores each result, passes it on only while the
 * loader is started and drops results after a reset. onReset cancels any load in progress,
 * unregisters the observer and clears the cache. The observer reloads on a change to the Points
 * URI for the id stored under "DETAIL_ID", which is read when the notification arrives.
 */
package com.taldatra.app.fragments.resupply.loaders;

import android.content.ContentUris;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.loaders.ThreadPoolAsyncTaskLoader;
import com.taldatra.app.util.SP;

public final class EtaLoader extends ThreadPoolAsyncTaskLoader<Eta> {
	private static Eta loadEtaInBackground() {
		Eta eta = null;
		final long orderId = SP.getDef().getLong("RESUPPLY_ORDER_ID", 0L);
		// The order id comes from the same preference key that CartLoader uses, and it defaults to
		// 0.
		final String query = "SELECT eta FROM unsubmittedOrders WHERE orderId=" + orderId;
		final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
		try {
			try (Cursor cursor = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
				// No matching row leaves the ETA null.
				if (cursor != null && !cursor.isClosed() && cursor.moveToFirst()) {
					eta = new Eta(cursor.getLong(cursor.getColumnIndexOrThrow("eta")));
				}
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			eta = null;
		}
		return eta;
	}

	private final EtaContentObserver mObserver;
	private Eta mEta;

	public EtaLoader(final Context context) {
		super(context);
		mObserver = new EtaContentObserver();
	}

	@Override
	protected final void onStartLoading() {
		if (mEta != null) {
			deliverResult(mEta);
		}
		// A null result is never cached as a value, so an order with no ETA row queries again on
		// every start.
		if (takeContentChanged() || mEta == null) {
			forceLoad();
		}
	}

	@Override
	public final Eta loadInBackground() {
		return loadEtaInBackground();
	}

	@Override
	protected final void onStopLoading() {
		// Cancels any load in progress, but the cached ETA is kept for the next start.
		cancelLoad();
	}

	@Override
	protected final void onReset() {
		super.onReset();
		onStopLoading();
		MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
		mEta = null;
	}

	@Override
	public final void deliverResult(final Eta eta) {
		if (!isReset()) {
			// The result is cached even while the loader is stopped, so onStartLoading can deliver
			// it later.
			this.mEta = eta;
			if (isStarted()) {
				super.deliverResult(mEta);
			}
		}
	}

	private final class EtaContentObserver extends ContentObserver {
		EtaContentObserver() {
			super(new Handler());
		}

		@Override
		public final boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public final void onChange(final boolean selfChange, final Uri uri) {
			// The DETAIL_ID id is read at each notification, so the URI matched follows the
			// preference's current value.
			if (uri != null && uri.equals(ContentUris.withAppendedId(MasterContract.Points.CONTENT_URI, SP.getDef().getLong("DETAIL_ID", 0L)))) {
				onContentChanged();
			}
		}
	}
}
