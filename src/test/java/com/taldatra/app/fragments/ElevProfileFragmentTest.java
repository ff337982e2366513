/*
 * Checks the elevation chart end to end: it seeds the main track and trail through other tests'
 * helpers, starts the main screen, asks the event bus for fragment 2, and waits until both the
 * line data and the scatter entry for SPRING exist. It then reads chart values, converts the
 * point's chart coordinates to pixels, and taps twice, first on the point and then on its marker
 * view, before checking which page the map shows.
 */
package com.taldatra.app.fragments;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.google.common.base.Optional;
import com.taldatra.app.activity.MainActivity;
import com.taldatra.app.adapters.detailviews.DetailPages;
import com.taldatra.app.adapters.lists.TreeLoaderTest;
import com.taldatra.app.mapping.markers.ElevProfileMarker;
import com.taldatra.app.mileagecalc.MileageCalculatorTest;
import com.taldatra.app.util.Events.EventShowFragment;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The elevation profile charts the trail's main track and its points; a tapped point's marker opens it. */
@RunWith(RobolectricTestRunner.class)
public class ElevProfileFragmentTest {
    /**
     * Id of the point entry the test looks for; entry() matches it against each marker's mId.
     */
    private static final long SPRING = 3;

    /**
     * Sends a DOWN then an UP at the same pixel, 50 ms apart and with no meta state, so the chart
     * sees one tap.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Scans the first scatter data set for the entry whose ElevProfileMarker carries the id, and
     * returns null while no such entry is loaded, which the await condition relies on.
     */
    private static Entry entry(ElevProfileFragment elev, long id) {
        for (Entry e : elev.mChart.getScatterData().getDataSets().get(0).getEntries()) {
            if (((ElevProfileMarker) e.getData()).mId == id) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void chartShowsTrackAndPointsAndTappedMarkerOpensThePoint() throws Exception {
        MileageCalculatorTest.mainTrack();
        TreeLoaderTest.trail();
        MainActivity activity = DetailPages.start();
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 2,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        DetailPages.await(() -> activity.getFragmentManager().findFragmentByTag("2") != null
                && ((ElevProfileFragment) activity.getFragmentManager().findFragmentByTag("2")).mChart.getLineData() != null
                && entry((ElevProfileFragment) activity.getFragmentManager().findFragmentByTag("2"), SPRING) != null);
        ElevProfileFragment elev = (ElevProfileFragment) activity.getFragmentManager().findFragmentByTag("2");

        // Index 2 is the third line entry; its value is the elevation in feet, so 1000 m reads as
        // 1000 × 3.28084 = 3280.84.
        Entry last = elev.mChart.getLineData().getDataSets().get(0).getEntryForIndex(2);
        assertEquals(1000 * 3.28084, last.getVal(), 0.01);
        assertEquals(1.38, last.getXVal(), 0.01);
        assertEquals(3.0, entry(elev, SPRING).getXVal(), 1e-6);

        float[] pt = {entry(elev, SPRING).getXVal(), entry(elev, SPRING).getVal()};
        // Converts the pair in place from chart values to screen pixels on the left axis.
        elev.mChart.getTransformer(YAxis.AxisDependency.LEFT).pointValuesToPixel(pt);
        tap(elev.mChart, pt[0], pt[1]);
        ElevProfileMarker marker = (ElevProfileMarker) entry(elev, SPRING).getData();
        // The first tap selects the point and shows its marker; this second tap aims at the middle
        // of the marker view: the point's pixel y, plus the view's y offset for that y, plus half
        // its measured height.
        tap(elev.mChart, pt[0], pt[1] + marker.mMarkerView.getYOffset(pt[1]) + marker.mMarkerView.getMeasuredHeight() / 2f);

        GoogleMapFragment map = DetailPages.map(activity);
        assertEquals("Spring", DetailPages.title(DetailPages.shownPage(map, SPRING)));
        assertEquals(map, activity.getActiveFragment());
    }
}
