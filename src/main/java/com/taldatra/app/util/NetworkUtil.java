package com.taldatra.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.firebase.jobdispatcher.Constraint;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.receivers.NetworkStateChangedJobService;

public final class NetworkUtil
{
    /**
     * Cache for the throttled check. A time of 0 forces a real query on the first call, and the
     * result starts out optimistic.
     */
    private static long sTimeLastCheck = 0;
    private static boolean sLastResult = true;

    public static final class SyncNetworkAvailability {

    	protected SyncNetworkAvailability() {}
    	
    	/**
    	 * Plain int codes returned by isSyncNetworkConnected.
    	 */
    	public static final int NONE=1, NO_WIFI=2, AVAILABLE=3; 
    }
	
    /**
     * check if any network including Wi-Fi/3G/GPRS is available
     */
    public static boolean isAnyNetworkAvailable() {
        boolean result = false;
        final ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            final NetworkInfo[] infoAvailableNetworks = cm.getAllNetworkInfo();
            if (infoAvailableNetworks != null) {
                for (int i = 0; i < infoAvailableNetworks.length; i++) {
                    // A network that is still connecting counts as available.
                    if (infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTED ||
                        infoAvailableNetworks[i].getState() == NetworkInfo.State.CONNECTING) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * set network state receiver using firebase job dispatcher
     * @param on - if true set the service and cancel if false
     */
    public static void setNetworkStateReceiver(boolean on) {
    	// While a sync or download is flagged as interrupted by network state, cancel requests are
    	// ignored so the pending job still fires. Scheduling is still allowed.
    	if (SP.getDef().getBoolean("SYNC_INTERRUPTED_DUE_TO_NETWORK_STATE", false) || SP.getDef().getBoolean("DOWNLOAD_INTERRUPTED_DUE_TO_NETWORK_STATE", false)) {
    		if (!on) return;
    	}
    	FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(MyApplication.getInstance()));

    	if (on) {
    	    // A one-off job that runs once any network is up. The fixed tag lets cancel find it.
    	    Job myJob = dispatcher.newJobBuilder()
    	      .setService(NetworkStateChangedJobService.class) // the JobService that will be called
    	      .setTag("NETWORK_AVAILABLE_JOB") // uniquely identifies the job
    	      // one-off job
    	      .setRecurring(false)
    	      // require network connectivity to be available
    	      .setConstraints(Constraint.ON_ANY_NETWORK)
    	      .build();

    	    dispatcher.schedule(myJob);
    	} else {
    		dispatcher.cancel("NETWORK_AVAILABLE_JOB");
    	}
    }
    

    /**
     * check is network connected and that either it's not 3G or syncing over 3G is allowed
     * Note: throttled to one check per 5 seconds to avoid spamming ConnectivityManager
     */
	public static boolean isSyncNetworkConnectedThrottled() {
		final long time_now = System.currentTimeMillis();
		boolean result;
		// Within 5000 ms of the last real check, the cached result is returned without querying
		// ConnectivityManager.
		if ((time_now - sTimeLastCheck ) < 5*1000) {
			result = sLastResult;
		} else {
			sTimeLastCheck = time_now;
			
			// A missing preference defaults to allowing sync over mobile data.
			boolean sync_over_3G = SP.getDef().getBoolean("DOWNLOAD_OVER_3G", true);
			ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo ni = cm.getActiveNetworkInfo();
    		// Requires a connected active network that is either not mobile, or mobile with sync
    		// over mobile allowed.
    		if (ni != null 			&&
    			ni.isConnected()	&&
    			(ni.getType() != ConnectivityManager.TYPE_MOBILE 		||
    			(ni.getType() == ConnectivityManager.TYPE_MOBILE && sync_over_3G)) ) 
    		{
    			result = sLastResult = true;
    		}
    		else result = sLastResult = false;
    		result = sLastResult;
		}
		return result;
	}
    
    /**
     * check is network connected and that either it's not 3G or syncing over 3G is allowed
     */
	public static int /*enum*/ isSyncNetworkConnected() {
		boolean sync_over_3G = SP.getDef().getBoolean("DOWNLOAD_OVER_3G", true);
		
		ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Unlike the throttled check, this counts a connecting network, is never cached, and tells
		// "no network" apart from "mobile not allowed".
		if (ni != null && ni.isConnectedOrConnecting()) {
			if (ni.getType() == ConnectivityManager.TYPE_MOBILE && (!sync_over_3G)) {
				return SyncNetworkAvailability.NO_WIFI;
			}
		} else return SyncNetworkAvailability.NONE;
		return SyncNetworkAvailability.AVAILABLE;
	}
}
