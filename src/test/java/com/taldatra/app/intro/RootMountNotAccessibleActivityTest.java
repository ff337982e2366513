/*
 * Stores a storage path under STORAGE_ROOT_REMOVED before the intro starts, so the intro starts
 * the recovery activity and finishes. startWithStorageGone builds that activity from the captured
 * intent and checks that it shows the stored path and the default mount. The test presses
 * "Download again" and checks that the key is cleared, STORAGE_ROOT points at the default mount,
 * the master database opens under it, and the sync service and main activity are started. It then
 * repeats the setup and presses "Exit", after which the key must still be stored.
 */
package com.taldatra.app.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.filesystem.Mounts;
import com.taldatra.app.services.sync.SyncService;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.SP;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** With the storage holding the data gone, the start leads to the recovery screen; "download again" starts over on the default mount, "exit" leaves. */
@RunWith(RobolectricTestRunner.class)
public class RootMountNotAccessibleActivityTest {
    /**
     * The same string is the stored preference value and the text the recovery screen must show.
     */
    private static final String GONE = "/storage/0000-GONE/Android/data/com.taldatra.app/files";

    private static RootMountNotAccessibleActivity startWithStorageGone() {
        // commit writes synchronously, so the value is stored before the intro reads preferences
        // during setup.
        SP.getDef().edit().putString("STORAGE_ROOT_REMOVED", GONE).commit();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(RootMountNotAccessibleActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // The activity is built from the captured intent, so it receives exactly what the intro
        // sent.
        RootMountNotAccessibleActivity activity = Robolectric.buildActivity(RootMountNotAccessibleActivity.class, next).setup().get();
        assertEquals(GONE, ((TextView) activity.findViewById(R.id.root_removed_path)).getText().toString());
        assertEquals(Mounts.getDefaultMount(activity).getPrettyString().toString(),
                ((TextView) activity.findViewById(R.id.root_new_path)).getText().toString());
        return activity;
    }

    private static void press(RootMountNotAccessibleActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case.
        // get(0) throws if nothing matched.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void redownloadStartsOverOnTheDefaultMountAndExitLeaves() throws Exception {
        RootMountNotAccessibleActivity activity = startWithStorageGone();
        press(activity, "Download again");

        String root = Mounts.getDefaultMount(activity).path;
        assertFalse(SP.getDef().contains("STORAGE_ROOT_REMOVED"));
        assertEquals(root, SP.getDef().getString("STORAGE_ROOT", null));
        MasterProvider provider = (MasterProvider) activity.getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider();
        // The provider's open helper must now open Data.hb under the new root, not under the
        // removed path.
        assertEquals(new File(root, "Data.hb").getPath(), provider.myOpenHelper.getWritableDatabase().getPath());
        // The service start is recorded on the application object, so it is read from there rather
        // than from the activity.
        assertEquals(SyncService.class.getName(), shadowOf(MyApplication.getInstance()).getNextStartedService().getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // A second setup stores the key again, so "Exit" is tested from the same starting state.
        activity = startWithStorageGone();
        press(activity, "Exit");
        assertTrue(activity.isFinishing());
        // Leaving through Exit keeps the key, so the next start comes back to the recovery screen.
        assertTrue(SP.getDef().contains("STORAGE_ROOT_REMOVED"));
    }
}
