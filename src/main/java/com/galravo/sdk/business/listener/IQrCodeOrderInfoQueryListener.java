package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 二维码订单信息 查询 回调
 */
public interface IQrCodeOrderInfoQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(String orderInfo);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
