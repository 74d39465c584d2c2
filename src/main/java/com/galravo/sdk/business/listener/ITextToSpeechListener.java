package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * TTS文字转语音 回调
 */
public interface ITextToSpeechListener extends IStBaseListener {

    /**
     * 语音文件下载 进度
     *
     * @param progress 0-100
     */
    void onProgress(int progress);

    /**
     * 语音文件下载 成功
     */
    void onSuccess();

    /**
     * 登录 过期
     */
    void onLoginTimeout();
}
