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
        if (mPwdRetrieveListener != null) {

            PwdRetrieveResult result = (PwdRetrieveResult) baseResult;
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
     * @param entName  企业名称
     * @param email    邮箱地址
     * @param token    token
     * @param userName 用户名
     * @param idNumber 证件号码
     * @param phone    手机号码
     */
    public void retrievePwd(final String entName, final String email, final String token,
                            final String userName, final String idNumber, final String phone) {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doRetrievePwd(entName, email, token, userName, idNumber, phone));
        }
    }

    /**
     * 触发密码找回
     *
     * @param entName  企业名称
     * @param email    邮箱地址
     * @param token    token
     * @param userName 用户名
     * @param idNumber 证件号
     * @param phone    手机号码
     */
    private void doRetrievePwd(String entName, String email, String token,
                               String userName, String idNumber, String phone) {
        PwdRetrieveResult result = new ServiceImpl(context)
                .retrievePwd(entName, email, token, userName, idNumber, phone);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }
}
