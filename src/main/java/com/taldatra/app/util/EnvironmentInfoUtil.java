/*
 * Builds a set of Tag key/value pairs that describe the device, its network, and the installed app
 * and services. getEnvironmentInfoTags gathers every value first and then wraps each one in a Tag
 * whose key starts with "private:". Apart from the MAC and IP values, each value comes from a
 * stateless helper in this class that returns a labelled, human-readable string such as "Model:
 * X". The first seven values are added only when they are non-empty. The last five are added
 * unconditionally, and their helpers fall back to "unknown" text when context is null or a lookup
 * fails.
 */
package com.taldatra.app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.taldatra.hamp.type.Tag;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public final class EnvironmentInfoUtil {

	/**
	 * Collects network, device and app environment details as private tags.
	 */
	public static Set<Tag> getEnvironmentInfoTags(Context context) {
		final String macs, ipv4, ipv6, country, brand, model, device;
		macs = MacAddressAndIPUtils.getMACAddresses();
        // The same helper gives both addresses, with true selecting IPv4 and false selecting IPv6.
        ipv4 = MacAddressAndIPUtils.getIPAddress(true);
        ipv6 = MacAddressAndIPUtils.getIPAddress(false);
		country = getCountry(context);
		brand = getBrandInfo();
		model = getModelInfo();
		device = getDeviceInfo();
		
		// The result is a HashSet, so callers get no particular ordering of tags.
		final Set<Tag> ret = new HashSet<Tag>();
		if (!(TextUtils.isEmpty(macs))) {
			final Tag tag = new Tag();
			tag.k = "private:macs";
			tag.v = macs;
			ret.add(tag);
		}
        if (!(TextUtils.isEmpty(ipv4))) {
            final Tag tag = new Tag();
            tag.k = "private:ipv4";
            tag.v = ipv4;
            ret.add(tag);
        }
        if (!(TextUtils.isEmpty(ipv6))) {
            final Tag tag = new Tag();
            tag.k = "private:ipv6";
            tag.v = ipv6;
            ret.add(tag);
        }
        if (!(TextUtils.isEmpty(country))) {
        	final Tag tag = new Tag();
        	tag.k = "private:country";
        	tag.v = country;
        	ret.add(tag);
        }
        if (!(TextUtils.isEmpty(brand))) {
        	final Tag tag = new Tag();
        	tag.k = "private:brand";
        	tag.v = brand;
        	ret.add(tag);
        }
        if (!(TextUtils.isEmpty(model))) {
        	final Tag tag = new Tag();
        	tag.k = "private:model";
        	tag.v = model;
        	ret.add(tag);
        }
        if (!(TextUtils.isEmpty(device))) {
        	final Tag tag = new Tag();
        	tag.k = "private:device";
        	tag.v = device;
        	ret.add(tag);
        }
        { 
        	// From here on there is no emptiness check, because each of these helpers always
        	// formats a labelled string, even for a null context.
        	final Tag tag = new Tag();
        	tag.k = "private:screenresolution";
        	tag.v = getScreenResolution(context);
        	ret.add(tag);
        }
        { 
        	final Tag tag = new Tag();
        	tag.k = "private:androidversion";
        	tag.v = getAndroidVersion();
        	ret.add(tag);
        }
        { 
        	final Tag tag = new Tag();
        	tag.k = "private:appversion";
        	tag.v = getAppVersionInfo(context);
        	ret.add(tag);
        }
        { 
        	final Tag tag = new Tag();
        	tag.k = "private:locale";
        	tag.v = getLocale(context);
        	ret.add(tag);
        }
        { 
        	final Tag tag = new Tag();
        	tag.k = "private:googleplayversion";
        	tag.v = getGooglePlayVersion(context);
        	ret.add(tag);
        }
		
		return ret;
	}
	
	
	
	/**
	 * Returns "Country: " followed by the network country ISO code in upper case, so "us" becomes
	 * "Country: US". Passing Locale.US keeps the upper-casing independent of the device language.
	 */
	public static String getCountry(Context context) {
        final String result;

        if (context == null) {
            result = "Country: unknown";
        } else {

            final TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            result = String.format("Country: %s", mTelephonyMgr.getNetworkCountryIso().toUpperCase(Locale.US));
        }

        return result;
    }


	
	public static String getModelInfo() {
		final String result = String.format("Model: %s", Build.MODEL);
		return result;
	}
	
	
	public static String getAndroidVersion() {
		// Combines the release name with the numeric API level in the form "OS Version: <release>
		// (API <level>)".
		final String result = String.format("OS Version: %s (API %d)", Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
		return result;
	}
	
	
	public static String getScreenResolution(Context context) {
        final String result;

        if (context == null) {
            result = "Screen resolution: unknown";
        } else {

            final DisplayMetrics dm = new DisplayMetrics();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final Display display = wm.getDefaultDisplay();
            // Fills dm with the default display's size and density.
            display.getMetrics(dm);

            // Height is printed before width, so a 1080-wide, 1920-tall screen at density 3.0
            // reads "Screen resolution: 1920x1080 (3.0)". The default locale decides the decimal
            // separator of the density.
            result = String.format("Screen resolution: %dx%d (%.1f)", dm.heightPixels, dm.widthPixels, dm.density);
        }

        return result;
    }


	public static String getBrandInfo() {
        final String result = String.format("Brand: %s", Build.BRAND);
        return result;
    }


	public static String getDeviceInfo() {
        final String result = String.format("Device: %s", Build.DEVICE);
        return result;
    }


	public static String getLocale(Context context) {
        final String result;

        if (context == null) {
            result = "Locale: unknown";
        } else {

            // Takes the locale from the resource configuration. getDisplayName renders it in the
            // default locale, for example "English (United States)".
            final Locale locale = context.getResources().getConfiguration().locale;
            result = String.format("Locale: %s", locale.getDisplayName());
        }

        return result;
    }
	

	
	/**
	 * Yields "Package Name: unknown" when context is null or the package lookup throws, because pn
	 * keeps its initial value.
	 */
	public static String getPackageNameInfo(Context context) {
        String pn = "unknown";

        if (context != null) {
            try {
                pn = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }

        final String result = String.format("Package Name: %s", pn);
        return result;
    }


    public static String getAppVersionInfo(Context context) {
        String av = "unknown";

        if (context != null) {
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // Joins the version name and code, so name "1.2" with code 12 gives "App Version:
                // 1.2 (release 12)". On a failed lookup, av stays "unknown".
                av = pi.versionName + " (release " + pi.versionCode + ")";
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }

        final String result = String.format("App Version: %s", av);
        return result;
    }
    
    
    public static String getGooglePlayVersion(Context context) {
        String gpv = "unknown";

        if (context != null) {
            try {
            	// Looks up the Google Play services package by its fixed name. If it is not
            	// installed, the caught exception leaves gpv as "unknown".
            	PackageInfo pi = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
                gpv = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // Do nothing
            }
        }
        final String result = String.format("Google Play Version: %s", gpv);
        return result;
    }
}
