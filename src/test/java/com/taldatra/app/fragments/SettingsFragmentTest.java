package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.activity.MyApplication;
import com.taldatra.app.contentproviders.MasterProvider;
import com.taldatra.app.util.Constants;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J10-J12: the account part of the settings screen (fragment 8). */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private static final long ME = 5;

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static View openSettings(MainActivity activity) throws InterruptedException {
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 8,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        await(() -> activity.getFragmentManager().findFragmentByTag("8") != null
                && activity.getFragmentManager().findFragmentByTag("8").getView() != null);
        return activity.getFragmentManager().findFragmentByTag("8").getView();
    }

    private static View button(View parent, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        parent.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void logoutForgetsTheUserAndShowsSignIn() throws Exception {
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").putString("authenticationToken", "t")
                .putLong("tokenExpiration", System.currentTimeMillis() + 3600000).putBlob("image", new byte[]{1, 2})
                .putString("me_privilege_type_map", "{\"selectors\":[],\"privilegesets\":[]}").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);
        assertEquals(View.GONE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());

        button(page, "Log out").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(-1L, SP.getDef().getLong("id", 0));
        assertEquals("Me", SP.getDef().getString("displayname", null));
        assertFalse(SP.getDef().contains("image"));
        assertFalse(SP.getDef().contains("me_privilege_type_map"));
        assertEquals(View.VISIBLE, page.findViewById(R.id.fragment_settings_card_section_preferences_register).getVisibility());
    }

    /** Types a name into the display-name dialog and presses Ok. */
    private static void rename(View page, String name) {
        page.findViewById(R.id.fragment_settings_card_section_register_displayname_holder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newDisplaynameIsSavedDirtyForSync() throws Exception {
        SQLiteDatabase db = ((MasterProvider) MyApplication.getInstance().getContentResolver()
                .acquireContentProviderClient(Constants.AUTHORITY_MASTER).getLocalContentProvider()).myOpenHelper.getWritableDatabase();
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + ME + ", 1, 7, 'Alice')");
        SP.getDef().edit().putLong("id", ME).putString("displayname", "Alice").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = openSettings(activity);

        rename(page, "Bob");
        await(() -> "Bob".equals(SP.getDef().getString("displayname", null)));
        try (Cursor c = db.rawQuery("SELECT displayname, dirty, version FROM users WHERE id=" + ME + " ORDER BY version DESC", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("Bob", c.getString(0));
            assertEquals(1, c.getInt(1));
            assertEquals(2, c.getInt(2));
        }
        assertEquals("Bob", ((TextView) page.findViewById(R.id.fragment_settings_card_section_register_displayname)).getText().toString());
    }
}
