package com.taldatra.app.util;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.database.SQLException;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.hampclientwrappers.ProxyIDWrapper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.format.Strings;
import com.taldatra.hamp.type.Crumb;
import com.taldatra.hamp.type.User;
import com.taldatra.hamp.type.UserLocationHistory;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

public final class MeUserUtil {

	/**
	 * add crumb to current user's location history for selected selector_id.
	 * on success: push crumb to user's copy of location history and write to db
	 * @param me_id - current user id id_inst
	 * @param selected_selector - selected selector id id_inst
	 * @param c - Crumb to add
	 */
	public static boolean addCrumbToUser(final long me_id, final long selected_selector, final Crumb c) {
		// True on success and also when the user is missing. False only when the crumb is rejected
		// or the write throws.
		boolean retval = true;
		
		try {
			User user = new UserWrapper().read(me_id, Optional.<Long>absent(), false, false, ReadType.USER);
			// A missing user counts as success and nothing is written.
			if (user == null) 
				return retval;
			
			// if user has no location history for this selector id create new list and append
			// updated location history list to user and write to db
			UserLocationHistory track = null;
			// Takes the first history whose selector set contains the selector. Set iteration
			// order decides which one wins if several match.
			if (user.isSetUser_location_history_set() && (user.getUser_location_history_setSize() > 0)) {
				for (UserLocationHistory i : user.user_location_history_set) {
					if (i.isSetSelector_ids() && (i.selector_ids == null ? 0 : i.selector_ids.size()) > 0) {
						if (i.selector_ids.contains(selected_selector)) {
							track = i;
							break;
						}
					}
				}
			}
			
			if (track == null) {
				// create and add a new UserLocationHistory w/ one crumb to user, store user to db
				final UserLocationHistory new_track = new UserLocationHistory();
				// A new history gets a fresh proxy id, version 1 and a not-deleted flag.
				new_track.setId(ProxyIDWrapper.getInstance().getNewProxyID());
				new_track.setVersion(1l);
				
				{
					ArrayList<Crumb> list = new ArrayList<Crumb>();
					new_track.setCrumbs(list);
				}
				new_track.setDeleted(0);
				{
					// An anonymous HashSet subclass holding only the selected selector.
					Set<Long> long_selector_set = new HashSet<Long>() {{
						final long selector0 = selected_selector;
						{
							add(selector0);
						}
					}};
					new_track.setSelector_ids(long_selector_set);
				}
				new_track.addToCrumbs(c);
				
				if (user.getUser_location_history_set() == null) {
					user.setUser_location_history_set(new HashSet<UserLocationHistory>());
				}
				user.user_location_history_set.add(new_track);
				
				ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
				new UserWrapper(user).write(oplist, WriteParams.USER_META_ONLY);
		
				// write user to db (location history is inside User!)
				Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
			} else {
				// check if more than one minute has elapsed since the last crumb added to this selector
				{
					long most_recent_time = 0;
					// The last list element is taken as the newest crumb, so crumbs must be
					// appended in time order. With no crumbs the baseline is 0, so any positive
					// time passes.
					if (track.getCrumbsSize() > 0) {
						most_recent_time = track.crumbs.get(track.getCrumbsSize()-1).getTime();
					}
					
					final long proposed_time = c.getTime();
					// Rejects a crumb less than 60000 ms after the newest one. A crumb older than
					// the newest gives a negative gap and is rejected too.
					if (proposed_time - most_recent_time < 60*1000l) // one minute
					{
						String error = "Please allow at least a one minute interval between successive progress reports.";
						final long now = System.currentTimeMillis();
						// If the crumb itself is over a minute old, its age is appended, with "
						// ago" stripped from the formatted text.
						if (now - proposed_time > 60*1000l) {
							StringBuilder s = new StringBuilder(error);
							s.append(" Your last known location is ");
							StringBuilder work = new StringBuilder();
							
							Strings.prettyMsecAge(work, now-proposed_time, "");
							s.append(work.toString().replace(" ago", "")).append(" old.");
							error = s.toString();
						}
						retval = false;
						// A rejection is reported through an EventBus crouton, not an exception.
						EventBus.getDefault().post(new EventCrouton(error, Style.ALERT));
						return retval;
				
					}
				}
				
				// add crumb to location history and store to db
				track.addToCrumbs(c);
				
				ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
				new UserWrapper(user).write(oplist, WriteParams.USER_META_ONLY);
		
				// write user to db (location history is inside User!)
				Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
			}
		} catch (OperationApplicationException | RemoteException | IllegalArgumentException | SQLException e) {
			e.printStackTrace();
			retval = false;
		}
		return retval;
	}
}
