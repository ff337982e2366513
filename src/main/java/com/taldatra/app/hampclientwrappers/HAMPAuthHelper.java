package com.taldatra.app.hampclientwrappers;

import com.taldatra.app.R;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.hamp.authentication.Authentication;
import com.taldatra.hamp.sync.Sync;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TMultiplexedProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.THttpClient;
import org.apache.thrift.transport.TTransportException;

/**
 * Opens Thrift clients of the HAMP services over HTTP (TBinaryProtocol, services multiplexed by
 * name) at the URL of the hamp_server_url setting. Each client has its own connection, so each
 * thread takes its own.
 */
public final class HAMPAuthHelper {

    private static final HAMPAuthHelper INSTANCE = new HAMPAuthHelper();

    private String mUrl;

    private HAMPAuthHelper() {}

    public static HAMPAuthHelper getInstance() {
        return INSTANCE;
    }

    /** Reads the server's URL from the settings. */
    public final void init() {
        mUrl = MyApplication.getInstance().getString(R.string.hamp_server_url);
    }

    /** A client of the authentication service, or null if the URL is unusable. */
    public final Authentication.Client getAuthClient() {
        final TProtocol protocol = open("Authentication");
        return protocol == null ? null : new Authentication.Client(protocol);
    }

    /** A client of the data service, or null if the URL is unusable. */
    public final Sync.Client getSyncClient() {
        final TProtocol protocol = open("Sync");
        return protocol == null ? null : new Sync.Client(protocol);
    }

    private TProtocol open(final String service) {
        if (mUrl == null) init();
        try {
            final THttpClient transport = new THttpClient(mUrl);
            transport.setConnectTimeout(15000);
            transport.setReadTimeout(60000);
            return new TMultiplexedProtocol(new TBinaryProtocol(transport), service);
        } catch (final TTransportException e) {
            return null;
        }
    }
}
