/*
 * Password reset screen built on the shared activate-user/retrieve-password base. It relabels the
 * title and confirm button and sets verificationType to 2. On confirm it sends the user name,
 * phone number, SMS code, new password, device UUID and company agent code to PwdRetrieveHelper.
 * Success shows a message whose button closes the screen; failure shows the server message and
 * takes no further action.
 */
package com.galravo.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galravo.asr.R;
import com.galravo.base.business.listener.OnNonDoubleClickListener;
import com.galravo.base.util.StUuidFactory;
import com.galravo.sdk.business.helper.PwdRetrieveHelper;
import com.galravo.sdk.business.listener.IPwdRetrieveListener;

/**
 * 重置密码页面
 */
public class RetrievePwdActivity extends BaseActivateUsrOrRetrievePwdActivity {

    @Override
    protected void initTitleViews() {
        super.initTitleViews();
        setTitleText("忘记密码");
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        confirmButton.setText("重置密码");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate returns, so anything the base class does with
        // verificationType inside onCreate still sees the earlier value.
        verificationType = 2;
    }

    @Override
    public void executeConfirmClickEvent() {
        // Every input is trimmed, so leading or trailing spaces in the new password are dropped;
        // no field is checked here before the request is sent.
        String usrInput = usrEditText.getText().toString().trim();
        String phoneNumberInput = phoneNumEditText.getText().toString().trim();
        String verifyCodeInput = smsCodeEditText.getText().toString().trim();
        String newPasswordInput = pwdEditText.getText().toString().trim();
        // A device UUID from StUuidFactory is sent along with the agent code from the inherited
        // companyInfo.
        String deviceUuid = new StUuidFactory(this).getDeviceUuid().toString();

        PwdRetrieveHelper.config(this).addListener(new IPwdRetrieveListener() {
            @Override
            public void onStart() {
                showLoadingDialog(getString(R.string.msg_loading));
            }

            @Override
            public void onSuccess() {
                closeLoadingDialog();

                // Dismissing the success message finishes this screen.
                showMessageDialog("重置密码成功", new OnNonDoubleClickListener() {
                    @Override
                    public void onNonDoubleClick(View v) {
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(long errorCode, String msg) {
                closeLoadingDialog();
                // With a null listener, the user stays on this screen to correct the input.
                showMessageDialog(msg, null);
            }
        }).retrievePwd(usrInput, phoneNumberInput, verifyCodeInput, newPasswordInput, deviceUuid, companyInfo.getAgentComCode());
    }

    public static void startActivity(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets callers pass a non-Activity context.
        context.startActivity(new Intent(context, RetrievePwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
