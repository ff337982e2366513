/*
 * Loads, on a background pool thread, everything a detail view needs for the selected trail
 * (preference SELECTED_TRAIL, default 3). loadInBackground builds one SQL union of points, towns
 * and tracks sorted by cleaned mileage. It passes it through the content provider as a raw-query
 * URI parameter and turns the rows into ordered items with scroll flags. It then adds separate
 * track and town maps and the selector. The Loader lifecycle overrides cache the last result in
 * mDetailObjectOrder, re-deliver it on start and reload when content is flagged as changed or
 * nothing is cached.
 */
package com.taldatra.app.loaders;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.util.Enums.DetailTypeEnum;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.SP;
import com.taldatra.hamp.type.Selector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DetailObjectOrderLoader extends ThreadPoolAsyncTaskLoader<DetailObjectOrder> {
	/**
	 * Last delivered result; set in deliverResult, replayed by onStartLoading, cleared in onReset.
	 */
	private DetailObjectOrder mDetailObjectOrder = null;
	/**
	 * Created during construction, so its Handler binds to the constructing thread's Looper; it is
	 * unregistered in onReset.
	 */
	private final FullBaseContentObserver mObserver = new FullBaseContentObserver();

	public DetailObjectOrderLoader(final Context ctx) {
		super(ctx);
	}

	/**
	 * Reads id, clean_mileagee5 and detail_type rows in query order and appends an item per row
	 * with scroll flags derived from whether the row and its neighbours have a mileage.
	 */
	private final static List<DetailObjectOrderItem> loadOrder(final String sql) {
		final List<DetailObjectOrderItem> ret = new ArrayList<>();
		
		// at each site,  we should PROBABLY ONLY show 1 each if we have that !!! table stuff up top vs having a bunch of tables
		// on the selected trail thing
		ret.add(new DetailObjectOrderItem(0, DetailTypeEnum.POINT, false, false));
		// These three id-0 entries always precede the query rows and are never rewritten, because
		// prevScrollRight only turns true after a cursor row, so the backward fix below only ever
		// edits a query row.
		ret.add(new DetailObjectOrderItem(0, DetailTypeEnum.TOWN,  false, false));
		ret.add(new DetailObjectOrderItem(0, DetailTypeEnum.TRACK, false, false));
		boolean prevScrollRight = false;
		
		Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
		try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				do {
					long id = c.getLong(c.getColumnIndexOrThrow("id"));
					DetailTypeEnum detail_type = DetailTypeEnum.findByValue(c.getInt(c.getColumnIndexOrThrow("detail_type")));
					// Index 1 is clean_mileagee5 in the query from loadInBackground, so a null
					// mileage clears both flags; changing that column order breaks this.
					boolean slnull = c.isNull(1);
					boolean scrollLeft = slnull? false :true;
					boolean scrollRight = slnull? false :true;
					
					// The else-if means a single-row cursor only loses scrollLeft, since position
					// 0 is also the last row.
					if (c.getPosition() == 0) {
						// scrollLeft false
						scrollLeft = false;
					} else if (c.getPosition() == c.getCount()-1) {
						// scrollRight false
						scrollRight = false;
					}
					
					// A row that cannot scroll left also stops its predecessor scrolling right, by
					// replacing that item. Example rows with mileages 100, null, 300 give
					// (false,true), then (false,false), which turns the first into (false,false),
					// then (true,false).
					if (scrollLeft == false && prevScrollRight == true && ret.size() > 0) {
						DetailObjectOrderItem dooi = ret.get(ret.size()-1);
						ret.remove(ret.size()-1);
						ret.add(new DetailObjectOrderItem(dooi.mId, dooi.mDetailType, dooi.mScrollLeft, false));
					}
					prevScrollRight = scrollRight;
					
					ret.add(new DetailObjectOrderItem(id, detail_type, scrollLeft, scrollRight));
				} while (c.moveToNext());
			}
		}
		
		return ret;
	}
	
	/**
	 * Maps each track id linked to the selected trail through selector_map to an item with its
	 * name and description. Each id is grouped to its highest version, and only groups with
	 * deleted=0 are kept.
	 */
	private final static Map<Long, Item> loadAllTracks() {
		final Map<Long, Item> allTracks = new HashMap<>();
		String sql = "SELECT tmax.id id, tmax.name name, tmax.description description FROM "
				+ " (SELECT id, MAX(version) version, name, description FROM tracks"
				+ " GROUP BY id HAVING deleted=0) tmax"
				+ " LEFT JOIN selector_map sm ON "
				+ " (sm.target_id=tmax.id AND sm.target_version=tmax.version)"
				+ " WHERE sm.selector_id="+SP.getDef().getLong("SELECTED_TRAIL", 3);
		Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
		try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				do {
					long   id          = c.getLong  (c.getColumnIndexOrThrow("id"));
					String name        = c.getString(c.getColumnIndexOrThrow("name"));
					String description = c.getString(c.getColumnIndexOrThrow("description"));
					
					allTracks.put(id, new Item(id, name, description, null, FilterableOfferTypeEnum.TRACKS));
				} while (c.moveToNext());
			}
		}
		
		return allTracks;
	}
	
	/**
	 * Maps every row of towns_and_children to a town item; no trail filter is applied.
	 */
	private final static Map<Long, Item> loadAllTowns() {
		final Map<Long, Item> allTowns = new HashMap<>();
		final String sql = "SELECT id, name, description FROM towns_and_children;";
		final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
		try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
			if (c != null && !c.isClosed() && c.moveToFirst()) {
				do {
					long   id          = c.getLong  (c.getColumnIndexOrThrow("id"));
					String name        = c.getString(c.getColumnIndexOrThrow("name"));
					String description = c.getString(c.getColumnIndexOrThrow("description"));
					
					allTowns.put(id, new Item(id, name, description, null, FilterableOfferTypeEnum.TOWNS));
				} while (c.moveToNext());
			}
		}
		
		return allTowns;
	}
	
	/**
	 * Reads the selected trail's selector without resources; an IllegalArgumentException is
	 * printed and yields null.
	 */
	private final static Selector loadSelector() {
		Selector ret = null;
		try {
			long selector_id = SP.getDef().getLong("SELECTED_TRAIL", 3);
			ret = new SelectorWrapper()
					.read(selector_id, Optional.absent(), false, false);
		} catch (IllegalArgumentException e) { e.printStackTrace(); ret = null; }
		
		return ret;
	}
	
	@Override
	public final DetailObjectOrder loadInBackground() {
		// Inserted directly into the SQL text as a number; the three subqueries all filter on it.
		String selector_id = String.valueOf(SP.getDef().getLong("SELECTED_TRAIL", 3));
		StringBuilder table_sql = new StringBuilder();
		table_sql.append("SELECT pmax.id id, ");
		// A point gets a mileage only when one exists, milesfromtraile5 is under 20000 and no
		// extra-track mileage row exists for it on this selector; otherwise it is NULL.
		table_sql.append(" ( CASE WHEN m.mileagee5 IS NOT NULL");
		table_sql.append(" AND m.milesfromtraile5 < 20000");
		table_sql.append(" AND NOT EXISTS ");
		table_sql.append(" (SELECT isExtraTrack FROM mileages");
		table_sql.append(" WHERE target_id=pmax.id");
		table_sql.append(" AND target_version=pmax.version");
		table_sql.append(" AND selector_id=").append(selector_id);
		table_sql.append(" AND isExtraTrack=1)");
		table_sql.append(" THEN m.mileagee5 ELSE NULL END ) clean_mileagee5,");
		// The column order id, clean_mileagee5, detail_type is relied on by loadOrder's isNull(1).
		table_sql.append(DetailTypeEnum.POINT.mValue).append(" detail_type ");
		table_sql.append("FROM");
		table_sql.append(" (SELECT id, MAX(version) version, name FROM points");
		table_sql.append(" GROUP BY id HAVING deleted=0");
		table_sql.append(" AND EXISTS");
		table_sql.append(" (SELECT * FROM selector_map WHERE target_id=id AND target_version=version");
		table_sql.append(" AND selector_id=").append(selector_id).append(") ) pmax");
		table_sql.append(" LEFT JOIN mileages m");
		table_sql.append(" ON (m.target_id=pmax.id AND m.target_version=pmax.version");
		table_sql.append(" AND m.isExtraTrack=0 AND m.selector_id=").append(selector_id).append(") ");
		// Towns are relations tagged type=town on this selector, with NULL mileage.
		table_sql.append("UNION ");
		table_sql.append("SELECT rmax.id, NULL clean_mileagee5, ").append(DetailTypeEnum.TOWN.mValue).append(" detail_type FROM (");
		table_sql.append("SELECT id, MAX(version) version FROM relations GROUP BY id HAVING deleted=0");
		table_sql.append(" AND EXISTS (SELECT * FROM selector_map WHERE target_id=id AND target_version=version");
		table_sql.append(" AND selector_id=").append(selector_id).append(")");
		table_sql.append(" AND EXISTS (SELECT * FROM tags WHERE target_id=id AND target_version=version");
		table_sql.append(" AND k='type' AND v='town') ) rmax ");
		table_sql.append("UNION ");
		// Tracks on this selector, also with NULL mileage.
		table_sql.append("SELECT tmax.id, NULL clean_mileagee5, ").append(DetailTypeEnum.TRACK.mValue).append(" detail_type FROM (");
		table_sql.append("SELECT id, MAX(version) version FROM tracks");
		table_sql.append(" GROUP BY id HAVING deleted=0");
		table_sql.append(" AND EXISTS (SELECT * FROM selector_map WHERE target_id=id AND target_version=version");
		table_sql.append(" AND selector_id=").append(selector_id).append(") ) tmax");
		// The sort applies to the whole union and fixes the order loadOrder assigns scroll flags
		// in.
		table_sql.append(" ORDER BY clean_mileagee5 ASC");

		String sql = table_sql.toString();
		
		// Four separate reads run one after another on the loader thread, and a change between
		// them is not seen as a single snapshot.
		final List<DetailObjectOrderItem> orderList = loadOrder(sql);
		
		Map<Long, Item> allTracks = loadAllTracks();
		Map<Long, Item> allTowns  = loadAllTowns();
		
		return new DetailObjectOrder(orderList, allTracks, allTowns, loadSelector());
	}

	@Override
	protected final void onStartLoading() {
	    // Shows the cached result at once, then reloads if a change was flagged while stopped or
	    // nothing is cached yet.
	    if (mDetailObjectOrder != null) {
	        deliverResult(mDetailObjectOrder);
	    }
	    if (takeContentChanged()) {
	    	forceLoad();
	    } else if (mDetailObjectOrder == null) {
	    	forceLoad();
	    }
	}

	@Override
	protected final void onStopLoading() {
	    // Attempt to cancel the current load task if possible.
	    cancelLoad();
	}

	@Override
	protected final void onReset() {
	    super.onReset();
	    // Ensure the loader is stopped
	    onStopLoading();
	    MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
	    mDetailObjectOrder = null;
	}

	/**
	 * @param data
	 * @see android.content.Loader#deliverResult(Object)
	 */
	@Override
	public final void deliverResult(final DetailObjectOrder data) {
	    // Results arriving after reset are dropped; otherwise they are cached, and they are passed
	    // on only while started.
	    if (isReset()) {
	        // An async query came in while the loader is stopped
	        return;
	    }
	    mDetailObjectOrder = data;
	
	    if (isStarted()) {
	        super.deliverResult(data);
	    }
	}

	private final class FullBaseContentObserver extends ContentObserver {
		FullBaseContentObserver() {
	        super(new Handler());
	    }
	
		/* (non-Javadoc)
		 * @see android.database.ContentObserver#deliverSelfNotifications()
		 */
		@Override
		public final boolean deliverSelfNotifications() {
	        // Returning false means changes this app's own observer triggers are not reported back
	        // to it.
	        return false;
	    }
	
		/* (non-Javadoc)
		 * @see android.database.ContentObserver#onChange(boolean, android.net.Uri)
		 */
		@Override
	    public final void onChange(final boolean selfChange, final Uri uri) {
	        // onContentChanged reloads at once while started, or sets the flag that onStartLoading
	        // consumes.
	        onContentChanged();
	    }
	}
}
