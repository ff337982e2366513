/*
 * Drives the main activity's add-point action end to end under Robolectric, using the shared
 * DetailPages helpers to seed the database, sign in, let the UI settle and count rows. Both tests
 * go through addPoint, which picks a location source in the dialog, fills the new point's page and
 * presses back, then each test checks the saved row's coordinates in millionths of a degree. The
 * first test also checks that, without a sign-in, the action shows the login dialog and not the
 * location choice.
 */
package com.taldatra.app.fragments.dialogs;

import static com.taldatra.app.adapters.detailviews.DetailPages.await;
import static com.taldatra.app.adapters.detailviews.DetailPages.count;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.DialogFragment;
import android.app.FragmentManager;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.detailviews.MyBottomSheetPageBase;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.util.Attributes;
import com.taldatra.app.util.SP;
import com.taldatra.app.autocomplete.AttributeTokenView;
import com.taldatra.app.util.Enums.InitialSyncState;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** "Add point" asks for a sign-in first; signed in, it opens a new point in edit mode at the map centre or the GPS fix, and back saves it as a dirty row. */
@RunWith(RobolectricTestRunner.class)
public class GpsOrCenterOfMapDialogTest {

    @Test
    public void addPointAtMapCentreAfterSignIn() throws Exception {
        DetailPages.insertPoint(42, "Cold Spring", "water");
        // Stored with commit() before start(), so the activity reads a completed initial sync as
        // soon as it comes up.
        SP.getDef().edit().putInt("INITIAL_SYNC_STATE", InitialSyncState.COMPLETE.mValue).commit();
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        FragmentManager fm = activity.getFragmentManager();

        activity.onClickActionAddPoint(null);
        DetailPages.settle();
        assertNotNull(fm.findFragmentByTag("dialog_login"));
        assertNull(fm.findFragmentByTag("dialog_gps_or_center"));
        ((DialogFragment) fm.findFragmentByTag("dialog_login")).dismiss();

        DetailPages.signIn();
        map.mMapView.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.0512, -121.0534), 12));
        addPoint(activity, map, R.id.map_center_pin, "Centre Spring");
        // The centre 47.0512, -121.0534 becomes late6 47051200 and lone6 -121053400 (degrees times
        // a million); the ±1 allows for rounding of the camera's double values.
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE name='Centre Spring' AND dirty=1 AND ABS(late6-47051200)<=1 AND ABS(lone6+121053400)<=1"));
    }

    @Test
    public void addPointAtGpsFix() throws Exception {
        DetailPages.insertPoint(42, "Cold Spring", "water");
        DetailPages.signIn();
        // These are already in millionths of a degree, so the saved row must match them exactly,
        // with no tolerance.
        SP.getDef().edit().putInt("LAST_ME_LOCATION_LATE6", 47100000).putInt("LAST_ME_LOCATION_LONE6", -121200000).commit();
        MainActivity activity = DetailPages.start();
        addPoint(activity, DetailPages.map(activity), R.id.my_current_location_pin, "Fix Spring");
        assertEquals(1, count("SELECT COUNT(*) FROM points WHERE name='Fix Spring' AND dirty=1 AND late6=47100000 AND lone6=-121200000"));
    }

    private static void addPoint(MainActivity activity, GoogleMapFragment map, int pin, String name) throws Exception {
        activity.onClickActionAddPoint(null);
        DetailPages.settle();
        ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_gps_or_center")).getDialog().findViewById(pin).performClick();
        DetailPages.settle();
        MyBottomSheetPageBase page = (MyBottomSheetPageBase) map.mApi.getSelectedPage();
        // The page opened for the new point reports id 0, which means it is not any stored point
        // such as 42.
        assertEquals(0, page.displayedId());
        DetailPages.typeTitle(page, name);
        DetailPages.typeDescription(page, "Piped spring");
        ((AttributeTokenView) activity.findViewById(R.id.autocomplete_attribute_tokens)).addObject(Attributes.getAttributeList().get(0));
        DetailPages.settle();
        // Passed as the message of the last assertion, so a failed save shows what the app
        // reported.
        List<String> croutons = DetailPages.croutons();
        activity.onBackPressed();
        // await polls until the saved row appears; if it never does, the assertion after it fails
        // with the croutons as its message.
        await(() -> count("SELECT COUNT(*) FROM points WHERE name='" + name + "'") == 1);
        assertEquals(croutons.toString(), 1, count("SELECT COUNT(*) FROM points WHERE name='" + name + "'"));
    }
}
