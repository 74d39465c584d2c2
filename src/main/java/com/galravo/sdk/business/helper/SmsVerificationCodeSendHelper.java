/*
 * Asks the service to send an SMS verification code to a phone number and reports whether the
 * request was accepted. The public method posts the start message and queues the call. The worker
 * posts message 4 or 6, and dispatchResult maps the code on the main thread.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.ISmsVerificationCodeSendListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.SmsVerificationCodeSendResult;

/**
 * 短信验证码发送, type 1 激活 2 密码找回
 */
public final class SmsVerificationCodeSendHelper extends BaseHelper {

    /**
     * Null until addListener is called; without it, the outcome reaches no one.
     */
    private ISmsVerificationCodeSendListener mISmsVerificationCodeSendListener;

    private SmsVerificationCodeSendHelper(Context cxt) {
        super(cxt);
    }

    public static SmsVerificationCodeSendHelper config(Context cxt) {
        return new SmsVerificationCodeSendHelper(cxt);
    }

    public SmsVerificationCodeSendHelper addListener(ISmsVerificationCodeSendListener listener) {
        super.bindListener(listener);
        this.mISmsVerificationCodeSendListener = listener;
        return this;
    }

    public void sendSmsVerificationCode(String phoneNum, int type) {
        // A second send while one is busy is dropped, so repeated taps during a request send
        // nothing more.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doSendSmsVerificationCode(phoneNum, type));
        }
    }

    private void doSendSmsVerificationCode(String phoneNum, int type) {
        SmsVerificationCodeSendResult result = new ServiceImpl(context).sendSmsVerificationCode(phoneNum, type);
        // Null means the call failed; the base class reports it with code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mISmsVerificationCodeSendListener != null) {
            SmsVerificationCodeSendResult result = (SmsVerificationCodeSendResult) baseResult;
            // There is no login-timeout branch here, so every non-zero code, 2909 included, goes
            // to onFailure with the server message.
            if (0L == result.getCode()) {
                mISmsVerificationCodeSendListener.onSuccess();
            } else {
                mISmsVerificationCodeSendListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
