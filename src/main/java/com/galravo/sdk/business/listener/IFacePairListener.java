package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 人脸比对 回调
 */
public interface IFacePairListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(boolean isPair, String confidence);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
