/*
 * Drives three items of the trail list's card menu against the trail that TreeLoaderTest.trail
 * writes. pickFromCardMenu shows the list fragment, tagged "1", through an event. It waits until
 * card finds the card whose tag carries the point id, then runs a menu item on that card's popup.
 * Each test then waits on the result: the map camera, the elevation chart's viewport, or the
 * location service's state and stored mileage. The run helper takes the last LocationService start
 * the app asked for and delivers it to a service controller, as the system would.
 */
package com.taldatra.app.adapters.lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.fragments.ElevProfileFragment;
import com.taldatra.app.fragments.GoogleMapFragment;
import com.taldatra.app.fragments.TreeFragment;
import com.taldatra.app.mileagecalc.MileageCalculator;
import com.taldatra.app.mileagecalc.MileageCalculatorTest;
import com.taldatra.app.services.location.GpsState;
import com.taldatra.app.services.location.LocationService;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPopupMenu;

/** The trail list's card menu: show the card's object on the map or on the elevation profile, simulate my location there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // room for all the list's cards
public class TreeCardMenuTest {
    /**
     * Point 3 of the trail written by TreeLoaderTest.trail.
     */
    private static final long SPRING = 3;

    /** Opens the list and picks an item of the card menu of the object of the id. */
    private static void pickFromCardMenu(MainActivity activity, long id, int item) throws InterruptedException {
        // Fragment 1 is the trail list; posting this event switches to it, and card looks it up by
        // the tag "1".
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 1,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> card(activity, id) != null);
        card(activity, id).itemView.findViewById(R.id.tree_frame_menu).performClick();
        // The popup opened by the menu button is reached through its shadow, and the item is run
        // by its id.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(item, 0);
    }

    /**
     * Scans only the RecyclerView children currently laid out, so an off-screen card is not found;
     * the tall screen in the test config leaves room for all cards. It returns null while the
     * fragment or its view is missing, so await simply keeps polling.
     */
    private static RecyclerView.ViewHolder card(MainActivity activity, long id) {
        TreeFragment list = (TreeFragment) activity.getFragmentManager().findFragmentByTag("1");
        RecyclerView view = list == null ? null : list.getRecyclerView();
        for (int i = 0; view != null && i < view.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
            if (holder instanceof TreeAdapter.TreeCardViewHolder
                    && ((TreeAdapter.TreeCardViewHolder) holder).mRowView.getTag() instanceof TreeAdapter.TreeCursorCard
                    && ((TreeAdapter.TreeCursorCard) ((TreeAdapter.TreeCardViewHolder) holder).mRowView.getTag()).pointId == id) {
                return holder;
            }
        }
        return null;
    }

    @Test
    public void showOnMapSwitchesToTheMapCentredOnThePoint() throws Exception {
        TreeLoaderTest.trail();
        // Coordinates are stored in millionths of a degree: 46500000 and -121250000 are 46.5 and
        // -121.25, the camera target checked below.
        DetailPages.db().execSQL("UPDATE points SET late6=46500000, lone6=-121250000 WHERE id=" + SPRING);
        MainActivity activity = DetailPages.start();
        GoogleMapFragment map = DetailPages.map(activity);
        // Waits for the map itself so that its camera can be read later.
        DetailPages.await(() -> map.mMapView.getExtendedMap() != null);

        pickFromCardMenu(activity, SPRING, R.id.item_show_on_map);
        // The wait tests latitude only; the assertions below check both coordinates within 1e-6.
        DetailPages.await(() -> map.mMapView.getExtendedMap().getCameraPosition().target.latitude == 46.5);

        assertTrue(activity.getActiveFragment() instanceof GoogleMapFragment);
        CameraPosition camera = map.mMapView.getExtendedMap().getCameraPosition();
        assertEquals(46.5, camera.target.latitude, 1e-6);
        assertEquals(-121.25, camera.target.longitude, 1e-6);
    }

    /** The value at the centre of the chart's viewport: {miles, feet}. */
    private static float[] centre(ElevProfileFragment elev) {
        // Takes the pixel at the middle of the chart's content area: left offset plus half the
        // width, and top offset plus half the height. It converts that pixel in place to values on
        // the left axis, so pt[0] holds miles and pt[1] feet.
        ViewPortHandler vp = elev.mChart.getViewPortHandler();
        float[] pt = {vp.offsetLeft() + vp.contentWidth() / 2f, vp.offsetTop() + vp.contentHeight() / 2f};
        elev.mChart.getTransformer(YAxis.AxisDependency.LEFT).pixelsToValue(pt);
        return pt;
    }

    @Test
    public void showOnElevationProfileSwitchesToTheChartCentredOnThePoint() throws Exception {
        TreeLoaderTest.trail();
        // the section 500 miles further along, for the chart to centre on it (not held at the trail's start)
        DetailPages.db().execSQL("UPDATE mileages SET mileagee5=mileagee5+50000000");
        MainActivity activity = DetailPages.start();

        pickFromCardMenu(activity, SPRING, R.id.item_show_on_elev_profile);
        // The conditions are checked in order, so centre is called only once the elevation
        // fragment is active and its chart exists.
        DetailPages.await(() -> activity.getActiveFragment() instanceof ElevProfileFragment
                && ((ElevProfileFragment) activity.getActiveFragment()).mChart != null
                && Math.abs(centre((ElevProfileFragment) activity.getActiveFragment())[0] - 503) < 0.01);

        assertTrue(activity.getActiveFragment() instanceof ElevProfileFragment);
        assertEquals(503, centre((ElevProfileFragment) activity.getActiveFragment())[0], 0.01);
    }

    /** The location service the app asked to start last, run as the system would run it. */
    private static ServiceController<LocationService> run(ServiceController<LocationService> service) {
        // Drains every started-service record and keeps the last LocationService intent, so
        // earlier requests are skipped.
        Intent intent = null;
        for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (LocationService.class.getName().equals(next.getComponent().getClassName())) {
                intent = next; // the last one asked for
            }
        }
        // Without a controller, it builds and creates the service, then starts it with start id 1.
        // With one, it delivers the new intent to the same instance as start id 2, as a second
        // start request would.
        return service == null ? Robolectric.buildService(LocationService.class, intent).create().startCommand(0, 1)
                : service.withIntent(intent).startCommand(0, 2);
    }

    @Test
    public void simulateMyLocationAtTheCardAndStop() throws Exception {
        // Loads the main track from MileageCalculatorTest, so locations can be given a mileage
        // stored as LAST_ME_MILEAGE_MILESE5_MAIN.
        MileageCalculatorTest.mainTrack();
        TreeLoaderTest.trail();
        // Puts the spring at 45.015 N and my last location at 45.005 N, both on the -120 meridian.
        DetailPages.db().execSQL("UPDATE points SET late6=45015000, lone6=-119990000 WHERE id=" + SPRING);
        SP.getDef().edit().putInt("LAST_ME_LOCATION_LATE6", 45005000).putInt("LAST_ME_LOCATION_LONE6", -120000000).commit();
        MainActivity activity = DetailPages.start();
        // leg is the spherical distance of 0.01 degree of latitude, in 1e-5 miles like the stored
        // mileage. Measured from 45.0, the spring at 45.015 lies 1.5 legs along and my stored
        // location half a leg, giving 3 * leg / 2 and leg / 2.
        int leg = (int) (1e5 * MileageCalculator.distanceMilesSpherical(45000000, -120000000, 45010000, -120000000));

        pickFromCardMenu(activity, SPRING, R.id.item_secret_simulate_on);
        ServiceController<LocationService> service = run(null);
        // With simulation on, the sticky GPS state must be SIMULATED and my mileage that of the
        // spring, within 10 (0.0001 mile).
        DetailPages.await(() -> EventBus.getDefault().getStickyEvent(GpsState.class) == GpsState.SIMULATED
                && Math.abs(SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0) - 3 * leg / 2) <= 10);
        assertEquals(GpsState.SIMULATED, EventBus.getDefault().getStickyEvent(GpsState.class));
        assertEquals(3 * leg / 2, SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0), 10);

        pickFromCardMenu(activity, SPRING, R.id.item_secret_simulate_off);
        // Passes the stop request to the same service instance that was started above.
        run(service);
        // Once simulation is off, the state is OFF and my mileage is back at the stored last
        // location, half a leg.
        DetailPages.await(() -> EventBus.getDefault().getStickyEvent(GpsState.class) == GpsState.OFF
                && Math.abs(SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0) - leg / 2) <= 10);
        assertEquals(GpsState.OFF, EventBus.getDefault().getStickyEvent(GpsState.class));
        assertEquals(leg / 2, SP.getDef().getInt("LAST_ME_MILEAGE_MILESE5_MAIN", 0), 10);
    }
}
