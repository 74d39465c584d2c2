/*
 * Sends an account activation request with username, phone number, verification code, password and
 * company code on the shared thread pool, and tells one listener whether it worked. activateUsr
 * posts message 1 and runs doActivateUsr, which calls a fresh ServiceImpl. doActivateUsr posts
 * message 4 for a null result, or message 6 with the result. dispatchResult maps code 0 to
 * onSuccess and every other code to onFailure with the code and message.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IUsrActivateListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.UsrActivateResult;

/**
 * 用户登录账号激活
 */
public final class UsrActivateHelper extends BaseHelper {

    /**
     * Null until addListener is called; while it is null, results are dropped.
     */
    private IUsrActivateListener mUsrActivateListener;

    private UsrActivateHelper(Context cxt) {
        super(cxt);
    }

    /**
     * 获取用户登录账号激活助手
     *
     * @param cxt {@link Context}
     * @return {@link UsrActivateHelper}
     */
    public static UsrActivateHelper config(Context cxt) {
        // Creates a new helper on every call.
        return new UsrActivateHelper(cxt);
    }

    /**
     * 配置用户登录账号激活响应监听
     *
     * @param listener 用户登录账号激活响应监听
     * @return 用户登录账号激活助手
     */
    public UsrActivateHelper addListener(IUsrActivateListener listener) {
        // The listener is bound in the base class too; returning this allows chaining into
        // activateUsr.
        super.bindListener(listener);
        this.mUsrActivateListener = listener;
        return this;
    }

    /**
     * 用户登录账号激活
     *
     * @param username 用户名
     * @param phoneNum  手机号
     * @param validateCode 短信验证码
     * @param password 密码
     * @param agentComCode 企业编码
     */
    public void activateUsr(final String username, final String phoneNum, final String validateCode,
                            final String password, final String agentComCode) {
        // A call made while isIdle() is false does nothing and fires no callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doActivateUsr(username, phoneNum, validateCode, password, agentComCode));
        }
    }

    /**
     * 用户登录账号激活
     *
     * @param username 用户名
     * @param phoneNum  手机号
     * @param validateCode 短信验证码
     * @param password 密码
     * @param agentComCode 企业编码
     */
    private void doActivateUsr(final String username, String phoneNum, String validateCode, String password, String agentComCode) {
        // Runs on a pool thread; the five arguments pass through unchanged.
        UsrActivateResult result = new ServiceImpl(context).activateUsr(username, phoneNum, validateCode, password, agentComCode);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mUsrActivateListener != null) {
            UsrActivateResult result = (UsrActivateResult) baseResult;
            // Only code 0 counts as success; 2909 gets no separate branch and reaches onFailure
            // like any other non-zero code.
            if (0L == result.getCode()) {
                mUsrActivateListener.onSuccess();
            } else {
                mUsrActivateListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
