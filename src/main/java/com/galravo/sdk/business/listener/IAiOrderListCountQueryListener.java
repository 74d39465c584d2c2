package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 订单查询 回调
 */
public interface IAiOrderListCountQueryListener extends IStBaseListener {

    /**
     * 查询 成功
     */
    void onSuccess(int wait2RecordCount, int wait2UploadCount, int wait2AuditCount, int rejectedCount,
                   int completedCount);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
