package com.android.internal.util;

/**
 * The host's part: android.jar of the API level the app was built for had this internal interface,
 * which ACRA 4.9 uses to filter what it reads; Robolectric's Android 15 no longer has it.
 */
public interface Predicate<T> {
    /**
     * Package, name and signature must match the host's interface exactly, or linking fails.
     */
    boolean apply(T t);
}
