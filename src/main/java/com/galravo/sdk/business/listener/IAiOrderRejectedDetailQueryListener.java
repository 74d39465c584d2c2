package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.sdk.business.entity.RejectedReason;

import java.util.List;

/**
 * 驳回详情 查询 回调
 */
public interface IAiOrderRejectedDetailQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(int type, List<RejectedReason> rejectedReasonList);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
