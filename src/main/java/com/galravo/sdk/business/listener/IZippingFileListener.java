package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 文件压缩 回调
 */
public interface IZippingFileListener extends IStBaseListener {

    /**
     * 压缩 进度
     *
     * @param progress 0-100
     */
    void onProgress(int progress);

    /**
     * 压缩 成功
     */
    void onSuccess();

    /**
     * 压缩 已取消
     */
    void onCancel();
}
