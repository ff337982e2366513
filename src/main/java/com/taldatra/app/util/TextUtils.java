package com.taldatra.app.util;

import java.util.Collection;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * String helpers of the app: those of {@link android.text.TextUtils} it uses (isEmpty also for
 * lists), and a test for rich-text (HTML) descriptions.
 */
public final class TextUtils {

    /** Text that holds a tag or an HTML entity is HTML (as written by the rich-text editor). */
    private static final Pattern HTML = Pattern.compile(
            "(.*<[a-zA-Z][\\s\\S]*>.*)|(.*&nbsp;.*)|(.*&amp;.*)|(.*&lt;.*)|(.*&gt;.*)", Pattern.DOTALL);

    private TextUtils() {
    }

    public static boolean isEmpty(final CharSequence str) {
        return android.text.TextUtils.isEmpty(str);
    }

    /** @return true if the list is null or empty */
    public static boolean isEmpty(final Collection<?> list) {
        return list == null || list.isEmpty();
    }

    public static boolean equals(final CharSequence a, final CharSequence b) {
        return android.text.TextUtils.equals(a, b);
    }

    /** @return true if the text is HTML rather than plain or span-string text */
    public static boolean isHTML(final String str) {
        return str != null && HTML.matcher(str).matches();
    }

    /** @return the text in lower case, or "" for null */
    public static String toLowerCase(final String str) {
        return str == null ? "" : str.toLowerCase(Locale.US);
    }
}
