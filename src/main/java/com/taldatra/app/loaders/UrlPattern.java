/*
 * Immutable tile URL template carrying a zoom range with inclusive flags, a name, alpha, size and
 * base URL. getUrl fills tile coordinates into the base URL, and getHash combines the fields into
 * one int.
 */
package com.taldatra.app.loaders;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlPattern {
    /**
     * Folds fields in with multiplier 37 from seed 17, e.g. mMinZoom 2 gives 37*17+2 = 631 after
     * the first step. mFn or mBaseUrl being null throws NullPointerException.
     */
    public final int getHash() {
        int rval = 17;
        rval = 37*rval + mMinZoom;
        rval = 37*rval + (mIsMinZoomInclusive ? 1 : 0);
        rval = 37*rval + mMaxZoom;
        rval = 37*rval + (mIsMaxZoomInclusive ? 1 : 0);
        rval = 37*rval + mFn.hashCode();
        rval = 37*rval + mAlpha;
        rval = 37*rval + mBaseUrl.hashCode();
        return rval;
    }

    public final int mMinZoom;
    public final boolean mIsMinZoomInclusive;
    public final int mMaxZoom;
    public final boolean mIsMaxZoomInclusive;
    public final String mFn;
    public final int mAlpha;
    public final int mSize;
    public final String mBaseUrl;

    public UrlPattern(int minzoom, boolean isminzoominclusive, int maxzoom, boolean ismaxzoominclusive,
                       String fn, int alpha, int size, String baseurl)
    {
        mMinZoom = minzoom;
        mIsMinZoomInclusive = isminzoominclusive;
        mMaxZoom = maxzoom;
        mIsMaxZoomInclusive = ismaxzoominclusive;
        mFn = fn;
        mAlpha = alpha;
        mSize = size;
        mBaseUrl = baseurl;
    }

    @Override
    public final String toString() {
        return ("minZoom=" + mMinZoom + " maxZoom=" + mMaxZoom + " mBaseurl=" + mBaseUrl);
    }

    public final URL getUrl(int x, int y, int zoom) {
        // fill the tile coordinates into the base url's §x, §y and §z placeholders
        String baseurl2 = mBaseUrl.replace("§x", String.valueOf(x));
        String baseurl3 = baseurl2.replace("§y", String.valueOf(y));
        String baseurl4 = baseurl3.replace("§z", String.valueOf(zoom));

        URL url;
        try {
            url = new URL(baseurl4);
        } catch (MalformedURLException e) {
            // A template that yields a malformed URL ends in AssertionError instead of a checked
            // exception, so callers need no try block.
            throw new AssertionError(e);
        }
        final String msg = "Returning url=" + url;
        return url;
    }


}
