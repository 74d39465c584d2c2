/*
 * Checks app start-up against a replacement server: granting storage reaches one login screen,
 * denying it or a debuggable flag closes the screen, and the self-check shell returns long output
 * whole. The debuggable test counts threads named SafeGuardThread before and after to see the
 * self-check end with its screen.
 */
package com.galravo.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;

import com.galravo.app.AppRun;
import com.galravo.base.selfcheck.CommandUtil;
import com.galravo.stubs.ReplacementServer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private ReplacementServer server;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void grantingStorageReachesLogin() {
        AppMain.launch(true);
        Activity login = AppRun.next(LoginActivity.class);
        assertTrue(AppRun.screenText(login.getWindow().getDecorView()).contains("请选择您属于的公司"));
        // one grant, one login screen
        AppRun.pause();
        // No second activity was started, so the grant led to exactly one login screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static long selfChecks() {
        // Counts live threads by name only; the debuggable test compares counts against a baseline
        // taken first.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("SafeGuardThread")).count();
    }

    @Test
    public void debuggableAppClosesTheScreen() {
        long running = selfChecks();
        // The shared application info is changed before the splash screen is created, so its check
        // sees the debuggable flag.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("已被动态调试", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        // Back at the baseline count means the self-check thread started for the splash screen has
        // ended.
        AppRun.waitUntil("the screen's self-check to end with it", () -> selfChecks() == running);
    }

    /** The self-check's shell hands back a command's whole output, however long. */
    @Test
    public void theSelfCheckShellReadsALongOutputWhole() throws Exception {
        // Runs on another thread with a 20 s limit, so a shell that never returns fails the test
        // instead of hanging it; seq prints 1 to 100000, one per line.
        String out = CompletableFuture.supplyAsync(() -> CommandUtil.getSingleInstance().exec("seq 1 100000"))
                .get(20, TimeUnit.SECONDS);
        // split drops trailing empty strings, so a final newline still gives 100000 pieces.
        assertEquals(100000, out.split("\n").length);
    }

    @Test
    public void denyingStorageClosesTheApp() {
        // launch(false) denies the storage permission.
        Activity splash = AppMain.launch(false);
        assertTrue(splash.isFinishing());
        assertEquals("请前往打开文件存储权限", ShadowToast.getTextOfLatestToast());
    }
}
