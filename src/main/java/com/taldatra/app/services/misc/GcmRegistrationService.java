/*
 * Fetches this device's cloud messaging token on the service's worker thread and, when it differs
 * from the stored one, stores it and forwards it. A logged-in user gets the token as a private tag
 * on their user record. Without a login, the token goes to the authentication service over Thrift,
 * and a failure there clears the stored token. The final step turns the network state receiver on
 * when no token came out and off otherwise.
 */
package com.taldatra.app.services.misc;

import android.app.IntentService;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.google.android.gms.iid.InstanceID;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.hampclientwrappers.HAMPAuthHelper;
import com.taldatra.app.hampclientwrappers.ReadType;
import com.taldatra.app.hampclientwrappers.UserWrapper;
import com.taldatra.app.hampclientwrappers.WriteParams;
import com.taldatra.app.util.Enums.ApplyBatchParams;
import com.taldatra.app.util.Events.EventCrouton;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;
import com.taldatra.app.util.Utils;
import com.taldatra.hamp.authentication.Authentication;
import com.taldatra.hamp.error.HAMPNotFoundException;
import com.taldatra.hamp.error.HAMPSystemException;
import com.taldatra.hamp.error.HAMPUserException;
import com.taldatra.hamp.type.Tag;
import com.taldatra.hamp.type.User;

import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.security.KeyPair;
import java.util.ArrayList;

import org.apache.thrift.TException;
import org.apache.thrift.transport.TTransportException;
import org.greenrobot.eventbus.EventBus;

public class GcmRegistrationService extends IntentService {

    public GcmRegistrationService() {
        super("GcmRegistrationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String msg = "";
        String regID = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(getApplicationContext());
            String senderID = getResources().getString(R.string.gcm_sender_id);
            // Getting the token blocks, so it is refused on the main thread. Throwing IOException
            // leads to the catch below, which leaves regID empty.
            if (Looper.getMainLooper() == Looper.myLooper()) {
                throw new IOException("MAIN_THREAD");
            }

            regID = instanceID.getToken(senderID, "GCM", null);
            msg = "Device registered, registration ID=" + regID;

            // An unchanged token skips all storing and forwarding. regID is still non-empty, so
            // the receiver is turned off below.
            if (!SP.getDef().getString("registration_id", "").equals(regID)) {
                // Save the regID - no need to register again.
                SP.getDef().edit()
                        .putString("registration_id", regID)
                        .putInt("APP_VERSION_REGISTERED_GCM", MainActivity.getAppVersion(this)).apply();

                if (Utils.isUserLoggedIn()) {
                    // Save the regID in the tags of the user
                    try {
                        UserWrapper uw = new UserWrapper();
                        // Reads the user by the stored id, defaulting to -1. If no user comes
                        // back, the token stays stored locally but is not tagged.
                        User actualUser = uw.read(SP.getDef().getLong("id", -1),
                                Optional.absent(), true, true, ReadType.USER);
                        if (actualUser != null) {
                            Tag t = new Tag();
                            t.k = "private:registration_id";
                            t.v = regID;
                            actualUser.addToTags(t);
                            uw = new UserWrapper(actualUser);
                            ArrayList<ContentProviderOperation> cpoList = new ArrayList<>();
                            // Only the user's metadata is written into the operation list, which
                            // is then applied on this thread.
                            uw.write(cpoList, WriteParams.USER_META_ONLY);
                            Utils.applyBatchAndNotify(cpoList, ApplyBatchParams.THIS_THREAD);
                        }
                    } catch (RemoteException | OperationApplicationException e) {
                        EventBus.getDefault().post(new EventCrouton(e, Style.ALERT));
                    }
                } else {
                    // Send the regID to the authentication service
                    try {
                        // A null client skips sending, and the token stays stored.
                        Authentication.Client client = HAMPAuthHelper.getInstance().getAuthClient();
                        if (client != null) {
                            // Thrift calls come in pairs. The send writes the request, and the
                            // recv reads the reply or raises the service's declared exceptions.
                            client.send_submitNonLoggedInRegID(regID);
                            client.recv_submitNonLoggedInRegID();
                        }
                    } catch (TTransportException | HAMPNotFoundException | HAMPSystemException
                            | HAMPUserException e) {
                        e.printStackTrace();
                        // Removing the stored token makes the next run see a mismatch and try
                        // again. Clearing regID turns the network state receiver on below.
                        SP.getDef().edit().remove("registration_id").apply();
                        regID = "";
                    } catch (TException e) {
                        e.printStackTrace();
                        SP.getDef().edit().remove("registration_id").apply();
                        regID = "";
                    }
                }
            }
        } catch (IOException ex) {
            msg = "Error :" + ex.getMessage();
        }
        new StringBuilder("gcm registerInBackground onPostExecute ").append(msg).append(" LOOPER=")
                .append(Looper.myLooper() == Looper.getMainLooper() ? "MAIN" : "WORKER");
        // An empty regID means the token fetch failed, the main thread was refused, or the
        // forwarding failed.
        if (TextUtils.isEmpty(regID)) {
            NetworkUtil.setNetworkStateReceiver(true);
        } else {
            NetworkUtil.setNetworkStateReceiver(false);
        }
    }
}
