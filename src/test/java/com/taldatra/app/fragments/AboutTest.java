/*
 * Starts MainActivity and walks the about dialog, the changelog, the licences and the invite
 * screen. It taps drawer rows and settings buttons through SettingsFragmentTest's helpers.
 * changelogRows and licences return zero or null until their fragment and views exist, so they can
 * be used directly as wait conditions. The invite test reads the invitation request the activity
 * made and feeds a result back to it.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.appinvite.AppInviteInvitation;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.util.SP;

import it.gmariotti.changelibs.library.view.ChangeLogListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The about dialog (drawer row 12) and its feedback mail; the changelog and licences from the settings screen.
 * The invite row (drawer row 5) and the invitation's result.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutFeedbackChangelogAndLicences() throws Exception {
        // an update from an older version shows the changelog once at the start
        SP.getDef().edit().putBoolean("IS_FIRST_APP_RUN", false).putString("CHANGELOG_SHOWN_VERSION", "0.9").commit();
        // A stored CHANGELOG_SHOWN_VERSION of 0.9, older than the app's 1.0, makes the changelog
        // show at start, after which 1.0 is stored.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(changelogRows(activity) > 0);
        assertEquals("1.0", SP.getDef().getString("CHANGELOG_SHOWN_VERSION", null));
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("changelog_dialog")).dismiss();
        shadowOf(Looper.getMainLooper()).idle();

        SettingsFragmentTest.tapDrawerRow(activity, 12);
        shadowOf(Looper.getMainLooper()).idle();
        // The about fragment's dialog is an AlertDialog, so its buttons can be reached by role.
        AlertDialog about = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_about")).getDialog();
        assertEquals("TaldaTra version 1.0", ((TextView) about.findViewById(R.id.versionInfo)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.aboutBody)).getText().toString().startsWith("TaldaTra is a hiking-trail guide"));
        // The negative button sends feedback: the activity starts a chooser whose EXTRA_INTENT is
        // the mail intent.
        about.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // In a mailto URI, the scheme-specific part is the recipient address.
        assertEquals("support@taldatra.example", mail.getData().getSchemeSpecificPart());
        assertEquals("TaldaTra feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        SettingsFragment settings = SettingsFragmentTest.openSettings(activity);
        SettingsFragmentTest.find(settings.getView(), v -> v instanceof Button && "What's new".contentEquals(((Button) v).getText())).performClick();
        SettingsFragmentTest.await(() -> changelogRows(activity) > 1);
        // Opened from settings, the changelog has two rows: one version header and one line.
        assertEquals(2, changelogRows(activity)); // the version header and its line
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("changelog_dialog")).dismiss();

        SettingsFragmentTest.find(settings.getView(), v -> v instanceof Button && "Licenses".contentEquals(((Button) v).getText())).performClick();
        // Waits until the licences fragment has a list with at least one card before counting
        // them.
        SettingsFragmentTest.await(() -> licences(activity) != null && licences(activity).getAdapter().getItemCount() > 0);
        assertTrue(licences(activity).getAdapter().getItemCount() > 5);
    }

    private static int changelogRows(MainActivity activity) {
        // Finds the ChangeLogListView anywhere in the dialog's window and counts its adapter rows.
        // It returns 0 while the dialog, the list or its adapter is missing.
        DialogFragment d = (DialogFragment) activity.getFragmentManager().findFragmentByTag("changelog_dialog");
        if (d == null || d.getDialog() == null) return 0;
        ListView list = (ListView) SettingsFragmentTest.find(d.getDialog().getWindow().getDecorView(), v -> v instanceof ChangeLogListView);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    @Test
    public void inviteRowStartsTheInvitationAndItsResultIsRead() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SettingsFragmentTest.tapDrawerRow(activity, 5);
        // Drawer row 5 starts the invitation for a result; the result below is delivered against
        // this same intent.
        ShadowActivity.IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9871, invite.requestCode);
        assertEquals(AppInviteInvitation.ACTION_APP_INVITE, invite.intent.getAction());
        assertEquals("Invite friends to TaldaTra", invite.intent.getCharSequenceExtra("title").toString());
        assertEquals("taldatra://invite", invite.intent.getParcelableExtra("deepLink").toString());
        assertEquals("Install!", invite.intent.getCharSequenceExtra("callToActionText").toString());

        Intent sent = new Intent().putExtra(AppInviteInvitation.EXTRA_INVITATION_IDS, new String[] {"inv1", "inv2"});
        // An OK result with two invitation ids is fed back; the test only requires that the
        // activity keeps running.
        shadowOf(activity).receiveResult(invite.intent, Activity.RESULT_OK, sent);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
    }

    private static RecyclerView licences(MainActivity activity) {
        // Tag 15 is the licences fragment; this returns null until it is attached and has a view.
        LicensesFragment f = (LicensesFragment) activity.getFragmentManager().findFragmentByTag("15");
        return f == null || f.getView() == null ? null : (RecyclerView) f.getView().findViewById(R.id.cardListView);
    }
}
