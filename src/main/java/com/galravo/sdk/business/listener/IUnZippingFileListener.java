package com.galravo.sdk.business.listener;

import com.galravo.base.business.listener.IStBaseListener;

/**
 * 文件解压 回调; only onSuccess and onFailure must be implemented.
 */
public interface IUnZippingFileListener extends IStBaseListener {

    /**
     * 解压 成功
     */
    void onSuccess();

    /**
     * onStart from IStBaseListener gets an empty body here, so implementers may leave it out.
     */
    @Override
    default void onStart() {
    }

    /**
     * 解压 进度
     *
     * @param progress 0-100
     */
    default void onProgress(int progress) {
    }

    /**
     * 解压 已取消
     */
    default void onCancel() {
    }
}
