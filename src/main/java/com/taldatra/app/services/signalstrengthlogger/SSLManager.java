/*
 * Collects signal-strength samples and writes them in batches to the ss table, while keeping a
 * low-cost location feed for the listener. The constructor starts a background looper, connects
 * the Google API client and registers MyPhoneStateListener. Once the client connects, onConnected
 * subscribes to fused location updates delivered on that looper, and onLocationChanged keeps the
 * latest fix in mLastKnownLocation. The listener reads that field, appends to mQueue and calls
 * dumpQueueToDB, which inserts all queued entries in one transaction or discards them when the
 * table holds more than 20000 rows. The package-private fields are shared with the listener and
 * the service.
 */
package com.taldatra.app.services.signalstrengthlogger;

import android.app.Service;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.location.Location;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.TextUtils;

import java.util.ArrayDeque;
import java.util.Queue;

final class SSLManager implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {
    GoogleApiClient      mGoogleApiClient             = null;
    TelephonyManager     mTelephonyManager;
    PhoneStateListener   mPhoneStateListener;
    boolean              mRequestingLocationUpdates   = false;
    Location             mLastKnownLocation           = null;
    Location             mLastWrittenLocation         = null;
    SignalStrength       mLastWrittenSignalStrength   = null;
    Queue<LogQueueMember> mQueue = new ArrayDeque<>();
    /**
     * Looper of a dedicated HandlerThread; location callbacks run on it rather than on the main
     * thread.
     */
    private Looper       mManagerLooper;
    Service              mContext;

    SSLManager( Service context ) {
        mContext = context;

        HandlerThread ht = new HandlerThread("SignalStrengthManager_Thread");
        ht.start();
        // getLooper blocks until the thread has started its looper, so this field is ready before
        // onConnected can use it.
        mManagerLooper = ht.getLooper();

        mGoogleApiClient = new GoogleApiClient.Builder ( mContext )
                .addApi                                            ( LocationServices.API )
                .addConnectionCallbacks                            ( this                )
                .addOnConnectionFailedListener                     ( this                )
                .build                                             ()
        ;
        mGoogleApiClient.connect();
        mPhoneStateListener = new MyPhoneStateListener(this);
        mTelephonyManager   = (TelephonyManager) MyApplication.getInstance().getSystemService( Context.TELEPHONY_SERVICE );
        mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    final void dumpQueueToDB() {
        // Stays 0 when the operator string is empty or not numeric; for example, "310260" parses
        // to 310260.
        int mccmnc = 0;

        TelephonyManager tm = (TelephonyManager) MyApplication.getInstance().getSystemService( Context.TELEPHONY_SERVICE );

        String country  = tm.getNetworkCountryIso();
        String operator = tm.getNetworkOperator();

        if ( !TextUtils.isEmpty( operator ) ) {
            try {
                mccmnc  = Integer.parseInt( operator );
            } catch (final NumberFormatException e) {

            }
        }

        ContentResolver resolver = MyApplication.getInstance().getContentResolver();
        ContentProviderClient providerClient = resolver.acquireContentProviderClient(Constants.AUTHORITY_MASTER);
        MasterProvider provider = (MasterProvider)providerClient.getLocalContentProvider();

        SQLiteDatabase db = provider.myOpenHelper.getWritableDatabase();

        int totalRecords = 0;

        try {
            final String SELECT_QUERY = "SELECT COUNT(*) FROM ss";
            try (Cursor c = db.rawQuery(SELECT_QUERY, null)) {
                if (c != null && !c.isClosed() && c.getCount() > 0) {
                    c.moveToFirst();
                    totalRecords = c.getInt(0);
                }
            }
        } catch (SQLException ignored) {
        }

        // At exactly 20000 rows, inserts still go ahead; above that, the queued samples are
        // dropped unwritten.
        if ( totalRecords > 20000 ) { // More than 20000 stored records: flush the queue
            mQueue.clear();
        } else {

            final String INSERT_QUERY = "INSERT INTO ss ( late6, lone6, tm, accuracym, isGsm, lvl, mccmnc, country, secsthisstate ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )";

            // Non-exclusive transaction, so all queued rows commit together or none do.
            db.beginTransactionNonExclusive();

            try {
                for (final LogQueueMember member : mQueue) {
                    SQLiteStatement insertStatement = db.compileStatement(INSERT_QUERY);
                    // Degrees times 1E6, cast to long and truncated toward zero: 47.1234567
                    // becomes 47123456 and -122.5 becomes -122500000.
                    insertStatement.bindLong   (1, (long) (member.mLocation.getLatitude()  * 1E6));
                    insertStatement.bindLong   (2, (long) (member.mLocation.getLongitude() * 1E6));
                    insertStatement.bindLong   (3, member.mLocation.getTime());
                    insertStatement.bindLong   (4, (long) member.mLocation.getAccuracy());
                    insertStatement.bindLong   (5, member.mSignalStrength.isGsm()?1:0);
                    insertStatement.bindLong   (6, member.mSignalStrength.getLevel());
                    insertStatement.bindLong   (7, mccmnc);
                    insertStatement.bindString (8, country);
                    // secsthisstate is always written as 0 here.
                    insertStatement.bindLong   (9, 0);

                    insertStatement.executeUpdateDelete();
                }
                // The queue is cleared only after the whole loop succeeds. If any insert throws,
                // the finally block ends the transaction without success, rolling it back, and the
                // entries stay queued for the next dump.
                db.setTransactionSuccessful();
                mQueue.clear();
            } catch (final Exception e) {
                return;
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override final public void onConnected(Bundle bundle) {

        // The flag prevents a second subscription when the client reconnects and onConnected fires
        // again.
        if ( mGoogleApiClient.isConnected() && !mRequestingLocationUpdates ) {
            LocationRequest locationRequest = LocationRequest.create();
            // PRIORITY_NO_POWER does no location work of its own and only passes along fixes that
            // other clients cause; 10000 ms is 10 seconds.
            locationRequest.setPriority(LocationRequest.PRIORITY_NO_POWER);
            locationRequest.setInterval(10000);
            locationRequest.setFastestInterval(10000);
            locationRequest.setSmallestDisplacement(10f); // Only report moves of at least 10 meters.

            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, locationRequest, this, mManagerLooper);

            mRequestingLocationUpdates            = true;
        }
    }

    @Override final public void onConnectionSuspended(int cause) {
    }

    @Override final public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override final public void onLocationChanged(Location location) {
        // A null fix never overwrites the last known one.
        if ( location != null ) {
            mLastKnownLocation = location;
        }
    }
}
