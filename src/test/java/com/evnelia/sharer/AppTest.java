/*
 * Base for the app's Robolectric tests: one ReplacementServer per test class, with its address
 * passed through the sharer.server system property, and static helpers that launch the app and
 * wait on it. Every activity a helper builds is recorded, so leaveApp can tear it down after each
 * test, and Glide is reset so image loads do not carry over.
 */
package com.evnelia.sharer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.evnelia.sharer.player.MainActivity;
import com.evnelia.sharer.server.ReplacementServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the replacement server, points the app at it and drives the app from its launcher. */
public abstract class AppTest {

    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0);
        // The property is set before any test starts the app and cleared in stopServer, so each
        // class sees only its own server.
        System.setProperty("sharer.server", server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty("sharer.server");
        server.stop();
    }

    /** The activities a test started; leaving the app destroys them, so nothing outlives the test. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void leaveApp() {
        for (ActivityController<?> controller : started) {
            // Activities that were already destroyed on their own are skipped; the rest go through
            // pause, stop and destroy in lifecycle order.
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        started.clear();
        idle();
        // Reset last, after idle has drained posted work, so the next test starts with a fresh
        // Glide.
        Glide.tearDown();
    }

    /** Launches EntryActivity as Android does and follows it into MainActivity. */
    protected static MainActivity startApp() throws InterruptedException {
        return startApp(new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class));
    }

    protected static MainActivity startApp(Intent launch) throws InterruptedException {
        return startMain(launch).get();
    }

    protected static ActivityController<MainActivity> startMain(Intent launch) throws InterruptedException {
        // EntryActivity reaches MainActivity only through a started intent, which Robolectric
        // records but does not follow, so the helper polls for that intent and builds MainActivity
        // from it.
        ActivityController<EntryActivity> entry = Robolectric.buildActivity(EntryActivity.class, launch).setup();
        started.add(entry);
        // A one-element array lets the lambda store the intent it found.
        Intent[] next = new Intent[1];
        waitFor("MainActivity started", () -> (next[0] = shadowOf(entry.get()).getNextStartedActivity()) != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        started.add(main);
        idle();
        return main;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background threads (Rx io, Glide, the server) finish, running what they post to the main looper. */
    protected static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms, running the main looper each time, and fails the test after 15
        // seconds; a condition that is already true returns after one idle.
        long deadline = System.currentTimeMillis() + 15_000;
        idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for " + what);
            Thread.sleep(10);
            idle();
        }
    }

    /** Texts of the visible TextViews under the view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Views that are not visible are skipped along with all their children, and empty
        // TextViews add nothing.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
