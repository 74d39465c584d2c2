/*
 * Drives the app from the login screen through its activate-account and forgot-password forms,
 * against a replacement server that is started before each test and stopped after it. open reaches
 * a form with the company, user and phone filled in. sendSms gets past the image captcha and
 * starts the SMS countdown. confirm types the code and both passwords and submits. logIn then
 * proves the new password on the login screen kept in the login field. The server's record of the
 * last SMS sent to a phone supplies the code that is typed.
 */
package com.galravo.app.activity;

import static com.galravo.app.AppRun.pickCompany;
import static com.galravo.app.activity.LoginJobTest.BEIJING;
import static com.galravo.app.activity.LoginJobTest.dialogWith;
import static com.galravo.app.activity.LoginJobTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.galravo.app.AppRun;
import com.galravo.bainian.R;
import com.galravo.stubs.ReplacementServer;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs 4 and 5: activate an account and retrieve a password, each from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class ActivateRetrieveTest {
    private ReplacementServer server;
    /**
     * Set by open and read by logIn, so logIn only works after open has run in the same test.
     */
    private LoginActivity login;

    @Before
    public void startServer() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Grants storage at the splash so the app reaches the login screen, then taps the given link
     * and expects an activity of the given type. The company is picked before the user and phone
     * are typed.
     */
    private <T extends BaseActivateUsrOrRetrievePwdActivity> T open(int link, Class<T> type, String user, String phone) {
        AppMain.launch(true);
        login = AppRun.next(LoginActivity.class);
        AppRun.tap(login, link);
        T form = AppRun.next(type);
        pickCompany(form, BEIJING);
        AppRun.type(form, R.id.et_usr, user);
        AppRun.type(form, R.id.et_phoneNum, phone);
        return form;
    }

    /** Asks for an SMS code: the image captcha is typed wrong once, then right. */
    private void sendSms(BaseActivateUsrOrRetrievePwdActivity form) {
        // The dialog is found by its prompt text rather than kept from the tap, so a dialog that
        // appears a little later is still found.
        AppRun.tap(form, R.id.btn_sendSmsVerificationCode);
        Dialog captcha = dialogWith("请输入图形验证码");
        TextView code = captcha.findViewById(com.galravo.asr.R.id.tv_verificationCode);
        TextView input = captcha.findViewById(com.galravo.asr.R.id.et_verificationCode);
        // A wrong code goes in first: the error toast must appear and the dialog must stay open
        // for a second try.
        input.setText("0000");
        tapIn(captcha, com.galravo.asr.R.id.btn_dialogRight);
        assertEquals("图形验证码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(captcha.isShowing());
        // The right answer is the code shown on the dialog itself, lowercased before it is typed.
        input.setText(code.getText().toString().toLowerCase());
        tapIn(captcha, com.galravo.asr.R.id.btn_dialogRight);
        AppRun.waitUntil("SMS sent", () -> "短信验证码发送成功".equals(ShadowToast.getTextOfLatestToast()));
        TextView send = form.findViewById(R.id.btn_sendSmsVerificationCode);
        // After a successful send, the button counts down from 60 s and stays disabled while it
        // does.
        assertEquals("60s", send.getText().toString());
        assertFalse(send.isEnabled());
    }

    /**
     * The same password goes into both password fields, so the repeat check passes and only the
     * password rules themselves can hold the form back.
     */
    private void confirm(BaseActivateUsrOrRetrievePwdActivity form, String smsCode, String pwd) {
        AppRun.type(form, R.id.et_smsVerificationCode, smsCode);
        AppRun.type(form, R.id.et_pwd, pwd);
        AppRun.type(form, R.id.et_pwdAgain, pwd);
        AppRun.tap(form, R.id.btn_confirm);
    }

    /** Back on the login screen, the new password logs in. */
    private void logIn(String user, String pwd) {
        pickCompany(login, BEIJING);
        AppRun.type(login, R.id.et_usr, user);
        AppRun.type(login, R.id.et_pwd, pwd);
        AppRun.tap(login, R.id.btn_login);
        // The login only counts as done once MainActivity starts.
        AppRun.next(MainActivity.class);
    }

    @Test
    public void activatedAccountCanLogIn() {
        ActivateUsrActivity form = open(R.id.tv_activateUser, ActivateUsrActivity.class, "agent02", "13800000002");
        sendSms(form);
        // The code comes from the server's record of the last SMS to that phone, so no message is
        // ever read.
        confirm(form, server.lastSmsCode("13800000002"), "Qwe47Rty");
        tapIn(dialogWith("账号激活成功"), com.galravo.asr.R.id.btn_dialogConfirm);
        // Confirming the success dialog closes the form, which leaves the login screen below it
        // for logIn.
        assertTrue(form.isFinishing());
        logIn("agent02", "Qwe47Rty");
    }

    @Test
    public void resetPasswordLogsIn() {
        RetrievePwdActivity form = open(R.id.tv_forgetPwd, RetrievePwdActivity.class, "agent01", "13800000001");
        sendSms(form);
        confirm(form, server.lastSmsCode("13800000001"), "Zx93pq81");
        tapIn(dialogWith("重置密码成功"), com.galravo.asr.R.id.btn_dialogConfirm);
        assertTrue(form.isFinishing());
        logIn("agent01", "Zx93pq81");
    }

    /** Phone and password rules hold the form back; a wrong SMS code is refused; sending comes back after 60 s. */
    @Test
    public void formRulesWrongSmsCodeAndCountdown() {
        // The phone has ten digits, one too few. Its error shows at once, and tapping send opens
        // no captcha dialog.
        RetrievePwdActivity form = open(R.id.tv_forgetPwd, RetrievePwdActivity.class, "agent01", "1380000000");
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_phoneNumError).getVisibility());
        AppRun.tap(form, R.id.btn_sendSmsVerificationCode);
        assertNull(AppRun.dialog());

        AppRun.type(form, R.id.et_phoneNum, "13800000001");
        assertEquals(View.GONE, form.findViewById(R.id.tv_phoneNumError).getVisibility());
        // The input doubles as the assertion message, so a failure names the password that broke
        // the expectation.
        for (String bad : new String[]{"ab123x", "xcbay", "Qaaa7"}) {
            AppRun.type(form, R.id.et_pwd, bad);
            assertEquals(bad, View.VISIBLE, form.findViewById(R.id.tv_pwdError).getVisibility());
        }
        for (String good : new String[]{"a1357z", "12ab", "Zx93pq81"}) {
            AppRun.type(form, R.id.et_pwd, good);
            assertEquals(good, View.GONE, form.findViewById(R.id.tv_pwdError).getVisibility());
        }
        AppRun.type(form, R.id.et_pwdAgain, "Zx93pq82");
        assertEquals(View.VISIBLE, form.findViewById(R.id.tv_pwdAgainError).getVisibility());
        // No SMS has been sent yet, and submitting at this point must open no dialog.
        confirm(form, "000000", "Qwe123");
        assertNull(AppRun.dialog());

        sendSms(form);
        confirm(form, "000000", "Zx93pq81");
        // The server refuses the wrong code with a dialog, and the form stays open.
        dialogWith("验证码错误");
        assertFalse(form.isFinishing());

        // Idling the main looper for 60 s runs the whole countdown, after which the button shows
        // its send text again and is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        TextView send = form.findViewById(R.id.btn_sendSmsVerificationCode);
        assertEquals("发送验证码", send.getText().toString());
        assertTrue(send.isEnabled());

        // the chooser left by its back icon: no company, so no confirm
        assertTrue(form.findViewById(R.id.btn_confirm).isEnabled());
        pickCompany(form, null);
        assertEquals("请选择您属于的公司", ((TextView) form.findViewById(R.id.tv_choose_company)).getText().toString());
        assertFalse(form.findViewById(R.id.btn_confirm).isEnabled());
    }
}
