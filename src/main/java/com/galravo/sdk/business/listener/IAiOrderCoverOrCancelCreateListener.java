package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 订单覆盖或取消创建 回调
 */
public interface IAiOrderCoverOrCancelCreateListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess();

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
