package com.taldatra.app.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part of running the app under Robolectric, which on a device Android does: it runs
 * the services the app starts, brings up the activity the app starts, and lets the main thread
 * work while the app's background threads (sync, loaders, tasks) do theirs.
 */
public final class Device {

    private Device() {}

    /** Creates and starts each service the app has asked to start since the last call. */
    public static void runStartedServices() {
        final Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        // The loop drains the queue, so services started by a service's own start command run in
        // the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                // Each service is created and given start id 1. It is not destroyed here.
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the main thread (its clock going with the time) and the started services until the condition holds (at most a minute). */
    public static void until(final String what, final BooleanSupplier condition) {
        // 1200 steps of at least 50 ms clock and 50 ms sleep give a minute or more. The condition
        // is checked only after a step, so at least one step always runs.
        for (int i = 0; i < 1200; i++) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Lets a second go by: animations end, background work goes on. */
    public static void settle() {
        // 20 steps × 50 ms is one second of main-looper time.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void step() {
        runStartedServices();
        // This advances the main looper's clock by 50 ms, running messages due by then. The sleep
        // that follows gives background threads real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        draw();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws each window, as the screen does each frame (scrolling views move on while drawn). */
    private static void draw() {
        try {
            // The windows are read from WindowManagerGlobal's private mViews field.
            final Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            final java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            // The list is copied because drawing may add or remove windows.
            for (View root : new ArrayList<>((List<View>) views.get(global))) {
                root.draw(new Canvas());
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The user allows what the activity asked for last. */
    public static void grantRequestedPermissions(final Activity a) {
        // This assumes the activity has asked for at least one permission.
        final ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        // Every result is 0, which is PERMISSION_GRANTED.
        final int[] results = new int[request.requestedPermissions.length];
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Brings up the activity the app started last (null if none), as Android would. */
    public static Activity startedActivity() {
        final Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume.
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
