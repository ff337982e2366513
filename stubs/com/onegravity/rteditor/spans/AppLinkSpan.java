// Stand-in for Android-RTEditor (TaldaTra fork): com.onegravity.rteditor.spans.AppLinkSpan,
// the fork's link to one of the app's own objects: its id and type (the app's
// FilterableOfferTypeEnum value). In HTML it is written <a href="app://TYPE/ID">.
package com.onegravity.rteditor.spans;

import android.util.Pair;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppLinkSpan extends LinkSpan {

    private static final Pattern APP_LINK_URL = Pattern.compile("app://(-?\\d+)/(-?\\d+)");

    public final Pair<Long, Integer> mIdTypePair;

    public AppLinkSpan(Pair<Long, Integer> idTypePair) {
        super("app://" + idTypePair.second + "/" + idTypePair.first);
        mIdTypePair = idTypePair;
    }

    /** The app link a url names, or null if it names none. */
    public static AppLinkSpan fromUrl(String url) {
        final Matcher m = APP_LINK_URL.matcher(url == null ? "" : url);
        if (!m.matches()) return null;
        return new AppLinkSpan(new Pair<Long, Integer>(Long.parseLong(m.group(2)), Integer.parseInt(m.group(1))));
    }
}
