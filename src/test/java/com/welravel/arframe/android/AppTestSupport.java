package com.welravel.arframe.android;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.welravel.arframe.android.activities.MainActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.imaging.CacheManager;
import app.net.RxNet;
import stubs.server.ArServer;

/**
 * Shared set-up of the app tests: the replacement server on a free port, the app pointed at it,
 * and helpers to start the launcher activity and wait for asynchronous work.
 */
public abstract class AppTestSupport {
    protected static ArServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ArServer.start(0);
        System.setProperty(ArApplication.SERVER_PROPERTY, server.baseUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty(ArApplication.SERVER_PROPERTY);
    }

    /** Singletons of the app outlive one test's Application: start each test afresh. */
    @Before
    public void resetSingletons() throws Exception {
        Field cache = CacheManager.class.getDeclaredField("instance");
        cache.setAccessible(true);
        cache.set(null, null);
        RxNet.api = null;
        // Glide keeps pictures cached under an earlier test's addresses.
        Glide.tearDown();
        // FileProvider keeps the storage roots of the first test's app in a static cache.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Robolectric reports no free storage unless told; downloads check it.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
    }

    /** Activities this test started end with it, so their bus subscriptions don't reach the next test. */
    @After
    public void closeActivities() throws InterruptedException {
        awaitBackgroundWork();
        for (ActivityController<?> controller : CONTROLLERS) {
            try {
                controller.close();
            } catch (RuntimeException ignored) {
                // an activity that has already finished
            }
        }
        CONTROLLERS.clear();
    }

    /**
     * Waits (10 s at most) until the app's background threads are idle, so none of them runs on
     * into the next test's reset.
     */
    private static void awaitBackgroundWork() throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && backgroundBusy()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static boolean backgroundBusy() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            String name = entry.getKey().getName();
            if (!name.startsWith("RxCachedThreadScheduler") && !name.startsWith("RxComputation")
                    && !name.startsWith("glide-")) {
                continue;
            }
            StackTraceElement[] stack = entry.getValue();
            boolean parked = stack.length > 0 && (stack[0].getMethodName().equals("park") || stack[0].getMethodName().equals("wait"));
            if (!parked && entry.getKey().getState() == Thread.State.RUNNABLE) {
                return true;
            }
        }
        return false;
    }

    protected static Context context() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Starts the activity the manifest names as launcher, as Android would. */
    protected static ActivityController<? extends Activity> launchApp() throws Exception {
        Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        return track(Robolectric.buildActivity(launcher, launch).setup());
    }

    /**
     * Starts the app as a returning user would (consent given earlier, phone-state permission
     * granted) and follows the splash screen to the home screen.
     */
    protected static MainActivity startAtHome() throws Exception {
        CacheManager.getInstance().putBoolean("is_showed_agreement_privacy_new", true);
        shadowOf((Application) context()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        return follow(launchApp().get(), MainActivity.class);
    }

    private static final List<ActivityController<?>> CONTROLLERS = new ArrayList<>();

    protected static <C extends ActivityController<?>> C track(C controller) {
        CONTROLLERS.add(controller);
        return controller;
    }

    /** Runs the main looper (and its delayed tasks) until the condition holds or 15 s pass. */
    protected static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }

    /** The newest intent by which the activity started the given one (permission requests aside), or null. */
    protected static Intent started(Activity from, Class<? extends Activity> expected) {
        Intent found = null;
        for (Intent next; (next = shadowOf(from).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && expected.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        return found;
    }

    /** Waits until the activity starts the given one, then starts it as Android would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        Intent[] next = new Intent[1];
        if (!waitFor(() -> (next[0] = started(from, expected)) != null)) {
            throw new AssertionError(expected.getSimpleName() + " was not started");
        }
        return track(Robolectric.buildActivity(expected, next[0]).setup()).get();
    }

    /** The texts a person sees in a view tree, in order. */
    protected static List<String> visibleTexts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    protected static String dialogText(Dialog dialog) {
        return String.join(" ", visibleTexts(dialog.getWindow().getDecorView()));
    }
}
