package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.base.constant.Order;

/**
 * 订单创建 回调
 */
public interface IAiOrderCreateListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(boolean isExist, Order order);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
