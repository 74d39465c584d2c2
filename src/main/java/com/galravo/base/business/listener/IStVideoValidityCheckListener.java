package com.galravo.base.business.listener;

/**
 * 视频有效性校验回调
 */
public interface IStVideoValidityCheckListener extends IStBaseListener {
    /**
     * 视频有效
     */
    void onVideoValid();

    /**
     * 视频无效
     */
    void onVideoInvalid();
}
