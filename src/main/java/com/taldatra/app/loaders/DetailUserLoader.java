/*
 * Builds the detail record for the user whose id is stored in DETAIL_USER_ACTIVE_ID, on a
 * background pool thread. Through raw-query URIs it reads the user and the selected trail's
 * selector. When that user is the signed-in one, it also reads the other users and this user's
 * location-sharing settings. It adds everyone sharing location with the signed-in user and the
 * signed-in user's votes on the profile's first resource. An observer on the users, resources and
 * tags URIs reloads the result. Caching and delivery follow the same start, stop, reset and
 * deliver pattern as the other loaders.
 */
package com.taldatra.app.loaders;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.google.common.base.Optional;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.contentproviders.MasterContract;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.SelectorWrapper;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.util.Enums.FilterableOfferTypeEnum;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TagUtils;
import com.taldatra.hamp.type.Selector;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.Vote;
import com.taldatra.hamp.type.VoteType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DetailUserLoader extends ThreadPoolAsyncTaskLoader<FullUserDetail> {
	private FullUserDetail mFullUserDetail;
	
	/**
	 * Passed to the user read; nothing in this class changes them from true.
	 */
	private boolean mWithFullResources    = true;
	private boolean mWithPreviewResources = true;

	/**
	 * Registered in the constructor for three URIs with descendants included, so any change under
	 * them triggers a reload; unregistered in onReset.
	 */
	private final ForceLoadContentObserver mObserver = new ForceLoadContentObserver();

	public DetailUserLoader(final Context context) {
		super(context);
		
		MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.Users.CONTENT_URI, true, mObserver);
		MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.Resources.CONTENT_URI, true, mObserver);
		MyApplication.getInstance().getContentResolver().registerContentObserver(MasterContract.Tags.CONTENT_URI, true, mObserver);
	}

	@Override
	public final FullUserDetail loadInBackground() {
		// A failed read comes back as null, which is delivered and cached like any other result.
		return loadInBackgroundDetail().orNull();
	}
	
	@Override
	protected final void onStartLoading() {
	    if (mFullUserDetail != null) {
	        deliverResult(mFullUserDetail);
	    }
	    if (takeContentChanged()) {
	    	forceLoad();
	    } else if (mFullUserDetail == null) {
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
	    mFullUserDetail = null;
	    MyApplication.getInstance().getContentResolver().unregisterContentObserver(mObserver);
	}

	/**
	 * @param data
	 * @see android.content.Loader#deliverResult(Object)
	 */
	@Override
	public final void deliverResult(final FullUserDetail data) {
	    if (isReset()) {
	        // An async query came in while the loader is stopped
	        return;
	    }
		mFullUserDetail = data;

	    if (isStarted()) {
	        super.deliverResult(data);
	    }
	}
	
	private final Optional<FullUserDetail> loadInBackgroundDetail() {
		// With no stored id, -1 is used and the read decides what that yields.
		long active_id = SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", -1);
		UserWrapper uw = new UserWrapper();
		SelectorWrapper sw = new SelectorWrapper();
		User  u;
		FullUserDetail detail;
		
		try {
			u = uw.read(active_id, Optional.absent(), mWithFullResources, mWithPreviewResources, ReadType.USER);
			
			long selectorId = SP.getDef().getLong("SELECTED_TRAIL", 3);
			Selector s = sw.read(selectorId, Optional.absent(), false, false);
			
			SharingLocationOnOff sharingLocationOnOff = SharingLocationOnOff.FRIENDS;
			List<Item> sharingLocationWith = new ArrayList<>();
			Set<Item> othersSharingWithMe = new HashSet<>();
			List<Item> allUsers = new ArrayList<>();
			
			// The user list and sharing settings are filled only when viewing oneself; for anyone
			// else they stay empty and FRIENDS.
			if (active_id == SP.getDef().getLong("id", -1)) {
				// doing ourself
				
				String sql = "SELECT id, displayname, MAX(version) FROM users GROUP BY id HAVING"
							  + " deleted=0"
							  + " AND id!=1"
							  + " AND id!=9"
							  + " AND id!="+active_id+" ORDER BY displayname COLLATE NOCASE ASC;";
				
				// Lists other non-deleted users, skipping ids 1 and 9 and oneself, sorted by
				// display name ignoring case.
				Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", sql).build();
				// An SQLException here is swallowed, leaving allUsers empty or partial, so the
				// sharing list below can also come out empty.
				try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
					if (c.moveToFirst()) {
						do {
							long   id = c.getLong(c.getColumnIndexOrThrow("id"));
							String displayname = c.getString(c.getColumnIndexOrThrow("displayname"));
							
							Item hiker = new Item(id, displayname, null, null, FilterableOfferTypeEnum.USERS);
							
							allUsers.add(hiker);
						} while (c.moveToNext());
					}
				} catch (SQLException e) { }
				
				if (u != null) {
					// Tag ids are matched against allUsers in tag order; ids with no such user are
					// skipped silently.
					Optional<List<Long>> sharingLocationWithIDs = TagUtils.getLongListByKey(u.tags, "sharing_location_with");
					if (sharingLocationWithIDs.isPresent()) {
						for (long user_id : sharingLocationWithIDs.get()) {
							for (Item hiker : allUsers) {
								if (hiker.mId == user_id) {
									sharingLocationWith.add(hiker);
									break;
								}
							}
						}
					}
				}
				
				if (u != null) {
					// Without this tag the setting stays FRIENDS.
					Optional<Integer> slonoff = TagUtils.getIntByKey(u.tags, "sharing_location_onoff");
					if (slonoff.isPresent()) {
						sharingLocationOnOff = SharingLocationOnOff.findByValue(slonoff.get());
					}
				}
			}
			
			// Defaults to 0 here, while the self-exclusion in the query below uses -1 as its
			// default.
			long me_id = SP.getDef().getLong("id", 0);
			String selectIDStr = "SELECT umax.id id, umax.displayname displayname FROM";
			selectIDStr += " (SELECT id, MAX(version) version, displayname FROM users GROUP BY id HAVING deleted=0 AND id !="+SP.getDef().getLong("id", -1)+") umax";
			selectIDStr += "  LEFT JOIN tags tonoff ON (tonoff.target_id=umax.id AND tonoff.target_version=umax.version AND tonoff.k='sharing_location_onoff')";
			selectIDStr += "  LEFT JOIN tags tlist  ON (tlist.target_id=umax.id AND tlist.target_version=umax.version AND tlist.k='sharing_location_with')";
			selectIDStr += "  WHERE   ";
			selectIDStr += " ( tonoff.v='"+SharingLocationOnOff.FRIENDS.mValue+"'";
			// Matches the id as a whole list entry in a comma list; for id 42 it matches "42",
			// "7,42,9", "42,9" and "7,42" but not "142".
			selectIDStr += "   AND (tlist.v='"+me_id+"' OR tlist.v LIKE '%,"+me_id+",%'";
			selectIDStr += "        OR tlist.v LIKE '"+me_id+",%' OR tlist.v LIKE '%,"+me_id+"') ) ";
			// Users sharing with anyone are included whatever their list holds.
			selectIDStr += " OR  ( tonoff.v='"+SharingLocationOnOff.ANYONE.mValue+"') ";
			
			final Uri uri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", selectIDStr).build();
			try (Cursor c = MyApplication.getInstance().getContentResolver().query(uri, null, null, null, null)) {
				if (c.moveToFirst()) {
					do {
						long   id = c.getLong(c.getColumnIndexOrThrow("id"));
						String displayname = c.getString(c.getColumnIndexOrThrow("displayname"));
						
						Item hiker = new Item(id, displayname, null, null, FilterableOfferTypeEnum.USERS);
						
						othersSharingWithMe.add(hiker);
					} while (c.moveToNext());
				}
			} catch (SQLException e) { }
			
			long res_id = 0;
			long res_version = 0;
			
			// Votes are looked up on the first resource the user's iterator yields; with none, id
			// and version 0 are queried.
			if (u != null && u.getResourcesSize() > 0) {
				res_id      = u.getResourcesIterator().next().id;
				res_version = u.getResourcesIterator().next().version;
			}
			
			List<Vote> myVotes = new ArrayList<>();
			String votesIDStr = "SELECT vote_type, value FROM votes";
			// Only the signed-in user's own votes on that resource are loaded.
			votesIDStr += " WHERE target_id="+res_id+" AND target_version="+res_version+" AND user_id="+SP.getDef().getLong("id", -1);
	        final Uri votesuri = MasterContract.BASE_CONTENT_URI.buildUpon().appendQueryParameter("rawquery", votesIDStr).build();
			try (Cursor c = MyApplication.getInstance().getContentResolver().query(votesuri, null, null, null, null)) {
				if (c.moveToFirst()) {
					do {
						int vote_type = c.getInt(c.getColumnIndexOrThrow("vote_type"));
						int value = c.getInt(c.getColumnIndexOrThrow("value"));
						
						Vote vote = new Vote();
						vote.vote_type = VoteType.findByValue(vote_type);
						// setValue returns the vote to keep, so its result replaces the local
						// reference.
						vote = vote.setValue(value);
						
						myVotes.add(vote);
					} while (c.moveToNext());
				}
			}
			
			detail = new FullUserDetail(u, s, sharingLocationOnOff, sharingLocationWith, allUsers, othersSharingWithMe, myVotes);
		} catch (IllegalArgumentException e) {
			// Any IllegalArgumentException from the reads discards the whole detail, so the method
			// returns absent.
			e.printStackTrace();
			detail = null;
		}
		
		return Optional.fromNullable(detail);
	}
}
