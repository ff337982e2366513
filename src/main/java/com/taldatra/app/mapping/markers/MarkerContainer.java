/*
 * Keeps the registered MarkerLoaderClients and passes each marker addition and removal to all
 * non-null ones. loadAsync starts a MarkerLoader on the map marker thread group with a snapshot of
 * the clients, marks the container busy and posts a loader status event. A call made while busy
 * only sets mQueueReload. Before forwarding the current user's own marker, addMarker swaps its
 * icon for a pin that holds the user's profile picture. A sync reload event from EventBus triggers
 * loadAsync when any client is registered.
 */
package com.taldatra.app.mapping.markers;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import com.androidmapsextensions.MarkerOptions;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.loaders.MarkerLoaderClient;
import com.taldatra.app.util.Events.EventLoaderStatus;
import com.taldatra.app.util.Events.EventReloadPointsUponSyncAdapter;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.pictures.ProfilePictures;
import com.taldatra.hamp.type.Datatype;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/** Starts marker loading with {@link #loadAsync() loadAsync} and forwards
 * marker additions and removals to the registered clients */
public class MarkerContainer {
	private MarkerLoader mLoader = null;
	boolean mIsBusy = false;
	/**
	 * Set when loadAsync is called while a load is running, instead of starting a second loader.
	 */
	boolean mQueueReload = false;
	boolean mQueueNuke = false;
	
	
	public Collection<MarkerLoaderClient> mMarkerLoaderClients = new ConcurrentLinkedQueue<MarkerLoaderClient>();
	final Activity mActivity;
	
	public MarkerContainer(final Activity aActivity) {
		mActivity = aActivity;
		try {
			// A failed registration is only printed, so the container still works but will not
			// receive reload events.
			EventBus.getDefault().register(this);
		} catch (EventBusException e) {
			e.printStackTrace();
		}
	}
	
	public final void addMarkerLoaderClient(final MarkerLoaderClient aClient) {
		// The containment check keeps the same client from being added twice and getting each
		// marker twice.
		if (!mMarkerLoaderClients.contains(aClient)) {
			mMarkerLoaderClients.add(aClient);
		}
	}
	
	public final void loadAsync() {
		if (mIsBusy) {
			mQueueReload = true;
			return;
		}
		mLoader = new MarkerLoader(this);
		// The loader gets its own copy of the client list, so clients added after this call are
		// not notified by this loader.
		for (MarkerLoaderClient mlc : mMarkerLoaderClients) mLoader.mMarkerLoaderClients.add(mlc);
		mLoader.executeOnThreadGroup(com.taldatra.app.util.ThreadGroup.MAP_MARKER_LOADER);
		mIsBusy = true;
		EventBus.getDefault().post(new EventLoaderStatus(9, true));
	}
	
	public final void removeMarker(final long aMarkerId)
	{
		for (MarkerLoaderClient mlc : mMarkerLoaderClients) {
			if (mlc != null) {
				mlc.removeMarker(aMarkerId);
			}
		}
	}
	
	public final void addMarker(MarkerOptions aOpts)
	{
		// The current user's marker gets a pin icon with their profile picture
		if (aOpts.datatype == Datatype.USER && aOpts.optionalId == SP.getDef().getLong("id", -1))
		{
			final Resources res = mActivity.getResources();
			final float r = res.getDisplayMetrics().density;
			
			// Draw the pin, then the circular profile picture inside it
			final Bitmap pic = Bitmap.createBitmap((int)(37.5 * r), (int)(100 * r / 2), Bitmap.Config.ARGB_8888);
			final Canvas layout = new Canvas(pic);
			final Bitmap pin = BitmapFactory.decodeResource(res, R.drawable.basemap_locate);
			layout.drawBitmap(pin, 0, 0, null);
			
			byte[] bytearray = SP.getDef().getBlob("image");
			Bitmap me = null;
			if (bytearray != null)
			{
				ProfilePictures.getInstance();
				me = BitmapFactory.decodeByteArray(bytearray, 0, bytearray.length, ProfilePictures.getOptionsMutable());
			}
			ProfilePictures.getInstance();
			// The picture is made round, scaled to 32 dp square and drawn 2.75 dp from the top
			// left: at density 2, 64 pixels placed at (5.5, 5.5).
			final Bitmap unitary = Bitmap.createScaledBitmap(
					ProfilePictures.circularizeInPlace(me),
					(int)(32 * r),
					(int)(32 * r),
					false);
			layout.drawBitmap(
					unitary,
					2.75F * r,
					2.75F * r,
					null);
			
			// Make map able to use bitmaps
			MapsInitializer.initialize(MyApplication.getInstance());
			BitmapDescriptor bMarkerIcon = BitmapDescriptorFactory.fromBitmap(pic);
			aOpts.icon(bMarkerIcon);
			// Pixel size is turned back into dp with truncation: 75 pixels at density 2 gives 37,
			// not 37.5.
			aOpts.iconWidthDp = (int)(pic.getWidth() / r);
			aOpts.iconHeightDp = (int)(pic.getHeight() / r);
		}
		for (MarkerLoaderClient mlc : mMarkerLoaderClients) {
			if (mlc != null) {
				mlc.addMarker(aOpts);
			}
		}
	}
	
	@Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
	public void onEvent(EventReloadPointsUponSyncAdapter ev)
	{
		// The reload runs on the main thread and goes through the static
		// MainActivity.sMarkerContainer, not necessarily this instance; with no clients registered
		// nothing is loaded.
		if (mMarkerLoaderClients.size() != 0) MainActivity.sMarkerContainer.loadAsync();
	}
}
