/*
 * Reports a screen recording's start and its end, with the video file or as a failure.
 */
package com.galravo.sdk.business.listener;

import java.io.File;

/**
 * 录屏 回调
 */
public interface IRemoteScreenRecordListener {

    void onRecordScreenStart();

    /**
     * @param file 录好的视频文件
     */
    void onRecordScreenSuccess(File file);

    void onRecordScreenFail();
}
