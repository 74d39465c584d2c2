package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.base.constant.Video;

/**
 * 录制话术 查询 回调
 */
public interface IAiOrderRecordDetailQueryListener extends IStBaseListener {

    /**
     * 请求 成功
     */
    void onSuccess(Video video);

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
