/*
 * Builds map content straight in the database, starts MainActivity through DetailPages and checks
 * which markers of its map view are visible. shown() counts visible markers split by cluster
 * group, and zoom() moves the camera and then drains the main looper, so the zoom test counts only
 * after the camera change has been handled. The filter test opens the filter popup and clicks the
 * checkbox of the Points row twice. The rename test edits a point in the database, posts the sync
 * reload event and reads titles off the real map.
 */
package com.taldatra.app.mapping.markers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;

import com.androidmapsextensions.impl.DelegatingMarker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.taldatra.app.R;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.util.Events.EventReloadPointsUponSyncAdapter;
import com.taldatra.app.widgets.map.MyMapViewWithLoading;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The map screen's MarkerContainer/MarkerLoader put the trail's points (cluster group 0)
 * and a hiker (cluster group -1) on the map; zoomed out, points that would overlap are hidden, zoomed
 * in each is shown, and the hiker is shown at every zoom; the filter's Points row hides and shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class MarkerClusteringTest {
    /**
     * One id ties the hiker's rows together: it is the users id, the target_id of its tag and
     * resource link, and the user_id of its history.
     */
    private static final long HIKER = 78;

    /**
     * With users true it counts visible markers in cluster group -1 (the hiker), and with false
     * every other group; visibility is read from the wrapped real marker. With four spread points
     * and the hiker: shown(view, false) is 4 and shown(view, true) is 1.
     */
    private static int shown(MyMapViewWithLoading view, boolean users) {
        int n = 0;
        for (Map.Entry<Long, GoogleMapMarker> e : view.getAddedMarkers().entrySet()) {
            DelegatingMarker m = (DelegatingMarker) e.getValue().mMarker;
            if ((m.clusterGroup == -1) == users && m.real.isVisible()) {
                n++;
            }
        }
        return n;
    }

    /**
     * The centre, 47.0 N 121.0 W, is where the points and the hiker's crumb sit, so they stay in
     * view at any zoom.
     */
    private static void zoom(MyMapViewWithLoading view, float zoom) {
        view.getExtendedMap().moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(47.0, -121.0), zoom));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void zoomChangesWhichOverlappingPointsAreShownButNotTheHiker() throws Exception {
        SQLiteDatabase db = DetailPages.db();
        // Point i sits at 47.0 + 0.0003*i N and -121.0 + 0.0003*i E (e6 microdegrees), so
        // neighbours are 0.0003 degrees apart on each axis: apart at zoom 20, close enough to be
        // clustered at zoom 8.
        for (int i = 1; i <= 4; i++) {
            DetailPages.insertPoint(i, "Spring " + i, "");
            db.execSQL("UPDATE points SET late6=?, lone6=? WHERE id=?", new Object[] {47000000 + 300 * i, -121000000 + 300 * i, i});
        }
        db.execSQL("INSERT INTO users (id, version, changeset_id, displayname) VALUES (" + HIKER + ", 1, 0, 'Bob')");
        db.execSQL("INSERT INTO tags (target_id, target_version, k, v) VALUES (" + HIKER + ", 1, 'gender', 'f')");
        db.execSQL("INSERT INTO resources (id, version, mime) VALUES (90, 1, 'image/jpeg')");
        db.execSQL("INSERT INTO resource_map (target_id, target_version, resource_id, resource_version) VALUES (" + HIKER + ", 1, 90, 1)");
        db.execSQL("INSERT INTO histories (id, version, user_id, user_version) VALUES (50, 1, " + HIKER + ", 1)");
        // The hiker's one crumb is at the camera's centre and stamped with the current time;
        // crumbs_map links it to history 50 and so to the hiker.
        db.execSQL("INSERT INTO crumbs (id, version, late6, lone6, tm) VALUES (60, 1, 47000000, -121000000, " + System.currentTimeMillis() + ")");
        db.execSQL("INSERT INTO crumbs_map VALUES (50, 1, 0, 60, 1)");

        MainActivity activity = DetailPages.start();
        MyMapViewWithLoading view = DetailPages.map(activity).mMapView;
        // Five markers means the four points plus the hiker.
        DetailPages.await(() -> view.getAddedMarkers().size() == 5);
        assertEquals(5, view.getAddedMarkers().size());

        zoom(view, 20);
        DetailPages.await(() -> shown(view, false) == 4);
        assertEquals(4, shown(view, false));
        assertEquals(1, shown(view, true));

        // No await here, because zoom() has already idled the looper; the range check allows any
        // clustering that hides some but not all four.
        zoom(view, 8);
        int far = shown(view, false);
        assertTrue("zoomed out, overlapping points hide: " + far, far >= 1 && far < 4);
        assertEquals(1, shown(view, true));
    }

    /** Taps the filter popup's row with the given title, as the map's filter menu item shows it. */
    private static void tapFilterRow(MainActivity activity, String title) {
        // The click's View argument is null here; the popup it opens is then read as the latest
        // popup window.
        activity.onClickFilterMap(null);
        shadowOf(Looper.getMainLooper()).idle();
        View list = shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView();
        ArrayList<View> rows = new ArrayList<>();
        // Only the first view whose text matches is used, and its parent row's checkbox is
        // clicked; with no match, get(0) throws.
        list.findViewsWithText(rows, title, View.FIND_VIEWS_WITH_TEXT);
        ((View) rows.get(0).getParent()).findViewById(R.id.checkbox).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With no custom attribute filter, Points off in the map's filter hides the points and back on shows them again. */
    @Test
    public void pointsFilterOffThenOnShowsThePointsAgain() throws Exception {
        DetailPages.insertPoint(1, "Spring", "");
        MainActivity activity = DetailPages.start();
        MyMapViewWithLoading view = DetailPages.map(activity).mMapView;
        zoom(view, 20);
        DetailPages.await(() -> shown(view, false) == 1);

        // Both asserts run without waiting, so each toggle must take effect during the looper idle
        // inside tapFilterRow.
        tapFilterRow(activity, "Points");
        assertEquals(0, shown(view, false));
        tapFilterRow(activity, "Points");
        assertEquals(1, shown(view, false));
    }

    /** A point renamed by a sync stays on the map under its new name. */
    @Test
    public void pointRenamedBySyncStaysOnTheMapWithTheNewName() throws Exception {
        DetailPages.insertPoint(1, "Spring", "");
        MainActivity activity = DetailPages.start();
        MyMapViewWithLoading view = DetailPages.map(activity).mMapView;
        // Waiting until the container is not busy keeps the sync reload from overlapping the first
        // load.
        DetailPages.await(() -> view.getAddedMarkers().containsKey(1L) && !MainActivity.sMarkerContainer.mIsBusy);

        DetailPages.db().execSQL("UPDATE points SET name = 'Cold spring' WHERE id = 1");
        EventBus.getDefault().post(new EventReloadPointsUponSyncAdapter());
        DetailPages.await(() -> !MainActivity.sMarkerContainer.mIsBusy);
        DetailPages.settle();

        ArrayList<String> onMap = new ArrayList<>();
        for (Marker m : view.getExtendedMap().getReal().getMarkers()) {
            onMap.add(m.getTitle());
        }
        // Exactly one title is expected, so the renamed point must replace its old marker rather
        // than sit beside it.
        assertEquals(List.of("Cold spring"), onMap);
    }
}
