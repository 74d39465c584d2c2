/*
 * Requests a text-to-speech job for an order record id, start time and speed, and downloads the
 * audio into a given file. Progress and completion are reported to one listener. textToSpeech
 * posts message 1 and runs the request and download on the shared thread pool through a fresh
 * ServiceImpl, which gets postSpeechProgress as its progress callback. Completion is judged both
 * by the service result and by the file existing. onProgress and onSuccess forward to the
 * listener.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.ITextToSpeechListener;

import java.io.File;

/**
 * TTS文字转语音Helper
 */
public final class TextToSpeechHelper extends BaseHelper {

    /**
     * Null until addListener is called; callbacks are skipped while it is null.
     */
    private ITextToSpeechListener mTextToSpeechListener;

    private TextToSpeechHelper(Context cxt) {
        super(cxt);
    }

    /**
     * TTS文字转语音Helper
     *
     * @param cxt {@link Context}
     * @return {@link TextToSpeechHelper}
     */
    public static TextToSpeechHelper config(Context cxt) {
        return new TextToSpeechHelper(cxt);
    }

    /**
     * 文字转语音响应监听
     *
     * @param listener 文字转语音响应监听
     * @return {@link TextToSpeechHelper}
     */
    public TextToSpeechHelper addListener(ITextToSpeechListener listener) {
        super.bindListener(listener);
        this.mTextToSpeechListener = listener;
        return this;
    }

    /**
     * 发送文件下载进度
     *
     * @param progress 文件下载进度
     */
    private void postSpeechProgress(int progress) {
        // Called by the service from the pool thread; the value is posted as message 2.
        handler.obtainMessage(2, progress).sendToTarget();
    }


    /**
     * 文字转语音
     *
     * @param orderRecordId 订单记录编号
     * @param startTime 录制开始时间
     * @param speed    说话的速度
     * @param audio    文件下载存放的绝对路径
     */
    public void textToSpeech(long orderRecordId, final long startTime, int speed, File audio) {
        // Ignored with no callback when isIdle() is false.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doTextToSpeechAndDownload(orderRecordId, startTime, speed, audio));
        }
    }

    private void doTextToSpeechAndDownload(long orderRecordId, final long startTime, int speed, File audio) {
        boolean success = new ServiceImpl(context).textToSpeechAndDownload(orderRecordId, startTime, speed, audio, this::postSpeechProgress);
        // A true result is not enough: audio must also be non-null and exist on disk afterwards.
        // Otherwise message 7 is posted, not message 4, for example when the service returns true
        // but no file was written.
        if (success && audio != null && audio.exists()) {
            handler.obtainMessage(3).sendToTarget();
        } else {
            handler.obtainMessage(7).sendToTarget();
        }
    }


    @Override
    public void onProgress(int progress) {
        if (mTextToSpeechListener != null) {
            mTextToSpeechListener.onProgress(progress);
        }
    }

    @Override
    public void onSuccess() {
        if (mTextToSpeechListener != null) {
            mTextToSpeechListener.onSuccess();
        }
    }
}
