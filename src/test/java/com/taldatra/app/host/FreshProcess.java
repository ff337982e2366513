package com.taldatra.app.host;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * The host's part of an app start under Robolectric. On a device each start of the app is a new
 * process with external storage mounted; Robolectric runs every test in one JVM, so before each
 * test's application is created this empties the singletons the app keeps in static fields and
 * reports the emulated external storage as mounted, with free space on it as a phone has.
 */
public final class FreshProcess implements TestEnvironmentLifecyclePlugin {

    /**
     * Each entry is a class and its static field. Maps, collections and SparseArrays are cleared
     * in place, booleans set to false, and anything else set to null.
     */
    private static final String[][] STATICS = {
            {"org.greenrobot.eventbus.EventBus", "defaultInstance"},
            {"com.taldatra.app.util.SP", "instances"},
            {"com.taldatra.app.database.MySQLiteHelperMaster", "sInstance"},
            {"com.taldatra.app.filesystem.Mounts", "mMounts"},
            {"com.taldatra.app.filesystem.Mounts", "mRefreshed"},
            {"com.taldatra.app.mileagecalc.MileageCalculator", "mCalcs"},
            {"com.taldatra.app.services.sync.SyncService", "mSyncManager"},
    };

    /** Singletons (field sInstance) that listen to the SP they were made with: made anew once the new SP is. */
    private static final String[] REMADE_WITH_SP = {
            "com.taldatra.app.util.format.MileageFormatter",
    };

    @Override
    public void onSetupApplicationState() {
        for (String[] s : STATICS) {
            reset(s[0], s[1]);
        }
        try {
            // After the reset has cleared SP's instances, the field is replaced with an array that
            // remakes the listed singletons whenever an SP is stored.
            Field f = Class.forName("com.taldatra.app.util.SP").getDeclaredField("instances");
            f.setAccessible(true);
            f.set(null, new android.util.SparseArray<Object>() {
                @Override
                public void put(int key, Object value) {
                    // The store comes first, so a remade singleton that asks for SP finds this
                    // entry.
                    super.put(key, value);
                    for (String c : REMADE_WITH_SP) {
                        remake(c);
                    }
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the test's own directories (external files among them) are made later, under the temp folder
        ShadowEnvironment.setExternalStorageState(new File(System.getProperty("java.io.tmpdir")), Environment.MEDIA_MOUNTED);
        // Robolectric answers 0 free bytes for a path it is not told of: 32 GB, 16 GB of it free (4 KB blocks); a test may set its own
        ShadowStatFs.registerStats(System.getProperty("java.io.tmpdir"), 8 << 20, 4 << 20, 4 << 20);
    }

    private static void remake(String className) {
        try {
            // This needs a no-argument constructor; a private one works through setAccessible.
            java.lang.reflect.Constructor<?> c = Class.forName(className).getDeclaredConstructor();
            c.setAccessible(true);
            Field f = c.getDeclaringClass().getDeclaredField("sInstance");
            f.setAccessible(true);
            f.set(null, c.newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reset(String className, String fieldName) {
        try {
            Field f = Class.forName(className).getDeclaredField(fieldName);
            f.setAccessible(true);
            Object v = f.get(null);
            // Clearing in place also empties a final field and any holder of the same object.
            if (v instanceof Map) {
                ((Map<?, ?>) v).clear();
            } else if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof android.util.SparseArray) {
                ((android.util.SparseArray<?>) v).clear();
            } else if (f.getType() == boolean.class) {
                // A primitive boolean field cannot be set to null.
                f.setBoolean(null, false);
            } else {
                // Any other value is dropped, and the field stays null until the app sets it.
                f.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
