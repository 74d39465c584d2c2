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

    private ILoginListener mBiLoginListener;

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
        this.mBiLoginListener = listener;
        return this;
    }

    /**
     * 登录接口Helper
     *
     * @param cxt {@link Context}
     * @return {@link LoginHelper}
     */
    public static LoginHelper config(Context cxt) {
        return new LoginHelper(cxt);
    }

    /**
     * 分发接口请求的响应结果
     *
     * @param baseResult {@link BaseResult}
     */
    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mBiLoginListener != null) {
            LoginResult result = (LoginResult) baseResult;
            if (0L == result.getCode()) {
                mBiLoginListener.onSuccess(result.getRole(), result.getName(), result.getToken());
            } else {
                mBiLoginListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 发起登录请求
     *
     * @param bizCode     业务编号
     * @param bizToken    业务Token
     * @param certName    认证姓名
     * @param certIdentity 证件号
     */
    public void login(
            final String bizCode,
            final String bizToken,
            final String certName,
            final String certIdentity) {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doLogin(bizCode, bizToken, certName, certIdentity));
        }
    }

    /**
     * 触发登录结果返回
     *
     * @param bizCode     业务编号
     * @param bizToken    业务token
     * @param certName     证件名称
     * @param certIdentity 证件号码
     */
    private void doLogin(final String bizCode,
                         final String bizToken,
                         String certName,
                         String certIdentity) {
        LoginResult result = new ServiceImpl(context)
                .login(bizCode, bizToken, certName, certIdentity);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }
}
