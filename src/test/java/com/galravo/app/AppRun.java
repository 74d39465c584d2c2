package com.galravo.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galravo.app.activity.AppMain;
import com.galravo.app.activity.ChooseCompanyActivity;
import com.galravo.app.activity.LoginActivity;
import com.galravo.app.activity.MainActivity;
import com.galravo.bainian.R;
import com.galravo.stubs.ReplacementServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user would: the replacement server, the screens the app starts, taps and waits. */
public final class AppRun {
    /**
     * Weak keys let finished activities be collected between tests. Only activities opened through
     * next() are here; the splash from AppMain.launch is not.
     */
    private static final Map<Activity, ActivityController<?>> CONTROLLERS = new WeakHashMap<>();

    private AppRun() {
    }

    public static ReplacementServer startServer() throws Exception {
        // Both paths are relative to the working directory, so the tests must run from the module
        // directory.
        return ReplacementServer.start(Paths.get("stubs/data.json"), Paths.get("target/stub-server.p12"));
    }

    /** Runs the main looper, its clock going with real time, until the condition holds; background work goes on meanwhile. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        // The 20 s limit is wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round advances the looper clock by 20 ms and then sleeps 20 ms of real time, so
            // the app's clock keeps pace with real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that holds on the last
            // round still passes.
            if (System.currentTimeMillis() > end) {
                Dialog dialog = dialog();
                throw new AssertionError("timed out waiting for " + what + "; last toast: "
                        + ShadowToast.getTextOfLatestToast() + "; dialog: "
                        + (dialog == null ? null : screenText(dialog.getWindow().getDecorView())));
            }
            try {
                // A real sleep lets the app's background threads and the server get on with their
                // work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The activity the app started next, created and resumed as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        // A one-element array, because the lambda can only capture effectively final locals.
        Intent[] started = new Intent[1];
        waitUntil("start of " + type.getSimpleName(), () -> {
            // the system's permission screen is started too: skip intents with no component of the app
            do {
                // Taking an intent removes it from the queue. Skipped intents are gone, and
                // intents reached before a match are lost.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (started[0] != null && started[0].getComponent() == null);
            return started[0] != null;
        });
        // The first intent that names an app component must be for this screen. Any other screen
        // fails the test instead of being skipped.
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        // setup() runs create, start, post-create, resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, started[0]).setup();
        // Kept so pickCompany can later pause, stop and restart this activity.
        CONTROLLERS.put(controller.get(), controller);
        return controller.get();
    }

    /** From the app's start: Splash, Login with the company picked from the server's list, then Home. */
    public static MainActivity login(String user, String password, String companyName) {
        AppMain.launch(true);
        LoginActivity login = next(LoginActivity.class);
        pickCompany(login, companyName);
        type(login, R.id.et_usr, user);
        type(login, R.id.et_pwd, password);
        tap(login, R.id.btn_login);
        return next(MainActivity.class);
    }

    /**
     * Picks a company on the caller's chooser, or leaves it by its back icon when name is null. As on a device the
     * caller stops meanwhile, and starts again with the result before it resumes.
     */
    public static void pickCompany(Activity caller, String name) {
        tap(caller, R.id.tv_choose_company);
        ChooseCompanyActivity chooser = next(ChooseCompanyActivity.class);
        // Null for any caller that did not come from next(), which then fails on the following
        // line.
        ActivityController<?> controller = CONTROLLERS.get(caller);
        controller.pause().stop();
        if (name == null) {
            tap(chooser, R.id.iv_title_left);
        } else {
            tapText(chooser, name);
        }
        // Restart, then the result, then resume: the result arrives between onStart and onResume,
        // as on a device.
        controller.restart();
        // Robolectric finds the request code by matching this intent against the one the caller
        // started for a result.
        shadowOf(caller).receiveResult(new Intent(caller, ChooseCompanyActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        controller.resume();
    }

    /** Taps the visible text view showing this text (a list row, a tab), once it is on screen. */
    public static void tapText(Activity activity, String text) {
        View[] found = new View[1];
        // The lambda stores the found view, so it is not searched for a second time.
        waitUntil("\"" + text + "\" on screen", () -> (found[0] = find(activity.getWindow().getDecorView(), text)) != null);
        pause();
        found[0].performClick();
        // Runs what the click posted at the current time without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View find(View view, String text) {
        // A view that is not visible hides its whole subtree. The first match in depth-first order
        // wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares characters, so styled text with spans still matches.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        pause();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** A user's pace between taps (the app drops a second tap within 500 ms). */
    public static void pause() {
        // 1 s clears the 500 ms double-tap guard, and it also runs anything the app scheduled
        // within that second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The dialog on top, or null. */
    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so it is only returned while it is showing.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** All text a user sees on a view tree, one line per text view. */
    public static String screenText(View root) {
        StringBuilder out = new StringBuilder();
        collect(root, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so the output has no blank lines. Each line, the last included,
        // ends in '\n'.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
