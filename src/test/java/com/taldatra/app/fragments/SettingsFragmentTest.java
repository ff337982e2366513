package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.Enums.DistanceUnits;
import com.taldatra.app.util.SP;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J45-J47: the settings screen (drawer row 9, fragment 8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {

    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    /** Runs the drawer's slide as its frames would (the host draws no frames). */
    static void slideDrawer(MainActivity activity, boolean open) throws InterruptedException {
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
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        slideDrawer(activity, false);
    }

    static SettingsFragment openSettings(MainActivity activity) throws InterruptedException {
        tapDrawerRow(activity, 9);
        await(() -> activity.getFragmentManager().findFragmentByTag("8") != null
                && activity.getFragmentManager().findFragmentByTag("8").getView() != null);
        return (SettingsFragment) activity.getFragmentManager().findFragmentByTag("8");
    }

    private static String drawerHeaderLine(MainActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.left_drawer);
        View header = list.getAdapter().getView(0, null, list);
        return ((TextView) header.findViewById(R.id.tv_nav_header_text1_2)).getText().toString();
    }

    @Test
    public void unitsAndCoordinateFormatChangeWhatTheDrawerHeaderShows() throws Exception {
        SP.getDef().edit().putInt("LAST_ME_LOCATION_LATE6", 47500000).putInt("LAST_ME_LOCATION_LONE6", -121250000).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals("47:30:00.0000 -121:15:00.0000", drawerHeaderLine(activity));
        View page = openSettings(activity).getView();

        ((Spinner) page.findViewById(R.id.fragment_settings_card_section_preferences_coordinates_spinner)).setSelection(2);
        await(() -> SP.getDef().getInt("SELECTED_COORDINATES", 2) == 0);
        assertEquals("47.500000 -121.250000", drawerHeaderLine(activity));

        // a fix on the trail: the header shows the trail mileage instead
        SP.getDef().edit().putString("LAST_ME_MILEAGESYSTEM_SHORTNAME_MAIN", "PCT").putInt("LAST_ME_MILEAGE_MILESE5_MAIN", 10000000).commit();
        assertEquals("PCT mi 100.00", drawerHeaderLine(activity));
        ((Spinner) page.findViewById(R.id.fragment_settings_card_section_preferences_distance_spinner)).setSelection(1);
        await(() -> SP.getDef().getInt("SELECTED_DISTANCE", -1) == DistanceUnits.KM.mValue);
        assertEquals("PCT km 160.93", drawerHeaderLine(activity));
    }
}
