/*
 * Activates a user account on the shared account-activation and password-retrieval form. This
 * subclass sets the title and confirm-button text, and sets verificationType to 1 after the base
 * onCreate. On confirm it passes the trimmed user name, phone number, SMS code and password, plus
 * the company's agent code, to UsrActivateHelper. A loading dialog covers the request. On success
 * the screen closes when the success dialog is tapped; on failure the returned message is shown
 * and the screen stays open.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.sdk.business.helper.UsrActivateHelper;
import com.galravo.sdk.business.listener.IUsrActivateListener;

/**
 * 账号激活
 */
public class ActivateUsrActivity extends BaseActivateUsrOrRetrievePwdActivity {

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a non-Activity context such as the
     * application.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, ActivateUsrActivity.class);
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void executeConfirmClickEvent() {
        // Each field is trimmed, so input of only spaces becomes an empty string; this method does
        // not reject empty values itself and passes them on as read.
        String usr = usrEditText.getText().toString().trim();
        final String phoneNum = phoneNumEditText.getText().toString().trim();
        final String verificationCode = smsCodeEditText.getText().toString().trim();
        final String pwd = pwdEditText.getText().toString().trim();

        UsrActivateHelper.config(this)
                .addListener(new IUsrActivateListener() {
                    @Override
                    public void onStart() {
                        showLoadingDialog(getString(R.string.msg_loading));
                    }

                    @Override
                    public void onSuccess() {
                        closeLoadingDialog();
                        // Only tapping this dialog's button finishes the screen, so the user sees
                        // the result before leaving.
                        showMessageDialog("账号激活成功", new OnNonDoubleClickListener() {
                            @Override
                            public void onNonDoubleClick(View v) {
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onFailure(long code, String message) {
                        closeLoadingDialog();
                        // No click action is given here, so the screen is not finished and the
                        // entered values stay for another attempt.
                        showMessageDialog(message, null);
                    }
                })
                .activateUsr(usr, phoneNum, verificationCode, pwd, companyInfo.getAgentComCode());
    }

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        setTitleText("账号激活");
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        confirmButton.setText("立即激活");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // verificationType is assigned only after super.onCreate returns, so any base setup run
        // inside super.onCreate still sees its earlier value.
        super.onCreate(savedInstanceState);
        // 验证码类型：账号激活
        verificationType = 1;
    }
}
