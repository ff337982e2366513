/*
 * Registers the signed-in account with the HAMP server on a background thread. On success it
 * places the user's own marker on the shared map and reports success to the fragment on the UI
 * thread. registerUser downloads the optional profile picture and re-encodes it as JPEG with an
 * MD5 hash. It adds environment tags and any stored registration id, then calls createUser. The
 * returned token, expiry, profile fields, id and privileges go into default preferences, and the
 * user and changeset rows are written through one content-provider batch. Each return path hides
 * the progress dialog, and only a successful batch yields true.
 */
package com.taldatra.app.auth;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.OperationApplicationException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.RemoteException;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.fragments.ProgressBarFragmentIf;
import com.taldatra.app.hampclientwrappers.ChangesetWrapper;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.hampclientwrappers.WriteType;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.EnvironmentInfoUtil;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.TextUtils;
import com.taldatra.app.util.ThreadPoolAsyncTask;
import com.taldatra.app.util.Utils;
import com.taldatra.app.util.format.Strings;
import com.taldatra.hamp.authentication.Authentication;
import com.taldatra.hamp.error.HAMPNotFoundException;
import com.taldatra.hamp.error.HAMPSystemException;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.AuthenticationResult;
import com.taldatra.hamp.type.Data;
import com.taldatra.hamp.type.Datatype;
import com.taldatra.hamp.type.Resource;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.User;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.greenrobot.eventbus.EventBus;

@SuppressLint("TrulyRandom")
public final class RegisterWithHAMPTask extends ThreadPoolAsyncTask
{
	/**
	 * Account data from sign-in; if null, registerUser returns false at once.
	 */
	private final AccountDetails mAccountDetails;
	/**
	 * Gives the activity for environment tags and UI-thread posts, plus the progress dialog and
	 * the success callback.
	 */
	private final ProgressBarFragmentIf mFrag;

	/**
	 * The Boolean from registerUser becomes the argument of onPostExecute.
	 */
	@Override
	protected final Object doInBackground(final Object[] params) { return registerUser(); }

	@Override
	protected final void onPostExecute(final Object arg)
	{
		// registerUser never returns null, so this unboxing is safe; any false result skips both
		// the marker and success().
		if ((Boolean)arg != true) return;
		
		//Once we've registered with HAMP, put ourselves in the big map:
		if (MainActivity.sMarkerContainer != null)
		{
			//Remove the marker with id -1:
			MainActivity.sMarkerContainer.removeMarker(-1L);
			
			// registerUser stores "id" from the server reply before returning true, so the -1
			// fallback only applies if that key is missing.
			final long userId = SP.getDef().getLong("id", -1L);
			final long locationTime = SP.getDef().getLong("LAST_ME_LOCATION_TIME", 0L);
			// Stored accuracy is divided by metres per mile, e.g. 3218.68 becomes 2.0 miles; the
			// marker also keeps this mile value.
			final float accuracy_miles = SP.getDef().getFloat("LAST_ME_LOCATION_ACCURACY", 0.0f) / 1609.34f;
			final String displayname = SP.getDef().getString("displayname", "Me");
			// With no stored fix time the age is measured from 0, so it spans the whole current
			// epoch time.
			String markerText = Strings.prettyMsecAge(System.currentTimeMillis()-locationTime, "never");
			markerText += " +- ";
			markerText += Strings.prettyDistance(accuracy_miles, DistanceUnits.findByValue(SP.getDef().getInt("SELECTED_DISTANCE", Constants.DEFAULT_DISTANCE))); 
			final MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.datatype = Datatype.USER;			
			// Coordinates are stored as integers in millionths of a degree, e.g. 51500000 becomes
			// 51.5.
			markerOptions.position(new LatLng(
									(double)SP.getDef().getInt("LAST_ME_LOCATION_LATE6", 0)*1e-06,
									(double)SP.getDef().getInt("LAST_ME_LOCATION_LONE6", 0)*1e-06))
						.title(displayname)
						.snippet(markerText)							
						.visible(true)
						.alpha(0.9f);
			markerOptions.optionalId = userId;
			markerOptions.mapPriority = Optional.absent();
			markerOptions.isTown = false;
			markerOptions.parents = Optional.absent();
			markerOptions.children = Optional.absent();
			markerOptions.anchor(0.5f, 1.0f);
			markerOptions.clusterGroup = -1L;
			markerOptions.positionTime = locationTime;
			markerOptions.positionAccuracy = accuracy_miles;
			
			MainActivity.sMarkerContainer.addMarker(markerOptions);
		}
		
		// Reached only after a true result, whether or not the map container exists.
		mFrag.success();
	}

	public RegisterWithHAMPTask(final ProgressBarFragmentIf frag, final AccountDetails accountDetails)
	{
		mFrag = frag;
		mAccountDetails = accountDetails;
	}
	
