/*
 * Pairs one location fix with the signal strength seen at that moment, as an immutable entry
 * waiting in the queue that SSLManager writes to the database.
 */
package com.taldatra.app.services.signalstrengthlogger;

import android.location.Location;
import android.telephony.SignalStrength;

public final class LogQueueMember {
    final Location mLocation;
    final SignalStrength mSignalStrength;
    LogQueueMember(Location location, SignalStrength signalStrength) {
        mLocation = location;
        mSignalStrength = signalStrength;
    }

    @Override public final String toString() {
        return mLocation + " " + mSignalStrength;
    }
}
