/*
 * Drives a full first run of the app and prints each screen along the way. It starts four local
 * servers on ports read from string resources, then builds the intro activity. It moves from
 * screen to screen by finding a view by its exact visible text and clicking it, printing the
 * texts, any dialog, and map contents after each step. tap returns the activity that is in front
 * after the click, so each step must carry on with the returned activity. Each server's stop
 * action is collected once that server has started and is run in the finally block.
 */
package com.taldatra.app.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Rect;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Polyline;
import com.taldatra.app.R;
import com.taldatra.app.activity.DrawerActivity;
import com.taldatra.app.intro.IntroActivity;
import com.taldatra.app.util.Enums.InitialSyncState;
import com.taldatra.app.util.Enums.MapMaintenanceState;
import com.taldatra.app.util.SP;
import com.taldatra.hampserver.HampServer;
import com.taldatra.shopserver.ShopServer;
import com.taldatra.tileserver.TileServer;
import com.taldatra.weatherserver.WeatherServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command (`mvn -q -o test -Dtest=Start`): starts the stand-in servers on this
 * machine, launches the app's launcher activity and taps through a first start like a user,
 * printing what the screen shows after each step.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final List<Runnable> servers = new ArrayList<>();
        try {
            // HampServer also gets the tile server port, read from the same resource that
            // TileServer.start gets below. A stop action joins the list only after its start call
            // returns.
            servers.add(HampServer.start(port(R.string.hamp_server_port), app.getString(R.string.server_client_id), port(R.string.tile_server_port))::stop);
            servers.add(ShopServer.start(port(R.string.shop_server_port))::stop);
            servers.add(WeatherServer.start(port(R.string.weather_server_port))::stop);
            servers.add(TileServer.start(port(R.string.tile_server_port))::stop);
            // setup() takes the activity through create, start and resume, so its window is laid
            // out before the first search for text.
            Activity a = Robolectric.buildActivity(IntroActivity.class).setup().get();
            show("the app starts", a);
            // Each tap replaces a with the activity now in front, so a tap that finishes the intro
            // is followed on the next loop pass.
            for (int i = 0; i < 4; i++) {
                a = tap(a, "Next");
            }
            // Requested permissions are granted before the next tap, so the page after this one
            // finds them already granted.
            Device.grantRequestedPermissions(a);
            show("Allow (location, storage)", a);
            a = tap(a, "Next");
            // Blocks until the supplier sees the text. shows searches the whole window again on
            // every poll, so text that appears only after the sync is still found.
            Device.until("the trail list", shows(a, "TaldaTra Trail"));
            show("the trail list is synced", a);
            a = tap(a, "TaldaTra Trail");
            a = tap(a, "DOWNLOAD");
            Device.until("the account page", shows(a, "Create your TaldaTra account"));
            show("the trail is set up", a);
            a = tap(a, "Skip");
            a = tap(a, "Agree");
            // Completion is judged only by the two preference ints reaching their enum values. An
            // unset key reads as 0 here.
            Device.until("the initial sync and the map maintenance", () -> SP.getDef().getInt("INITIAL_SYNC_STATE", 0) == InitialSyncState.COMPLETE.mValue
                    && SP.getDef().getInt("MAP_MAINTENANCE_STATE", 0) == MapMaintenanceState.COMPLETED.mValue);
            Device.settle();
            show("the trail is synced, the map maintenance completed", a);
            ((DrawerActivity) a).mDrawerLayout.openDrawer(((DrawerActivity) a).mDrawerLL);
            // The drawer must be settled open before tapping, because find skips views that are
            // not shown or that have no visible rectangle.
            Device.settle();
            a = tap(a, "Trail List");
            Device.until("the list", shows(a, "Alder Flat"));
            show("the list", a);
            ((DrawerActivity) a).mDrawerLayout.openDrawer(((DrawerActivity) a).mDrawerLL);
            Device.settle();
            a = tap(a, "Offline Maps");
            Device.until("the offline maps", shows(a, "Whole trail"));
            a = tap(a, "Whole trail");
        } finally {
            // Runs the stop action of each server that started, in the order the servers were
            // started.
            servers.forEach(Runnable::run);
        }
    }

    /**
     * The port resource must hold a decimal number, or parseInt throws NumberFormatException.
     */
    private static int port(final int res) {
        return Integer.parseInt(RuntimeEnvironment.getApplication().getString(res));
    }

    /** Taps the view showing this text (on the open dialog, if any), lets the app work, and shows the screen. */
    private static Activity tap(final Activity a, final String text) {
        // The latest dialog is searched only while it is showing; otherwise the activity's own
        // window is searched.
        final Dialog d = ShadowDialog.getLatestDialog();
        View v = find((d != null && d.isShowing() ? d.getWindow() : a.getWindow()).getDecorView(), text);
        // The text must be on screen, because find returns null otherwise and v.isClickable()
        // throws. The loop climbs from the matched TextView to the first clickable ancestor, but
        // it stops at a direct child of an AdapterView, because list rows are clicked through the
        // list instead.
        while (!v.isClickable() && !(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        if (v.getParent() instanceof AdapterView) {
            final AdapterView<?> list = (AdapterView<?>) v.getParent();
            // The row's position is looked up from the view, and its id from that position, as a
            // real item click would pass them.
            list.performItemClick(v, list.getPositionForView(v), list.getItemIdAtPosition(list.getPositionForView(v)));
        } else {
            v.performClick();
        }
        Device.settle();
        Activity next = a;
        // If the click finished the activity, Device.startedActivity is asked again until one that
        // is not finishing turns up. This follows an activity that finishes right after starting
        // the next one.
        while (next.isFinishing()) {
            next = Device.startedActivity();
        }
        show(text, next);
        return next;
    }

    private static BooleanSupplier shows(final Activity a, final String text) {
        return () -> find(a.getWindow().getDecorView(), text) != null;
    }

    private static View find(final View v, final String text) {
        // Hidden or fully clipped views are skipped together with all of their children.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
            return null;
        }
        // contentEquals needs the whole text to match, so "Next" does not match a view reading
        // "Next page".
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        // The search is depth-first in child order, and the first match wins.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            final View found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the texts on screen, the open dialog's and what the maps hold. */
    private static void show(final String step, final Activity a) {
        // Idling the main looper first lets posted UI updates land before the texts are read.
        ShadowLooper.idleMainLooper();
        final StringBuilder sb = new StringBuilder("\n== ").append(step).append(": ").append(a.getClass().getSimpleName()).append('\n');
        describe(a.getWindow().getDecorView(), sb);
        final Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            sb.append("  [dialog]\n");
            describe(d.getWindow().getDecorView(), sb);
        }
        System.out.print(sb);
    }

    private static void describe(final View v, final StringBuilder sb) {
        // A WebView is exempt from the visible-rectangle check; its text comes from the data last
        // loaded into it, not from its layout.
        if (!v.isShown() || !(v instanceof WebView) && !v.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (v instanceof MapView) {
            ((MapView) v).getMapAsync((GoogleMap map) -> {
                int lines = 0;
                for (Polyline p : map.getPolylines()) {
                    lines += p.isVisible() ? 1 : 0;
                }
                sb.append("  [map at ").append(map.getCameraPosition().target).append(" zoom ").append(map.getCameraPosition().zoom)
                        .append(": ").append(lines).append(" lines, ").append(map.getMarkers().size()).append(" markers]\n");
            });
            ShadowLooper.idleMainLooper();
        } else if (v instanceof WebView) {
            // The data from loadDataWithBaseURL is preferred, falling back to loadData. The HTML
            // is turned into plain text and trimmed.
            sb.append("  ").append(Html.fromHtml(shadowOf((WebView) v).getLastLoadDataWithBaseURL() != null
                    ? shadowOf((WebView) v).getLastLoadDataWithBaseURL().data : shadowOf((WebView) v).getLastLoadData().data).toString().trim()).append('\n');
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append("  ").append(((TextView) v).getText()).append('\n');
        }
        // Children are described after the view's own line, so containers print before their
        // contents.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                describe(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}
