package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 订单删除 回调
 */
public interface IOrderDeleteListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess();

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
