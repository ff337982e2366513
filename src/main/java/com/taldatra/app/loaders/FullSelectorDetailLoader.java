/*
 * The loader caches its last result, redelivers it on start, and reloads when its ContentObserver
 * on the selectors URI reports a change or when nothing is cached. loadDetail reads the trail id
 * and active version from shared preferences and falls back to the latest version when that
 * version row is missing. It then reads the selector and its version list through the provider's
 * rawquery URI. The observer is registered in the constructor and unregistered in onReset.
 */
package com.taldatra.app.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Selector;

/**
 * Loads the selected trail's Selector and its version history,
 * reloading when selectors change.
 */
public final class FullSelectorDetailLoader extends ThreadPoolAsyncTaskLoader<FullSelectorDetail> {

	private FullSelectorDetail mFullSelectorDetail;

	private FullSelectorDetailContentObserver mObserver;

	private final class FullSelectorDetailContentObserver extends ContentObserver {
		public FullSelectorDetailContentObserver() {
			// new Handler() binds to the Looper of the thread that builds the loader, so onChange
			// runs there.
			super(new Handler());
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange, Uri uri) {
			// onContentChanged forces a load while started. Otherwise it flags the change for
			// takeContentChanged in onStartLoading.
			onContentChanged();
		}		
	}
	
	@Override
	public FullSelectorDetail loadInBackground() {
		return loadDetail();
	}

	public FullSelectorDetailLoader(final Context context) {
		super(context);
		mObserver = new FullSelectorDetailContentObserver();
		final Uri URI = MasterContract.Selectors.CONTENT_URI;
		// notifyForDescendants is true, so changes on any URI under the selectors URI also trigger
		// a reload.
		MyApplication.getInstance().getContentResolver().registerContentObserver(URI, true, mObserver);
	}

	@Override
	protected void onStartLoading() {
		if (mFullSelectorDetail != null) {
			deliverResult(mFullSelectorDetail);
		}

		// Reloads after a change seen while stopped, or when nothing is cached. The cached result
		// is shown first anyway.
		if (takeContentChanged() || mFullSelectorDetail == null) {
			forceLoad();
		}
	}

	@Override
	protected void onStopLoading() {
		cancelLoad();
	}

	@Override
	protected void onReset() {
		super.onReset();
		onStopLoading();
		MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
		mFullSelectorDetail = null;
	}

	/**
	 * Loads the selected selector, in the active version if that still exists, and its versions.
	 *
	 * @return the detail, or null if reading the selector failed
	 */
	private static FullSelectorDetail loadDetail() {

		final long selector_id;

		FullSelectorDetail ret;

		ret = null;

		selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3);

		Selector selector;
		Cursor versionsCursor;
		boolean versionExists = false;


		Optional<Long> version = Optional.absent();
		// 0 means no active version is saved.
		if (SP.getDef().getLong("DETAIL_SELECTOR_ACTIVE_VERSION", 0) != 0) {
			version = Optional.of(SP.getDef().getLong("DETAIL_SELECTOR_ACTIVE_VERSION", 0));
		}

		if (version.isPresent()) {
			// A saved version is kept only if a selectors row with this id and version exists. For
			// example, a saved version 7 that is gone falls back to absent.
			try (
					final Cursor cursor = loadCursor(new StringBuilder("SELECT id, version FROM selectors WHERE id=" + selector_id + " AND version=" + String.valueOf(version.get())).toString());
			) {
				if ((cursor != null) && !(cursor.isClosed()) && cursor.getCount() > 0) {
					versionExists = true;
				}
			} catch (final SQLException sqle) {
				sqle.printStackTrace();
			}
		}

		// The fallback to the latest version is recorded in the is-last-version flag. When the
		// saved version exists, that flag is left untouched.
		if (!versionExists) {
			version = Optional.absent();
			SP.getDef().edit().putBoolean("DETAIL_SELECTOR_ACTIVE_ISLASTVERSION", true).apply();
		}

		try {
			selector = new SelectorWrapper().read(selector_id, version, true, false);

			// This is the same version-list query as for points, with selector_id concatenated
			// into the SQL.
			versionsCursor = loadCursor(new StringBuilder(
					"SELECT a.id, a.version, b.committime, umax.displayname, b.user_id " +
							" FROM selectors a " +
							" LEFT JOIN changesets b ON ( a.changeset_id = b.id ) " +
							" LEFT JOIN " +
							" ( SELECT id, MAX(version) version, displayname FROM users GROUP BY id ) AS umax " +
							" ON ( b.user_id = umax.id ) " +
							" WHERE a.id=" + selector_id + " AND a.deleted=0 GROUP BY a.id, a.version ORDER BY a.version DESC; "
			).toString());

			ret = new FullSelectorDetail(selector, versionsCursor);
		} catch (final IllegalArgumentException iae) {
			iae.printStackTrace();
		}

		return ret;
	}

	/**
	 * Sends the result of the load to the registered listener.
	 */
	@Override
	public void deliverResult(final FullSelectorDetail fullSelectorDetail) {
		// Results arriving after reset are dropped and not cached.
		if (isReset()) {
			return;
		}

		mFullSelectorDetail = fullSelectorDetail;

		// While stopped, the result is only cached, and onStartLoading delivers it later.
		if (isStarted()) {
			super.deliverResult(fullSelectorDetail);
		}
	}

	private static Cursor loadCursor(final String query) {
		final Uri resultUri;
		// The SQL goes in the rawquery parameter of the base content URI, the same path
		// loadNumberOfViews uses.
		resultUri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", query).build();
		return MyApplication.getInstance().getContentResolver().query(resultUri, null, null, null, null);
	}
}
