package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 版本升级 回调
 */
public interface IVersionUpdateListener extends IStBaseListener {

    /**
     * 有新版本
     *
     * @param downloadUrl 下载地址
     * @param sign        新版本apk的md5
     */
    void haveUpdate(String downloadUrl, String sign);

    /**
     * 无新版本
     */
    void noUpdate();

    /**
     * AI资源信息, reported before haveUpdate or noUpdate
     */
    void getResourceInfo(String aiVersion, String aiFileMd5, String asrVersion, String asrFileMd5);
}
