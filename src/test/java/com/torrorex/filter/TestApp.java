package com.torrorex.filter;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.torrorex.filter.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Test helper: starts the app as the launcher does and follows the activities that it starts. */
public final class TestApp {

    private TestApp() {
    }

    /** The user grants the runtime permissions that the splash asks for. */
    public static Application grantPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return app;
    }

    /** Starts the manifest's MAIN/LAUNCHER activity with its launcher intent. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = grantPermissions();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        String name = launchers.get(0).activityInfo.name;
        intent.setClassName(app, name);
        return Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
    }

    /** Starts the app from the launcher and returns the home page that the splash hands on to. */
    public static MainActivity home() throws ClassNotFoundException {
        return follow(launch(), MainActivity.class);
    }

    /** Runs the main looper (up to 10 s) until {@code from} starts {@code target}; returns that intent. */
    public static Intent nextStarted(Activity from, Class<? extends Activity> target) {
        for (int i = 0; i < 100; i++) {
            for (Intent started; (started = shadowOf(from).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && target.getName().equals(started.getComponent().getClassName())) {
                    return started;
                }
            }
            // Real time passes with the main looper's, as on a device, so that replies to the requests
            // that an activity sent can arrive while it waits (the splash's 1.5 s, for one).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertNotNull(from.getClass().getSimpleName() + " starts " + target.getSimpleName(), null);
        return null;
    }

    /** Creates, starts and resumes the activity that {@code from} starts with its intent. */
    public static <T extends Activity> T follow(Activity from, Class<T> target) {
        return Robolectric.buildActivity(target, nextStarted(from, target)).setup().get();
    }

    /** Runs the main looper while background work goes on, until the condition holds (at most 15 s). */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return condition.getAsBoolean();
    }
}
