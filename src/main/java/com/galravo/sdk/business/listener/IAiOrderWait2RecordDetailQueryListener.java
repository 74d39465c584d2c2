package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 待录制订单详情 查询 回调
 */
public interface IAiOrderWait2RecordDetailQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(String content);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
