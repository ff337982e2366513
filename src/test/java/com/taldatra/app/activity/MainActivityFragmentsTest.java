package com.taldatra.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.taldatra.app.R;
import com.taldatra.app.host.Device;
import com.taldatra.app.util.Events.EventShowFragment;
import com.taldatra.app.util.SP;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's jobs: the drawer opens each of its screens (fragments 0-11: 4 invites friends, 11
 * shows About), the screens without a drawer row (12-19) open through EventShowFragment, and each
 * item of a drawer screen's toolbar menus runs its MainActivity onClick* handler on that screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityFragmentsTest {

    /**
     * One second of main looper time lets a menu handler's delayed posts run before the check.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The menus of the toolbars shown in this view. */
    private static List<Menu> menus(final View v, final List<Menu> found) {
        // isShown skips hidden toolbars, so only menus a user could reach are tapped.
        if (v instanceof Toolbar && v.isShown()) {
            found.add(((Toolbar) v).getMenu());
        }
        // Depth first; the loop condition guards the cast, so a leaf view adds nothing more.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            menus(((ViewGroup) v).getChildAt(i), found);
        }
        return found;
    }

    @Test
    public void drawerAndEventsOpenEachFragmentAndItsMenuHandlersRunOnIt() {
        // Selects trail 3 before the activity starts, so the screens open on it.
        SP.getDef().edit().putLong("SELECTED_TRAIL", 3).commit();
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView drawer = (ListView) a.findViewById(R.id.left_drawer);
        final Set<Integer> iconColours = new HashSet<>();
        // Fragments 0-19; drawer row i + 1 opens fragment i, with row 0 skipped. Numbers past the
        // drawer's last row go through the event instead.
        for (int i = 0; i < 20; i++) {
            if (i + 1 < drawer.getCount()) {
                // Opened as a user would before tapping a row.
                a.mDrawerLayout.openDrawer(a.mDrawerLL);
                Device.settle();
                final View row = drawer.getAdapter().getView(i + 1, null, drawer);
                // its icon shows: a solid shape of a colour no other row's has (the app's art is not recreated)
                final GradientDrawable icon = (GradientDrawable) ((ImageView) row.findViewById(R.id.icon)).getDrawable();
                // HashSet.add returns false on a repeat, so two rows sharing a colour fail here.
                assertTrue("row " + i, icon.getIntrinsicWidth() > 0 && iconColours.add(icon.getColor().getDefaultColor()));
                // The icon's colour must be fully opaque.
                assertEquals(255, Color.alpha(icon.getColor().getDefaultColor()));
                drawer.performItemClick(row, i + 1, i + 1);
            } else {
                EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, i,
                        Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
            }
            Device.settle();
            // 4 starts an activity for a result instead of showing a fragment, so there is no
            // fragment to check.
            if (i == 4) {
                assertNotNull(shadowOf(a).getNextStartedActivityForResult());
                continue;
            }
            // 11 shows a dialog; it is dismissed so it does not cover the next screen.
            if (i == 11) {
                assertTrue(ShadowDialog.getLatestDialog().isShowing());
                ShadowDialog.getLatestDialog().dismiss();
                continue;
            }
            // Fragments are tagged with their number as a string.
            final Fragment f = a.getFragmentManager().findFragmentByTag(String.valueOf(i));
            assertTrue("fragment " + i, f != null && f.isVisible());
            // the drawer's screens; 12-19 show an object the event names (none here)
            for (Menu menu : i < 12 ? menus(f.getView(), new ArrayList<Menu>()) : new ArrayList<Menu>()) {
                for (int m = 0; m < menu.size(); m++) {
                    // Hidden or disabled items are skipped, as a user could not tap them.
                    if (menu.getItem(m).isVisible() && menu.getItem(m).isEnabled()) {
                        menu.performIdentifierAction(menu.getItem(m).getItemId(), 0);
                        idle();
                        // A handler must not remove the screen it ran on.
                        assertTrue("fragment " + i + " menu " + menu.getItem(m).getTitle(), f.isAdded());
                    }
                }
            }
        }
    }

    /** The Up arrow on a sub page (Help) goes back to the map and leaves the drawer closed. */
    @Test
    public void upOnASubPageGoesBackWithoutOpeningTheDrawer() {
        final MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        EventBus.getDefault().post(new EventShowFragment(EventShowFragment.Type.REGULAR, 10,
                Optional.<Long>absent(), Optional.<Long>absent(), Optional.<Integer>absent()));
        Device.settle();
        // android.R.id.home is the toolbar's Up arrow.
        shadowOf(a).clickMenuItem(android.R.id.home);
        Device.settle();
        assertFalse("the drawer opened", a.mDrawerLayout.isDrawerOpen(a.mDrawerLL));
        assertFalse(a.getFragmentManager().findFragmentByTag("10").isVisible());
        assertTrue(a.getFragmentManager().findFragmentByTag("0").isVisible());
    }
}
