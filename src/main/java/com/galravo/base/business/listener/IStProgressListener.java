package com.galravo.base.business.listener;

/**
 * 进度回调
 */
@FunctionalInterface
public interface IStProgressListener {
    /**
     * @param progress 进度百分比，0-100
     */
    void onProgress(int progress);
}
