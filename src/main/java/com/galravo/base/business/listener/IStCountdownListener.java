package com.galravo.base.business.listener;

/**
 * 倒计时回调
 */
public interface IStCountdownListener {
    /**
     * 开始倒计时
     */
    void onStart();

    /**
     * 剩余的秒数
     */
    void onProgress(long remainTime);

    /**
     * 倒计时结束
     */
    void onCompletion();
}
