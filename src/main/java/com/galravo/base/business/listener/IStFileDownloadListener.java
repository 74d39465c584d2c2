package com.galravo.base.business.listener;

/**
 * 文件下载回调
 */
public interface IStFileDownloadListener extends IStBaseListener {
    /**
     * 下载进度
     */
    void onProgress(int progress);

    /**
     * 下载成功
     */
    void onSuccess();
}
