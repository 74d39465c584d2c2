package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * AI资源下载 回调
 */
public interface IResourceZipFileDownloadListener extends IStBaseListener {

    /**
     * 下载 进度
     *
     * @param progress 0-100
     */
    void onProgress(int progress);

    /**
     * 下载 成功
     */
    void onSuccess();
}
