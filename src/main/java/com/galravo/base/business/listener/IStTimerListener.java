package com.galravo.base.business.listener;

/**
 * 计时器回调（正计时）
 */
public interface IStTimerListener {
    /**
     * 开始计时
     */
    void onStart();

    /**
     * 已经过的秒数
     */
    void onProgress(int progress);

    /**
     * 计时到达最大时长
     */
    void onCompletion();
}
