package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.base.constant.Order;

import java.util.List;

/**
 * 订单列表 查询 回调
 */
public interface IAiOrderListQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(int totalCount, List<Order> orderList);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
