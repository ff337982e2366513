/*
 * Updates the current user's location-sharing tags in the background and saves them.
 * saveShareLocation reads the user whose id is stored under the "id" preference. It rewrites or
 * adds the "sharing_location_onoff" and "sharing_location_with" tags from the two constructor
 * arguments, and a null argument leaves its tag untouched. It then writes the user as one
 * content-provider batch on the worker thread. onPostExecute receives the Boolean outcome and
 * calls SyncUtils.TriggerRefresh only when the batch applied.
 */
package com.taldatra.app.asynctasks;

import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.os.RemoteException;

import com.google.common.base.Optional;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.services.sync.SyncUtils;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.SharingLocationOnOff;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.User;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public final class SaveShareLocationWithTask extends ThreadPoolAsyncTask {
	private final SharingLocationOnOff mSharingLocationOnOff;
	/**
	 * Items whose mId values become the comma-joined sharing list; null keeps the current list and
	 * an empty list clears it.
	 */
	private final List<Item> mUser_id_list;
	
	public SaveShareLocationWithTask(SharingLocationOnOff sharingLocationOnOff, List<Item> user_id_list) {
		super();
		mSharingLocationOnOff = sharingLocationOnOff;
		mUser_id_list = user_id_list;
	}
	
    @Override
    protected final Boolean doInBackground(final Object... params) {
    	return saveShareLocation();
    }
    
    @Override
    protected final void onPostExecute(final Object uri) {
		// The cast matches saveShareLocation, which returns a Boolean that starts as false; false
		// covers a missing user, a failed batch and a caught exception.
		final Boolean success = (Boolean)uri;
		if (success.booleanValue()) {
			SyncUtils.TriggerRefresh();
		}
    }

	private Boolean saveShareLocation() {
	    Boolean success = false;
	    try {
	        final SharedPreferences prefs = SP.getDef();
	        final UserWrapper me = new UserWrapper();
	        // A missing "id" preference reads as -1; a null user skips all changes and the task
	        // reports false.
	        final User meUser = me.read(prefs.getLong("id", -1), Optional.absent(), true, true, ReadType.USER);
	        if (meUser != null) {
	            String user_ids = null;
	            {
                    // Joins the ids with commas and no spaces, e.g. items with mId 4 and 7 give
                    // "4,7"; an empty list gives an empty string.
                    if (mUser_id_list != null) {
	                    final StringBuilder userIds = new StringBuilder();
	                    boolean first = true;
	                    for (final Item id : mUser_id_list) {
	                        if (first) {
	                            first = false;
	                        } else {
	                            userIds.append(",");
	                        }
	                        userIds.append(id.mId);
	                    }
	                    user_ids = userIds.toString();
	                }
	            }
	            
	            boolean updatedOnOff = false;
	            boolean updatedWith = false;
	            final Iterator<Tag> tit = meUser.getTagsIterator();
	            while (tit.hasNext()) {
	                final Tag t = tit.next();
	                // Every tag with this key is overwritten, so duplicates all receive the new
	                // value.
	                if (mSharingLocationOnOff != null && "sharing_location_onoff".equals(t.k)) {
	                    updatedOnOff = true;
	                    t.v = String.valueOf(mSharingLocationOnOff.mValue);
	                }
	                
	                if (user_ids != null && "sharing_location_with".equals(t.k)) {
	                    // An empty list removes the existing tag, and the removal goes through the
	                    // iterator rather than the tag collection being looped over.
	                    if (user_ids.length() == 0) {
	                        updatedWith = true;
	                        tit.remove();
	                    } else {
	                        updatedWith = true;
	                        t.v = user_ids;
	                    }
	                }
	            }
	            
	            // Tags the user lacks are added after the loop; the flags prevent a second copy
	            // when an existing tag was already updated.
	            if (!updatedOnOff && mSharingLocationOnOff != null) {
	                final Tag tag = new Tag();
	                tag.k = "sharing_location_onoff";
	                tag.v = String.valueOf(mSharingLocationOnOff.mValue);
	                meUser.addToTags(tag);
	            }
	            
	            // An empty list adds nothing, so clearing a list the user never had leaves the
	            // tags unchanged.
	            if (!updatedWith && user_ids != null && !TextUtils.isEmpty(user_ids)) {
	                final Tag tag = new Tag();
	                tag.k = "sharing_location_with";
	                tag.v = user_ids;
	                meUser.addToTags(tag);
	            }
	            final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
	            final UserWrapper w = new UserWrapper(meUser);
	            // The user is written with USER_META_ONLY into oplist, which is then applied in
	            // one batch on this background thread.
	            w.write(oplist, WriteParams.USER_META_ONLY);
	            success = Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD);
	        }
	    } catch (OperationApplicationException|RemoteException|IllegalArgumentException e) {
            // Failures reach the UI as an alert crouton through the event bus, and success stays
            // false.
            EventBus.getDefault()
                    .post(new EventCrouton(e, Style.ALERT));
	    }
	    return success;
	}
}
