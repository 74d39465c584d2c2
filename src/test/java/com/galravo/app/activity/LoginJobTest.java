/*
 * Tests the login screen against the replacement server. A valid login stores the token, the name,
 * the password and the company code, and a restart fills the form in again. The other tests cover
 * empty and wrong fields, the company chooser together with a role that has no rights, and an
 * update to a newer APK. There is no @Before, so each test starts its own server into the shared
 * field, and the @After stops it. dialogWith and tapIn are shared with other tests, and restart
 * stands for a later start after storage was granted.
 */
package com.galravo.app.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.galravo.app.AppRun;
import com.galravo.base.business.token.StTokenManager;
import com.galravo.base.database.StApkFileManager;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.bainian.R;
import com.galravo.stubs.ReplacementServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 2 and 3: log in (version check, update, remembered password) and choose the company. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobTest {
    /**
     * Also used by the other tests as the company picked on their forms.
     */
    static final String BEIJING = "示例保险代理北京分公司";
    /**
     * Every test must assign this before it ends, since stopServer dereferences it.
     */
    private ReplacementServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    static Dialog dialogWith(String text) {
        // A one-slot array lets the polling lambda keep the dialog it matched, since a lambda
        // cannot assign a local variable.
        Dialog[] d = new Dialog[1];
        // Polls until a dialog is showing and its whole view text contains the given text; a
        // dialog with other text keeps the wait going.
        AppRun.waitUntil("dialog \"" + text + "\"", () -> (d[0] = AppRun.dialog()) != null
                && AppRun.screenText(d[0].getWindow().getDecorView()).contains(text));
        return d[0];
    }

    static void tapIn(Dialog dialog, int id) {
        AppRun.pause();
        dialog.findViewById(id).performClick();
        // Idling the main looper runs whatever the click posted before the caller looks at the
        // screen again.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app started again: storage is granted by now, so the splash asks nothing. */
    static LoginActivity restart() {
        // No permission answer is given here, unlike in AppMain.launch.
        Robolectric.buildActivity(SplashActivity.class).setup();
        return AppRun.next(LoginActivity.class);
    }

    private LoginActivity loginScreen(String user, String pwd, boolean first) {
        if (first) {
            // Only the first start needs the storage request answered; later starts go through
            // restart.
            AppMain.launch(true);
        }
        LoginActivity login = first ? AppRun.next(LoginActivity.class) : restart();
        AppRun.type(login, R.id.et_usr, user);
        AppRun.type(login, R.id.et_pwd, pwd);
        // the company picked last, after both fields
        AppRun.pickCompany(login, BEIJING);
        return login;
    }

    @Test
    public void loginKeepsTokenAndNameAndRemembersThePassword() throws Exception {
        server = AppRun.startServer();
        LoginActivity login = loginScreen("agent01", "Abc12345", true);
        assertTrue(login.findViewById(R.id.btn_login).isEnabled());
        // Ticking save-password before logging in is what has the password kept in preferences.
        AppRun.tap(login, R.id.cb_savePwd);
        AppRun.tap(login, R.id.btn_login);
        AppRun.next(MainActivity.class);
        StSharedPreferenceUtil prefs = StSharedPreferenceUtil.getInstance(login);
        assertNotNull(StTokenManager.getToken());
        assertEquals("王磊", prefs.getString("saleManName", ""));
        assertEquals("Abc12345", prefs.getString("password", ""));
        assertEquals("AC001", prefs.getString("agentComCode", ""));

        // the next start fills the form in, and the remembered company goes with the login
        LoginActivity again = restart();
        // Both the user and the company must appear on the refilled screen.
        String screen = AppRun.screenText(again.getWindow().getDecorView());
        assertTrue(screen, screen.contains("agent01") && screen.contains(BEIJING));
        AppRun.tap(again, R.id.btn_login);
        AppRun.next(MainActivity.class);

        // after 30 days the remembered password is dropped
        prefs.setLong("savePwdTime", System.currentTimeMillis() - 30 * 24 * 3600 * 1000L - 1000);
        LoginActivity expired = restart();
        dialogWith("记住密码已过期，请重新输入密码");
        assertEquals("", ((TextView) expired.findViewById(R.id.et_pwd)).getText().toString());
        assertFalse(expired.findViewById(R.id.btn_login).isEnabled());
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
        server = AppRun.startServer();
        // With an empty user, login is disabled, yet the tap must still show the empty-user toast.
        LoginActivity login = loginScreen("", "Abc12345", true);
        assertFalse(login.findViewById(R.id.btn_login).isEnabled());
        AppRun.tap(login, R.id.btn_login);
        assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
        AppRun.type(login, R.id.et_usr, "agent01");
        // Two spaces must count as an empty password.
        AppRun.type(login, R.id.et_pwd, "  ");
        AppRun.tap(login, R.id.btn_login);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // The password is one digit off; the server refuses it with a dialog, and the screen stays
        // open.
        AppRun.type(login, R.id.et_pwd, "Abc12346");
        AppRun.tap(login, R.id.btn_login);
        dialogWith("用户名或密码错误");
        assertFalse(login.isFinishing());
    }

    /** Job 3: the server's companies are listed; the one picked is shown and sent with login (a clerk has no rights). */
    @Test
    public void chosenCompanyIsSentWithLoginAndRoleIsChecked() throws Exception {
        server = AppRun.startServer();
        AppMain.launch(true);
        LoginActivity login = AppRun.next(LoginActivity.class);
        AppRun.tap(login, R.id.tv_choose_company);
        ChooseCompanyActivity chooser = AppRun.next(ChooseCompanyActivity.class);
        AppRun.tapText(chooser, BEIJING);
        // The company list is read only after the first company has been tapped.
        String list = AppRun.screenText(chooser.getWindow().getDecorView());
        assertTrue(list, list.contains("示例保险代理上海分公司"));
        AppRun.tapText(chooser, "示例保险代理上海分公司");
        assertTrue(chooser.isFinishing());
        // The chooser's result is not delivered to the login screen here, so it is handed over by
        // hand with the chooser's result code and intent.
        shadowOf(login).receiveResult(new Intent(login, ChooseCompanyActivity.class),
                shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("示例保险代理上海分公司", ((TextView) login.findViewById(R.id.tv_choose_company)).getText().toString());
        AppRun.type(login, R.id.et_usr, "clerk01");
        AppRun.type(login, R.id.et_pwd, "Abc12345");
        AppRun.tap(login, R.id.btn_login);
        AppRun.waitUntil("no-rights toast", () -> "无权限".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
    }

    /** A newer APK is downloaded with progress and installed through the FileProvider; a wrong md5 refetches it. */
    @Test
    public void newerVersionIsDownloadedCheckedAndInstalled() throws Exception {
        // The server's data is built in a temp directory: the model files copied from stubs, a
        // small APK body and a data.json with an extra entry.
        Path dir = Files.createTempDirectory("stub-data");
        Files.createDirectories(dir.resolve("resource"));
        for (String f : new String[]{"classifier.tflite", "asr.model"}) {
            Files.copy(Paths.get("stubs/resource", f), dir.resolve("resource").resolve(f));
        }
        byte[] apk = "newer apk 2.0".getBytes(StandardCharsets.UTF_8);
        Files.write(dir.resolve("app.apk"), apk);
        String data = new String(Files.readAllBytes(Paths.get("stubs/data.json")), StandardCharsets.UTF_8);
        // Replacing the first brace inserts the newerApk object as the first key of the top-level
        // object and leaves the rest of the JSON unchanged.
        Files.write(dir.resolve("data.json"), data.replaceFirst("\\{",
                "{\"newerApk\": {\"fileName\": \"bainian-2.0.apk\", \"file\": \"app.apk\"},").getBytes(StandardCharsets.UTF_8));
        // Unlike the other tests, this one starts the server on that directory; the second path is
        // the keystore file.
        server = ReplacementServer.start(dir.resolve("data.json"), Paths.get("target/stub-server.p12"));

        LoginActivity login = loginScreen("agent01", "Abc12345", true);
        AppRun.tap(login, R.id.btn_login);
        Dialog confirm = dialogWith("发现新版本,请确认安装");
        // The progress dialog may be closed by now, so every dialog shown so far is searched for
        // 100%.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> AppRun.screenText(
                d.getWindow().getDecorView()).contains("下载新版本:100%")));
        assertArrayEquals(apk, Files.readAllBytes(StApkFileManager.getInstance().getApkFile().toPath()));
        tapIn(confirm, com.galravo.asr.R.id.btn_dialogConfirm);
        Intent install = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.galravo.bainian.fileprovider/external/galravo/update.apk", install.getData().toString());
        // The read-grant flag must be set for the installer to be allowed to open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The installer is answered as cancelled, and the login screen must then close.
        shadowOf(login).receiveResult(install, Activity.RESULT_CANCELED, null);
        assertTrue(login.isFinishing());

        // a damaged download does not match the sign and is fetched again
        Files.write(StApkFileManager.getInstance().getApkFile().toPath(), new byte[]{1, 2, 3});
        // A later start logs in again, and the changed file must lead to a fresh download, checked
        // by the same confirm dialog and the restored bytes.
        AppRun.tap(loginScreen("agent01", "Abc12345", false), R.id.btn_login);
        dialogWith("发现新版本,请确认安装");
        assertArrayEquals(apk, Files.readAllBytes(StApkFileManager.getInstance().getApkFile().toPath()));
    }
}
