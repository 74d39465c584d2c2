/*
 * Sends a login request with username, password, device number and company code on the shared
 * thread pool and reports the outcome to one listener. Callers chain config, addListener and
 * login. login posts message 1 and queues doLogin, which calls a fresh ServiceImpl. doLogin then
 * posts message 4 for a null result, or message 6 carrying the LoginResult. dispatchResult calls
 * onSuccess with role, name and token when the code is 0, and onFailure otherwise.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.ILoginListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.LoginResult;

/**
 * 登录接口Helper
 */
public final class LoginHelper extends BaseHelper {

    /**
     * Typed copy of the listener bound in the base class; while it is null, dispatchResult drops
     * the result.
     */
    private ILoginListener mLoginListener;

    private LoginHelper(Context cxt) {
        super(cxt);
    }

    /**
     * 登录响应监听
     *
     * @param listener 响应监听
     * @return {@link LoginHelper}
     */
    public LoginHelper addListener(ILoginListener listener) {
        super.bindListener(listener);
        this.mLoginListener = listener;
        return this;
    }

    /**
     * 登录接口Helper
     *
     * @param cxt {@link Context}
     * @return {@link LoginHelper}
     */
    public static LoginHelper config(Context cxt) {
        // Builds a new helper on every call; nothing is cached.
        return new LoginHelper(cxt);
    }

    /**
     * 分发接口请求的响应结果
     *
     * @param baseResult {@link BaseResult}
     */
    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mLoginListener != null) {
            // The cast holds because doLogin is the only place in this class that posts a result
            // object.
            LoginResult result = (LoginResult) baseResult;
            // There is no login-timeout branch here, so code 2909 goes to onFailure with its
            // message like any other non-zero code.
            if (0L == result.getCode()) {
                mLoginListener.onSuccess(result.getRole(), result.getName(), result.getToken());
            } else {
                mLoginListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 发起登录请求
     *
     * @param username     用户名
     * @param password    密码
     * @param deviceNum    设备号
     * @param agentComCode 公司编码
     */
    public void login(
            final String username,
            final String password,
            final String deviceNum,
            final String agentComCode) {
        // A call made while isIdle() is false is ignored without any callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doLogin(username, password, deviceNum, agentComCode));
        }
    }

    /**
     * 触发登录结果返回
     *
     * @param username     用户名
     * @param password    密码
     * @param deviceNum     设备号
     * @param agentComCode 公司编码
     */
    private void doLogin(final String username,
                         final String password,
                         String deviceNum,
                         String agentComCode) {
        // Runs on a pool thread with the same four arguments, unchanged.
        LoginResult result = new ServiceImpl(context)
                .login(username, password, deviceNum, agentComCode);
        // A null response is reported as message 4, with no code or message.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }
}
