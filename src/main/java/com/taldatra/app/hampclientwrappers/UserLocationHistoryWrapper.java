/*
 * Holds a single UserLocationHistory; UserLocationHistoryListWrapper reads it through the
 * package-private field.
 */
package com.taldatra.app.hampclientwrappers;

import com.taldatra.hamp.type.UserLocationHistory;

public final class UserLocationHistoryWrapper {
    UserLocationHistory mUserLocationHistory;
    public UserLocationHistoryWrapper() {}
    public UserLocationHistoryWrapper(UserLocationHistory uth) { this.mUserLocationHistory = uth; }
}
