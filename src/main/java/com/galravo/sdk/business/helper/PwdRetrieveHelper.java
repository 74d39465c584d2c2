package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IPwdRetrieveListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.PwdRetrieveResult;

/**
 * 密码找回Helper
 */
public final class PwdRetrieveHelper extends BaseHelper {

    private IPwdRetrieveListener mPwdRetrieveListener;

    private PwdRetrieveHelper(Context cxt) {
        super(cxt);
    }

    /**
     * 密码重置Helper
     *
     * @param cxt {@link Context}
     * @return {@link PwdRetrieveHelper}
     */
    public static PwdRetrieveHelper config(Context cxt) {
        return new PwdRetrieveHelper(cxt);
    }

    /**
     * 密码重置监听
     *
     * @param listener {@link IPwdRetrieveListener} 密码重置监听
     * @return {@link PwdRetrieveHelper}
     */
    public PwdRetrieveHelper addListener(IPwdRetrieveListener listener) {
        super.bindListener(listener);
        this.mPwdRetrieveListener = listener;
        return this;
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        // With no listener registered, the result is discarded.
        if (mPwdRetrieveListener != null) {

            PwdRetrieveResult result = (PwdRetrieveResult) baseResult;
            // There is no 2909 branch: every non-zero code goes to onFailure with getMsg().
            if (0L == result.getCode()) {
                mPwdRetrieveListener.onSuccess();
            } else {
                mPwdRetrieveListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }

    /**
     * 提交密码找回
     *
     * @param username 用户名
     * @param phoneNum 手机号
     * @param validateCode 短信验证码
     * @param password 新密码
     * @param deviceNum 设备号
     * @param agentComCode 企业编码
     */
    public void retrievePwd(final String username, final String phoneNum, final String validateCode,
                            final String password, final String deviceNum, final String agentComCode) {
        // Guarded by isIdle(). A second request while busy is dropped without any callback.
        if (isIdle()) {
            // Posted before queuing, so it precedes the result message.
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doRetrievePwd(username, phoneNum, validateCode, password, deviceNum, agentComCode));
        }
    }

    /**
     * 触发密码找回
     *
     * @param username 用户名
     * @param phoneNum 手机号
     * @param validateCode 短信验证码
     * @param password 新密码
     * @param deviceNum 设备号
     * @param agentComCode 企业编码
     */
    private void doRetrievePwd(String username, String phoneNum, String validateCode,
                               String password, String deviceNum, String agentComCode) {
        // Blocking call on the pool thread. A null result posts 4, and a non-null one posts 6 even
        // when its code is non-zero.
        PwdRetrieveResult result = new ServiceImpl(context)
                .retrievePwd(username, phoneNum, validateCode, password, deviceNum, agentComCode);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }
}
