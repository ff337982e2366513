package com.taldatra.app.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Reads the device's network interface hardware addresses and IP addresses.
 */
public final class MacAddressAndIPUtils {

    private MacAddressAndIPUtils() {
    }

    /** @return the MAC addresses of all interfaces that have one, comma-separated ("" if none) */
    public static String getMACAddresses() {
        final StringBuilder ret = new StringBuilder();
        try {
            for (final NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                final byte[] mac = intf.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                if (ret.length() > 0) {
                    ret.append(',');
                }
                for (int i = 0; i < mac.length; i++) {
                    ret.append(String.format(Locale.US, i == 0 ? "%02X" : ":%02X", mac[i]));
                }
            }
        } catch (final SocketException | NullPointerException e) {
            // no interfaces to report
        }
        return ret.toString();
    }

    /**
     * @param useIPv4 true for an IPv4 address, false for IPv6
     * @return the first non-loopback address of that kind, or "" if there is none
     */
    public static String getIPAddress(final boolean useIPv4) {
        try {
            for (final NetworkInterface intf : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (final InetAddress addr : Collections.list(intf.getInetAddresses())) {
                    if (addr.isLoopbackAddress()) {
                        continue;
                    }
                    final String host = addr.getHostAddress();
                    final boolean isIPv4 = host.indexOf(':') < 0;
                    if (isIPv4 == useIPv4) {
                        final int zone = host.indexOf('%'); // drop an IPv6 zone suffix
                        return zone < 0 ? host.toUpperCase(Locale.US) : host.substring(0, zone).toUpperCase(Locale.US);
                    }
                }
            }
        } catch (final SocketException | NullPointerException e) {
            // no interfaces to report
        }
        return "";
    }
}