	/**
	 * Returns true only when createUser answers and the local batch write succeeds; every other
	 * path returns false.
	 */
	private Boolean registerUser()
	{
		if (mAccountDetails == null)
		{
			stopProgressDialog();
			return false;
		}
		
		try
		{
			final Set<Resource> images = new HashSet<Resource>();
			
			if (mAccountDetails.mPictureUrl != null) {
				// The download runs on this background thread; if decoding yields null,
				// registration continues without an image.
				final Bitmap bitmap = BitmapFactory.decodeStream(new URL(mAccountDetails.mPictureUrl).openConnection().getInputStream());//TODO: test this incl invalid URL etc.
				if (bitmap != null)
				{
					// Encode the picture as JPEG for upload
					final ByteArrayOutputStream bos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);
					final byte[] bitmapdata = bos.toByteArray();
					// The body hash is the MD5 of the exact JPEG bytes uploaded (quality 90).
					final Data data = new Data().setBody(bitmapdata).setBodyHash(Utils.computeMD5(bitmapdata));
	
					final Resource res = new Resource();
					res.mime = "image/jpeg";
					res.full = data;
					images.add(res);
				}
			}
			
			// The returned set must accept additions, because the registration id tag is added to
			// it below.
			final Set<Tag> privateTags = EnvironmentInfoUtil.getEnvironmentInfoTags(mFrag.getActivity());
			
			// The registration id is sent only when one is stored, under the
			// "private:registration_id" key.
			if (!TextUtils.isEmpty(SP.getDef().getString("registration_id", ""))) {
				final Tag regKey = new Tag();
				regKey.k = "private:registration_id";
				regKey.v = SP.getDef().getString("registration_id", "");
				privateTags.add(regKey);
			}

			final User user = new User();
			user.displayname = mAccountDetails.mName;
			user.tags = privateTags;
			user.resources = images;
			user.gender = mAccountDetails.mGender;
			
			HAMPAuthHelper.getInstance().init();
			if (HAMPAuthHelper.getInstance() == null)
			{
				stopProgressDialog();
				EventBus.getDefault().post(new EventCrouton("No response from server", Style.ALERT)); 		
				return false;
			}
			
			// A null client means no server link, so the user gets the same alert as above.
			final Authentication.Client authClient = HAMPAuthHelper.getInstance().getAuthClient();
			
			if (authClient == null)
			{
				EventBus.getDefault().post(new EventCrouton("No response from server", Style.ALERT));
				stopProgressDialog();
				return false;
			}
		
			// The Thrift client splits the call: send_createUser writes the request with the
			// sign-in token, and recv_createUser waits for the reply.
			authClient.send_createUser(mAccountDetails.mToken, user);
			final AuthenticationResult authRes = authClient.recv_createUser();

			final String token = authRes.authenticationToken;
			final long tokenExpiration = authRes.expiration;
			// Server-assigned values overwrite local ones; onPostExecute later reads "id" and
			// "displayname" from here.
			final SP.Editor editor = SP.getDef().edit().putString("authenticationToken", token)
						.putLong("tokenExpiration",tokenExpiration)
						.putString("displayname", authRes.response.user.displayname)
						.putString("gender", authRes.response.user.gender)
						.putLong("id", authRes.response.user.id)
						.putPrivilegeTypeMap(authRes.response.user.privilege_map);
			// Only the first returned resource's full body is cached as the "image" blob.
			if (authRes.response.user != null && authRes.response.user.getResourcesSize() > 0)
				editor.putBlob("image", authRes.response.user.getResourcesIterator().next().full.getBody());
			editor.commit();

			//Apply batch stage
			final ArrayList<ContentProviderOperation> oplist = new ArrayList<ContentProviderOperation>();
						
			// Marks the write as sync-adapter work resulting from an upload, without forcing
			// resource writes.
			WriteParams.Builder builder1 = WriteParams.builder();
			builder1.writeType = WriteType.SYNC_ADAPTER;
			builder1.forceWriteResources = false;
			builder1.isResultOfUpload = true;
			final WriteParams wp = builder1.build();
			// User and changeset rows share one list so they are applied as one batch.
			new UserWrapper(authRes.response.user).write(oplist, wp);
			new ChangesetWrapper(authRes.response.changeset).write(oplist, wp);
			// A failed batch posts no alert and falls through to return false below.
			if (Utils.applyBatchAndNotify(oplist, ApplyBatchParams.THIS_THREAD))
			{
				stopProgressDialog();

				//If no detail user is active yet, make the newly registered user the active one.
				if (SP.getDef().getLong("DETAIL_USER_ACTIVE_ID", -1L) == -1L)
					SP.getDef().edit().putLong("DETAIL_USER_ACTIVE_ID", authRes.response.user.id).apply();

				return true;
			}
		}
		catch (final MalformedURLException e) { EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final HAMPUserException e) { EventBus.getDefault().post(new EventCrouton(e.errorCode + " " + e.parameter, Style.ALERT)); e.printStackTrace();  stopProgressDialog(); }
		catch (final HAMPSystemException e) { EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final HAMPNotFoundException e) { EventBus.getDefault().post(new EventCrouton(e.getMessage() + " " + e.key + " " + e.identifier, Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final TTransportException e) { EventBus.getDefault().post(new EventCrouton("Unable to reach server ...", Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final RemoteException
				| OperationApplicationException e) { EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final TException e) { EventBus.getDefault().post(new EventCrouton("Network timeout...", Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		catch (final IOException e) { EventBus.getDefault().post(new EventCrouton(e.toString(), Style.ALERT)); e.printStackTrace(); stopProgressDialog(); }
		
		// Reached after a failed batch or any caught exception.
		stopProgressDialog();
		return false;
	}
	
	/**
	 * Called from the background thread, so the dialog is hidden via runOnUiThread; it does
	 * nothing once the fragment has no activity.
	 */
	private void stopProgressDialog()
	{
		if (mFrag == null || mFrag.getActivity() == null) return;
		mFrag.getActivity().runOnUiThread(new Runnable() { @Override public final void run() { mFrag.hideProgressDialog(); } });
	}
}
