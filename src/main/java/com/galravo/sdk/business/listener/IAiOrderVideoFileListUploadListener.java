package com.galravo.sdk.business.listener;

import android.util.SparseArray;

import com.galravo.base.constant.Order;
import com.galravo.sdk.business.entity.UploadInfo;

/**
 * Callbacks for uploading an order's video files; progress arrives as the whole array, keyed by
 * the SparseArray index, on both start and each update.
 */
public interface IAiOrderVideoFileListUploadListener {
    /**
     * 开始上传
     */
    void onStart(SparseArray<UploadInfo> uploadInfoArray);

    /**
     * 上传 进度刷新
     */
    void onUploadInfoUpdate(SparseArray<UploadInfo> uploadInfoArray);

    /**
     * 上传 完成
     *
     * @param order 订单
     */
    void onUploadCompletion(Order order);

    /**
     * 上传 失败
     *
     * @param code     错误码
     * @param errorMsg 错误详情
     */
    void onFailure(long code, String errorMsg);

    void onCancelSuccess();

    void onLoginTimeout();
}
