/*
 * Runs the app start outside the test suite. main runs this class through JUnit and exits with 0
 * on success or 1 on failure. The one test starts the replacement server, launches the splash with
 * storage granted, waits for the login screen, prints its text and saves a PNG of it. Other tests
 * use launch as their way into the app.
 */
package com.galravo.app.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galravo.app.AppRun;
import com.galravo.stubs.ReplacementServer;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The app's start: boots Robolectric, starts the replacement server and launches SplashActivity as a user would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppMain {
    public static void main(String[] args) {
        Result r = JUnitCore.runClasses(AppMain.class);
        r.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.out.println("AppMain finished, ok=" + r.wasSuccessful());
        System.exit(r.wasSuccessful() ? 0 : 1); // Robolectric leaves non-daemon threads behind
    }

    /** Launches the splash screen and answers its storage-permission request as a device does: paused, answered, resumed. */
    public static Activity launch(boolean grant) {
        // setup() carries the splash through create, start and resume, and the splash must request
        // its permissions during these; otherwise there is no request to answer.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        Activity splash = controller.pause().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        // There is one result per requested permission, and all of them are either granted or
        // denied.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting on the application as well makes later permission checks agree with the
            // answer delivered below.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        // Resuming after the answer matches a device, where the permission dialog pauses the
        // activity and it resumes once the dialog is answered.
        controller.resume();
        return splash;
    }

    @Test
    public void start() throws Exception {
        ReplacementServer server = AppRun.startServer();
        try {
            launch(true);
            Activity screen = AppRun.next(LoginActivity.class);
            View root = screen.getWindow().getDecorView();
            System.out.println("Screen reached: " + screen.getClass().getSimpleName() + "\n" + AppRun.screenText(root));
            // The bitmap takes the decor view's laid-out size, so the picture matches the screen
            // as drawn.
            Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bmp));
            try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/start.png");
        } finally {
            server.stop();
        }
    }
}
