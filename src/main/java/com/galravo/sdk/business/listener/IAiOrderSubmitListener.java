package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 订单提交 回调
 */
public interface IAiOrderSubmitListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess();

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
