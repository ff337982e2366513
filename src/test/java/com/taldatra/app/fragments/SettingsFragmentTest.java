package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.app.AlarmManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.asynctasks.ComputeWalkMileagesTask;
import com.taldatra.app.autocomplete.Item;
import com.taldatra.app.autocomplete.LinkTokenView;
import com.taldatra.app.fragments.dialogs.ItemPickerDialog;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.NetworkUtil.SyncNetworkAvailability;
import com.taldatra.app.util.NetworkUtil;
import com.taldatra.app.util.SP;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.function.Predicate;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/** The settings screen (drawer row 9, fragment 8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    /**
     * Polls at most 300 times. Each poll advances the main looper by 50 ms and sleeps 10 ms for
     * background threads, about 3 s of real time in all. On timeout it returns quietly, so callers
     * assert after it.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the drawer's slide as its frames would (the host draws no frames). */
    static void slideDrawer(MainActivity activity, boolean open) throws InterruptedException {
        // computeScroll steps the drawer's settle animation once per poll. Without it the drawer
        // would never reach its open or closed state.
        await(() -> {
            activity.mDrawerLayout.computeScroll();
            return activity.mDrawerLayout.isDrawerOpen(activity.mDrawerLL) == open;
        });
    }

    /** Taps a row of the drawer, as the user does after opening it. */
    static void tapDrawerRow(MainActivity activity, int row) throws InterruptedException {
        activity.mDrawerLayout.openDrawer(activity.mDrawerLL);
        slideDrawer(activity, true);
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // The row's view is built fresh from the adapter, and its position doubles as the item id.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // The steps that follow run with the drawer fully closed.
        slideDrawer(activity, false);
    }

    /**
     * Depth-first, parent before children. Returns the first view that matches, or null if none
     * does.
     */
    static View find(View v, Predicate<View> p) {
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), p);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Whether the activity shows the text (a crouton among its views). */
    static boolean shows(MainActivity activity, String text) {
        // contentEquals compares the characters only, so a styled (Spanned) text still matches a
        // plain String.
        return find(activity.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())) != null;
    }

    static SettingsFragment openSettings(MainActivity activity) throws InterruptedException {
        // Row 9 opens the fragment tagged "8". The wait also needs its view, because callers look
        // up spinners in it at once.
        tapDrawerRow(activity, 9);
        await(() -> activity.getFragmentManager().findFragmentByTag("8") != null
                && activity.getFragmentManager().findFragmentByTag("8").getView() != null);
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("8");
    }

    private static String drawerHeaderLine(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        // Row 0 of the drawer list is the header.
        View header = list.getAdapter().getView(0, null, list);
        return ((TextView) header.findViewById(R.id.tv_nav_header_text1_2)).getText().toString();
    }

    @Test
    public void unitsAndCoordinateFormatChangeWhatTheDrawerHeaderShows() throws Exception {
        // 47500000 and -121250000 show as 47.500000 and -121.250000 in decimal. In
        // degrees:minutes:seconds they show as 47:30:00 and -121:15:00, since 0.5° = 30' and 0.25°
        // = 15'.
        SP.getDef().edit().putInt("LAST_ME_LOCATION_LATE6", 47500000).putInt("LAST_ME_LOCATION_LONE6", -121250000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("47:30:00.0000 -121:15:00.0000", drawerHeaderLine(activity));
        View page = openSettings(activity).getView();

        ((Spinner) page.findViewById(R.id.fragment_settings_card_section_preferences_coordinates_spinner)).setSelection(2);
        // Spinner position 2 stores the value 0. The default of 2 keeps a still-unset key from
        // passing.
        await(() -> SP.getDef().getInt("SELECTED_COORDINATES", 2) == 0);
        assertEquals("47.500000 -121.250000", drawerHeaderLine(activity));

        // a fix on the trail: the header shows the trail mileage instead
        SP.getDef().edit().putString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN", "PCT").putInt("LAST_ME_MILEAGE_MILESE5_MAIN", 10000000).commit();
        // 10000000 shows as 100.00 miles, one unit per 0.00001 mile.
        assertEquals("PCT mi 100.00", drawerHeaderLine(activity));
        ((Spinner) page.findViewById(R.id.fragment_settings_card_section_preferences_distance_spinner)).setSelection(1);
        // The default of -1 matches no unit, so the wait ends only once the choice is stored.
        await(() -> SP.getDef().getInt("SELECTED_DISTANCE", -1) == DistanceUnits.KM.mValue);
        // 100 mi × 1.609344 = 160.9344 km, shown as 160.93.
        assertEquals("PCT km 160.93", drawerHeaderLine(activity));
    }

    /**
     * A town is a relation with name and type tags, mapped to selector 3 (the SELECTED_TRAIL set
     * below), with one mileage on track 1.
     */
    private static void town(SQLiteDatabase db, long id, String name, int mileagee5) {
        db.execSQL("INSERT INTO relations (id, version) VALUES (" + id + ", 1)");
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + id + ", 1, 'name', '" + name + "')");
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + id + ", 1, 'type', 'town')");
        db.execSQL("INSERT INTO selector_map VALUES (" + id + ", 1, 3)");
        db.execSQL("INSERT INTO mileages (target_id, target_version, selector_id, walk_hash, track_id, isextratrack, mileagee5) VALUES ("
                + id + ", 1, 3, 0, 1, 0, " + mileagee5 + ")");
    }

    @Test
    public void pickedStartTownAndDirectionRecomputeTheWalk() throws Exception {
        SQLiteDatabase db = DetailPages.db();
        // On the same scale, the towns sit at 10, 50 and 80 miles.
        town(db, 101, "Alpha", 1000000);
        town(db, 102, "Beta", 5000000);
        town(db, 103, "Gamma", 8000000);
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).putBoolean("IS_MAINLINE_CIRCULAR", true)
                .putLong("SELECTED_START_TOWN_ID", 101).putLong("SELECTED_END_TOWN_ID", 103).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity).getView();
        TextView start = (TextView) page.findViewById(R.id.fragment_settings_dash_section_loop_buttons_button_start_icon);
        await(() -> "Alpha".equals(start.getText().toString()));
        assertEquals("Alpha", start.getText().toString());

        // before the initial sync the picker does not open
        start.performClick();
        // Runs the click handler. The picker stays closed because INITIAL_SYNC_STATE is not yet
        // complete.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.getFragmentManager().findFragmentByTag("dialog_pick_start_point"));
        await(() -> shows(activity, "Please wait for initial sync to complete."));
        assertTrue(shows(activity, "Please wait for initial sync to complete."));

        SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ItemPickerDialog picker = (ItemPickerDialog) activity.getFragmentManager().findFragmentByTag("dialog_pick_start_point");
        LinkTokenView tokens = (LinkTokenView) picker.getDialog().findViewById(R.id.tokens);
        assertEquals(3, tokens.getAdapter().getCount());
        // Item 1 is the one that proves to be Beta. The asserts below rely on the adapter's order.
        tokens.addObject((Item) tokens.getAdapter().getItem(1));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both the stored mileage and the button label update, so the wait covers both.
        await(() -> SP.getDef().getInt("WALK_START_MILEAGE_E5", 0) == 5000000 && "Beta".equals(start.getText().toString()));
        assertEquals(102, SP.getDef().getLong("SELECTED_START_TOWN_ID", 0));
        assertEquals("Beta", start.getText().toString());
        // The end town is untouched: Gamma at 80 miles.
        assertEquals(8000000, SP.getDef().getInt("WALK_END_MILEAGE_E5", 0));
        // Clockwise from Beta, Gamma is 80 - 50 = 30 miles on.
        assertEquals(Optional.of(3000000), ComputeWalkMileagesTask.convertMileageForWalk(8000000));

        // anti-clockwise: Alpha is 40 miles on from Beta, the other way round the loop
        ((Spinner) page.findViewById(R.id.fragment_settings_section_select_spinner_direction)).setSelection(1);
        await(() -> SP.getDef().getBoolean("WALK_REVERSED", false));
        assertTrue(SP.getDef().getBoolean("WALK_REVERSED", false));
        // Reversed from Beta, Alpha is 50 - 10 = 40 miles on.
        assertEquals(Optional.of(4000000), ComputeWalkMileagesTask.convertMileageForWalk(1000000));
    }

    /** Turns the app's System.exit (its restart) into an exception, as the host can't end its process. */
    private static final class ExitTrap extends SecurityManager {
        /**
         * Permits every other check. This lets the finally block put the previous security manager
         * back.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The test expects exactly "exit 0".
            throw new SecurityException("exit " + status);
        }
    }

    /** A device with an SD card: its app files dir follows the primary one (the host's device has one volume). */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static final class ShadowContextImplWithSdCard extends ShadowContextImpl {
        /**
         * Set by the test before the app starts.
         */
        static File sSdCard;

        @Implementation
        @Override
        protected File[] getExternalFilesDirs(String type) {
            File files = new File(sSdCard, "Android/data/com.taldatra.app/files");
            files.mkdirs();
            // Index 0 is the primary volume and index 1 is the card, which gives the storage
            // spinner its two entries.
            return new File[] {super.getExternalFilesDirs(type)[0], files};
        }
    }

    /**
     * With the application loaded lazily, the card and its stats are in place before the app first
     * asks for them.
     */
    @Test
    @LazyApplication(LazyLoad.ON)
    @Config(shadows = ShadowContextImplWithSdCard.class)
    public void wifiOnlyAndMovingTheAppDataToTheSdCardRevertedOnFailure() throws Exception {
        // the SD card is mounted before the app starts, with less room than the primary volume
        File sd = ShadowContextImplWithSdCard.sSdCard = ShadowEnvironment.addExternalDir("sdcard1");
        ShadowEnvironment.setExternalStorageState(sd, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(System.getProperty("java.io.tmpdir"), 40000, 20000, 20000);
        // The card reports 10000 available blocks, against 20000 on the primary.
        ShadowStatFs.registerStats(sd, 40000, 10000, 10000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String from = SP.getDef().getString("STORAGE_ROOT", null);
        assertTrue(new File(from, "Data.hb").exists());
        View page = openSettings(activity).getView();

        ((Spinner) page.findViewById(R.id.fragment_settings_general_download_over_3g_spinner)).setSelection(1);
        await(() -> !SP.getDef().getBoolean("DOWNLOAD_OVER_3G", true));
        // With over-3G downloads off, a mobile-only network counts as NO_WIFI.
        assertEquals(SyncNetworkAvailability.NO_WIFI, NetworkUtil.isSyncNetworkConnected()); // the host's network is mobile

        Spinner storage = (Spinner) page.findViewById(R.id.fragment_settings_dash_section_spinner);
        // The storage entries are filled in asynchronously.
        await(() -> storage.getCount() == 2);
        assertEquals(2, storage.getCount());
        assertEquals(0, storage.getSelectedItemPosition());

        // a file the card can't take (a directory in its place): the move is undone
        File blocker = new File(activity.getExternalFilesDirs(null)[1], "Data.hb");
        // A directory named Data.hb stands where the data file must be copied, so the copy fails.
        assertTrue(blocker.mkdirs());
        storage.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> storage.getSelectedItemPosition() == 0 && shows(activity, "Failed to move data, reverted ..."));
        assertTrue(shows(activity, "Failed to move data, reverted ..."));
        assertEquals(0, storage.getSelectedItemPosition());
        assertEquals(from, SP.getDef().getString("STORAGE_ROOT", null));
        assertTrue(new File(from, "Data.hb").isFile());
        // Reverting also removes what was created on the card, including the blocking directory.
        assertFalse(blocker.exists());

        storage.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        SecurityManager sm = System.getSecurityManager();
        // The trap is installed only around the confirming click. The finally block restores the
        // previous manager even when exit is caught.
        System.setSecurityManager(new ExitTrap());
        String exit = null;
        try {
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The wait ends either through the trapped exit or once the old root is gone.
            await(() -> !new File(from).exists());
        } catch (SecurityException e) {
            exit = e.getMessage();
        } finally {
            System.setSecurityManager(sm);
        }
        // A null here means the app never called System.exit.
        assertEquals("exit 0", exit);
        String to = SP.getDef().getString("STORAGE_ROOT", null);
        assertTrue(to.startsWith(sd.getPath()));
        assertTrue(new File(to, "Data.hb").exists());
        assertFalse(new File(from).exists());
        assertTrue(activity.isFinishing());
        // the restart that reopens the database from the new root
        assertEquals(MainActivity.class.getName(), shadowOf(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE))
                .getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }
}
