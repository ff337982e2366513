/*
 * Decides, on each signal-strength callback, whether to log a sample for SSLManager to write. The
 * location is the manager's latest update, or the fused provider's last fix if none has arrived. A
 * sample is logged only when the level or position differs from the last written sample, the fix
 * is at most five minutes old, and the mileage calculator for the selected trail gives a
 * qualifying result. The manager's last-written fields are then updated, so the next callback
 * compares against this sample.
 */
package com.taldatra.app.services.signalstrengthlogger;

import android.location.Location;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

import com.google.android.gms.location.LocationServices;
import com.google.common.base.Optional;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.util.SP;

import java.util.List;

final class MyPhoneStateListener extends PhoneStateListener {
    private final SSLManager mSSLManager;

    public MyPhoneStateListener (SSLManager manager) {
        super();
        mSSLManager = manager;
    }

    @Override final public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);

        // Callbacks that arrive before the client has connected are dropped, since the fused
        // fallback needs a connected client.
        if (mSSLManager.mGoogleApiClient.isConnected()) {

            Location location = mSSLManager.mLastKnownLocation;

            if ( location == null ) {
                location = LocationServices.FusedLocationApi.getLastLocation ( mSSLManager.mGoogleApiClient );
            }

            if ( location == null ) { return; }

            int level;

            // If reading the level throws SecurityException, this sample is skipped.
            try { level = signalStrength.getLevel(); } catch (SecurityException e) { return; }

            boolean signalStrengthChanged = (mSSLManager.mLastWrittenSignalStrength == null || level != mSSLManager.mLastWrittenSignalStrength.getLevel());
            // Position counts as changed at 0.01 miles or more, about 16 metres; with no previous
            // write, both flags are true.
            boolean locationChanged = mSSLManager.mLastWrittenLocation == null || MileageCalculator.distanceMilesSpherical(location, mSSLManager.mLastWrittenLocation) >= 0.01;

            // 5*60*1000 is 300000 ms, so a fix taken six minutes ago is too stale and nothing is
            // logged.
            if ( (signalStrengthChanged || locationChanged ) && (System.currentTimeMillis() - location.getTime()) <= 5*60*1000 ) {
                Optional<MileageCalculator> mcOpt = MileageCalculator.getInstance(SP.getDef().getLong("SELECTED_TRAIL", 3));

                if ( mcOpt.isPresent() ) {
                    MileageCalculator mc = mcOpt.get();
                    try {
                        List<MileageCalculator.MileageCalculatorResult> mileageData = mc.computeMileage(location, MileageCalculator.IncludeTracks.WITH_EXTRA_TRACKS_INCLUDE_MAIN);
                        boolean writeToDB = false;
                        // Either of the first two results qualifies when it has a short name,
                        // mileage data, and milesfromtraile5 below 30000.
                        if ( mileageData.get(0) != null && mileageData.get(0).shortName != null && mileageData.get(0).mileage != null && mileageData.get(0).mileage.milesfromtraile5 < 30000 ) {
                            writeToDB = true;
                        }
                        if ( !writeToDB && mileageData.get(1) != null && mileageData.get(1).shortName != null && mileageData.get(1).mileage != null && mileageData.get(1).mileage.milesfromtraile5 < 30000 ) {
                            writeToDB = true;
                        }

                        if (writeToDB) {
                            LogQueueMember logQueueMember = new LogQueueMember(location, signalStrength);
                            mSSLManager.mQueue.add(logQueueMember);
                            new StringBuilder().append("Logging ").append(logQueueMember).append(" level=").append(signalStrength.getLevel());
                            if ( mSSLManager.mQueue.size() > 0 ) {
                                mSSLManager.dumpQueueToDB();
                            }
                            mSSLManager.mLastWrittenLocation       = location;
                            mSSLManager.mLastWrittenSignalStrength = signalStrength;
                        }
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }
}
