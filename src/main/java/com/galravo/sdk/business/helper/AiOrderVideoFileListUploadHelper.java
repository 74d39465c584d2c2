/*
 * Moves a batch of AI orders through three stages per order: upload the latest local video to OSS,
 * zip the order's picture directory if there is one, then submit the order with its check file.
 * uploadVideos builds one UploadInfo per order, keyed by its index in the order list. The same
 * UploadInfo objects then pass through the OSS, zipping and submit callbacks, and each callback
 * finds its slot with indexOfValue before re-sending the whole array to the listener. cancelUpload
 * sets an interrupted flag here and on the sub-helpers. That flag is checked before zipping and
 * before submitting, and it ends the chain with onCancelSuccess.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;
import android.util.SparseArray;

import com.galravo.base.constant.Order;
import com.galravo.base.log.CLog;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.sdk.business.aliyun.IOssVideoUploadListener;
import com.galravo.sdk.business.aliyun.OssVideoStatusManager;
import com.galravo.sdk.business.aliyun.OssVideoUploadHelper;
import com.galravo.sdk.business.entity.UploadInfo;
import com.galravo.sdk.business.listener.IAiOrderSubmitListener;
import com.galravo.sdk.business.listener.IAiOrderVideoFileListUploadListener;
import com.galravo.sdk.business.listener.IZippingFileListener;
import com.galravo.sdk.util.AiOrderFileManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Desc 本地完整视频文件上传，上传成功后压缩图片目录，再提交订单
 */
public class AiOrderVideoFileListUploadHelper extends BaseHelper {
    /**
     * Used to configure each sub-helper and to read the "username" preference.
     */
    private Context mContext;
    private IAiOrderVideoFileListUploadListener mAiOrderFileListUploadListener;

    /**
     * Built in uploadVideos; position i matches key i in orderUploadInfoSparseArray, which is how
     * the zip and submit stages find an order's Order.
     */
    private List<Order> selectedOrderList; // 选择的订单
    // 订单 - 上传信息的映射表，KEY是订单在selectedOrderList中的索引值
    private SparseArray<UploadInfo> orderUploadInfoSparseArray;

    private OssVideoUploadHelper ossVideoUploadHelper;
    /**
     * Replaced for every order that reaches zipping, so cancelUpload only reaches the most recent
     * one.
     */
    private ZippingFileHelper mZippingFileHelper;
    /**
     * Replaced for every order that reaches submitting; like the zip helper, only the latest
     * instance is marked on cancel.
     */
    private AiOrderSubmitHelper mAiOrderSubmitHelper;

    private AiOrderVideoFileListUploadHelper(Context context) {
        super(context);
        mContext = context;
    }

    public static AiOrderVideoFileListUploadHelper config(Context context) {
        return new AiOrderVideoFileListUploadHelper(context);
    }

    /**
     * Same lookup as getVideoSize, but a missing file is returned as is, so srcFile may be null.
     */
    private File getVideoFile(Order order) {
        long videoIndex = order.getLatestVideo().getVideoIndex();
        String username = StSharedPreferenceUtil.getInstance(mContext).getString("username", "");
        return AiOrderFileManager.getInstance().queryAiVideo(username,
                String.valueOf(order.getOrderRecordId()), videoIndex);
    }

    private String getVideoSize(Order order) {
        long videoIndex = order.getLatestVideo().getVideoIndex();
        String username = StSharedPreferenceUtil.getInstance(mContext).getString("username", "");
        File videoFile = AiOrderFileManager.getInstance().queryAiVideo(username,
                String.valueOf(order.getOrderRecordId()), videoIndex);
        // A missing video is reported as "0M" instead of failing.
        if (videoFile == null) {
            return "0M";
        }
        // Decimal megabytes with integer division: 1,999,999 bytes gives "1M" and 500,000 gives
        // "0M".
        return (videoFile.length() / 1000000L) + "M"; // 大概是兆 M
    }

    /**
     * Final stage for one order. It runs after zipping succeeds, or straight from
     * zipAiOrderVideoDir when there are no pictures.
     */
    private void submitAiOrder(final UploadInfo uploadInfo, File singleCheckFile, File zipFile, String videoOssUrl) {
        // 判断任务终止
        if (isTaskInterrupted()) {
            // A cancel that arrives after zipping is reported here and the submit is skipped.
            if (mAiOrderFileListUploadListener != null) {
                mAiOrderFileListUploadListener.onCancelSuccess();
            }
            return;
        }

        // A new submit helper for each order; its callbacks update only this order's UploadInfo.
        mAiOrderSubmitHelper = AiOrderSubmitHelper.config(mContext).addListener(new IAiOrderSubmitListener() {
            @Override
            public void onStart() {
                if (mAiOrderFileListUploadListener != null) {
                    // Clears the flag, so an order that failed before no longer shows as
                    // interrupted once its submit starts again.
                    uploadInfo.setInterrupted(false);
                    // indexOfValue matches by identity, so it finds this exact UploadInfo;
                    // setValueAt stores the same reference back.
                    int index = orderUploadInfoSparseArray.indexOfValue(uploadInfo);
                    if (index != -1) {
                        orderUploadInfoSparseArray.setValueAt(index, uploadInfo);
                    }
                    mAiOrderFileListUploadListener.onUploadInfoUpdate(orderUploadInfoSparseArray);
                }
            }

            @Override
            public void onSuccess() {
                CLog.e("订单" + uploadInfo.getOrderId() + "已成功，准备删除");

                // uploadInfo's orderId holds the order record id as text (see uploadVideos), and
                // that is the directory key deleted here.
                String username = StSharedPreferenceUtil.getInstance(mContext).getString("username", "");
                // 提交成功，删除本地文件
                AiOrderFileManager.getInstance().deleteAiOrderDir(username, String.valueOf(uploadInfo.getOrderId()));
                // 提交成功，重置上传状态
                OssVideoStatusManager.config(mContext).resetOrderVideoUploadStatus(uploadInfo.getOrderId());
                if (mAiOrderFileListUploadListener != null) {
                    // Progress reaches 100 only after the server accepts the order, not when the
                    // OSS upload finishes.
                    uploadInfo.setProgress(100);
                    int index = orderUploadInfoSparseArray.indexOfValue(uploadInfo);
                    if (index != -1) {
                        orderUploadInfoSparseArray.setValueAt(index, uploadInfo);
                    }
                    mAiOrderFileListUploadListener.onUploadInfoUpdate(orderUploadInfoSparseArray);
                    // Keys 0..n-1 were inserted in order, so the SparseArray index equals the
                    // order's position in selectedOrderList.
                    mAiOrderFileListUploadListener.onUploadCompletion(
                            selectedOrderList.get(orderUploadInfoSparseArray.indexOfValue(uploadInfo)));
                }
            }

            @Override
            public void onFailure(long code, String msg) {
                if (mAiOrderFileListUploadListener != null) {
                    // A submit failure only marks the order and refreshes the list; the batch
                    // listener's onFailure is not called.
                    uploadInfo.setInterrupted(true);
                    int index = orderUploadInfoSparseArray.indexOfValue(uploadInfo);
                    if (index != -1) {
                        orderUploadInfoSparseArray.setValueAt(index, uploadInfo);
                    }
                    mAiOrderFileListUploadListener.onUploadInfoUpdate(orderUploadInfoSparseArray);
                }
            }

            @Override
            public void onLoginTimeout() {
                if (mAiOrderFileListUploadListener != null) {
                    mAiOrderFileListUploadListener.onLoginTimeout();
                }
            }
        });
        mAiOrderSubmitHelper.submitAiOrder(singleCheckFile, zipFile, videoOssUrl);
    }

    /**
     * Middle stage, entered when an order's OSS upload succeeds. The UploadInfo must be the one
     * stored in uploadVideos, because the Order is found by its identity index.
     */
    private void zipAiOrderVideoDir(final UploadInfo uploadInfo) {
        if (isTaskInterrupted()) {
            if (mAiOrderFileListUploadListener != null) {
                mAiOrderFileListUploadListener.onCancelSuccess();
            }
            return;
        }

        Order order = selectedOrderList.get(orderUploadInfoSparseArray.indexOfValue(uploadInfo));
        long videoIndex = order.getLatestVideo().getVideoIndex();
        String username = StSharedPreferenceUtil.getInstance(mContext).getString("username", "");
        File aiPicDir = AiOrderFileManager.getInstance().queryAiPicDir(username,
                String.valueOf(order.getOrderRecordId()), videoIndex);
        File singleCheckFile = AiOrderFileManager.getInstance().queryAiVideoTxtFile(username,
                String.valueOf(order.getOrderRecordId()), videoIndex);

        if (aiPicDir != null) { // 存在往图片这里压缩
            // 构建zip文件
            File zipFile = new File(aiPicDir.getParent(), aiPicDir.getName() + ".zip");
            // Start time for the elapsed zipping time logged in onSuccess.
            long zippingStartTime = System.currentTimeMillis();

            mZippingFileHelper = ZippingFileHelper.config(mContext)
                    .addListener(new IZippingFileListener() {
                        @Override
                        public void onStart() {
                            if (mAiOrderFileListUploadListener != null) {
                                uploadInfo.setInterrupted(false);
                                int index = orderUploadInfoSparseArray.indexOfValue(uploadInfo);
                                if (index != -1) {
                                    orderUploadInfoSparseArray.setValueAt(index, uploadInfo);
                                }
                                mAiOrderFileListUploadListener.onUploadInfoUpdate(orderUploadInfoSparseArray);
                            }
                        }

                        @Override
                        public void onProgress(int zippingProgress) {
                            // 压缩进度不回传
                        }

                        @Override
                        public void onSuccess() {
                            long zippingCostTime = System.currentTimeMillis() - zippingStartTime;
                            CLog.e("压缩时间 - ", String.valueOf(zippingCostTime));
                            // 压缩成功
                            submitAiOrder(uploadInfo, singleCheckFile, zipFile, uploadInfo.getVideoOssUrl());
                        }

                        @Override
                        public void onFailure(long code, String msg) {
                            // Zip failures reach the batch listener's onFailure, unlike submit
                            // failures, which only mark the UploadInfo.
                            if (mAiOrderFileListUploadListener != null) {
                                mAiOrderFileListUploadListener.onFailure(code, msg);
                            }
                        }

                        @Override
                        public void onCancel() {
                            // A zip stopped by cancelUpload is reported as a successful cancel.
                            if (mAiOrderFileListUploadListener != null) {
                                mAiOrderFileListUploadListener.onCancelSuccess();
                            }
                        }
                    });
            mZippingFileHelper.zippingFile(aiPicDir, zipFile);
        } else { // 没有图片目录，只有初检目录信息
            // With no picture directory, only the check file is submitted and zipFile is null.
            submitAiOrder(uploadInfo, singleCheckFile, null, uploadInfo.getVideoOssUrl());
        }
    }

    /**
     * Unlike the other helpers, this does not call bindListener; every callback here goes straight
     * to this field.
     */
    public AiOrderVideoFileListUploadHelper addListener(IAiOrderVideoFileListUploadListener listener) {
        mAiOrderFileListUploadListener = listener;
        return this;
    }

    /**
     * Must follow uploadVideos, because ossVideoUploadHelper is only created there. It marks this
     * helper and the latest zip and submit helpers as interrupted, then cancels the OSS uploads.
     */
    public void cancelUpload() {
        setTaskInterrupted(true);
        if (mZippingFileHelper != null) {
            mZippingFileHelper.setTaskInterrupted(true);
        }
        if (mAiOrderSubmitHelper != null) {
            mAiOrderSubmitHelper.setTaskInterrupted(true);
        }
        ossVideoUploadHelper.cancelUpload();
    }

    /**
     * 重新上传
     */
    public void reUpload(UploadInfo uploadInfo) {
        // Same precondition as cancelUpload: uploadVideos must have run first. A cancel made earlier
        // does not stop the order continued here.
        setTaskInterrupted(false);
        ossVideoUploadHelper.reUpload(uploadInfo);
    }

    /**
     * Public entry point. It copies the orders, builds one UploadInfo per order keyed by list
     * index, then starts the OSS stage. Each call replaces both collections.
     */
    public void uploadVideos(List<Order> selectedOrderList) {
        this.selectedOrderList = new ArrayList<>();
        this.orderUploadInfoSparseArray = new SparseArray<>();

        for (int i = 0; i < selectedOrderList.size(); i++) {
            Order order = selectedOrderList.get(i);

            UploadInfo uploadInfo = new UploadInfo();
            // The record id as text also prefixes the progress preference key: record 42 reads
            // "42_progress", which defaults to 0.
            String orderId = String.valueOf(order.getOrderRecordId());
            int progress = StSharedPreferenceUtil.getInstance(mContext).getInt(orderId + "_progress", 0);
            uploadInfo.setInterrupted(false)
                    .setCustomerName(order.getCustomerName())
                    .setProgress(progress)
                    .setOrderId(orderId)
                    .setSrcFile(getVideoFile(order))
                    .setVideoSize(getVideoSize(order));

            // Key i is the order's position in selectedOrderList; the zip and submit stages depend
            // on this.
            orderUploadInfoSparseArray.put(i, uploadInfo);
            this.selectedOrderList.add(order);
        }
        uploadVideos(orderUploadInfoSparseArray);
    }

    /**
     * Sends the starting list to the listener, then hands the array to a new OSS helper whose
     * callbacks pass each order on to the next stage.
     */
    private void uploadVideos(SparseArray<UploadInfo> uploadInfoList) {
        if (mAiOrderFileListUploadListener != null) {
            mAiOrderFileListUploadListener.onStart(uploadInfoList);
        }

        ossVideoUploadHelper = OssVideoUploadHelper.config(mContext)
                .addListener(new IOssVideoUploadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onUploadStart(UploadInfo uploadInfo) {
                        if (mAiOrderFileListUploadListener != null) {
                            uploadInfo.setInterrupted(false);
                            // The callback receives the stored UploadInfo itself, so its slot is
                            // found by identity before the whole array is re-sent.
                            int index = uploadInfoList.indexOfValue(uploadInfo);
                            if (index != -1) {
                                uploadInfoList.setValueAt(index, uploadInfo);
                            }
                            mAiOrderFileListUploadListener.onUploadInfoUpdate(uploadInfoList);
                        }
                    }

                    @Override
                    public void onUploadProgress(UploadInfo uploadInfo) {
                        if (mAiOrderFileListUploadListener != null) {
                            int index = uploadInfoList.indexOfValue(uploadInfo);
                            if (index != -1) {
                                uploadInfoList.setValueAt(index, uploadInfo);
                            }
                            mAiOrderFileListUploadListener.onUploadInfoUpdate(uploadInfoList);
                        }
                    }

                    @Override
                    public void onUploadSuccess(UploadInfo uploadInfo) {
                        // A finished OSS upload moves the order to zipping; the video OSS URL on
                        // this UploadInfo is what the submit stage later sends.
                        zipAiOrderVideoDir(uploadInfo);
                    }

                    @Override
                    public void onUploadFailure(UploadInfo uploadInfo) {
                        // A failed single upload only refreshes the list; batch-level errors
                        // arrive through onFailure below.
                        if (mAiOrderFileListUploadListener != null) {
                            int index = uploadInfoList.indexOfValue(uploadInfo);
                            if (index != -1) {
                                uploadInfoList.setValueAt(index, uploadInfo);
                            }
                            mAiOrderFileListUploadListener.onUploadInfoUpdate(uploadInfoList);
                        }
                    }

                    @Override
                    public void onFailure(long code, String msg) {
                        if (mAiOrderFileListUploadListener != null) {
                            mAiOrderFileListUploadListener.onFailure(code, msg);
                        }
                    }

                    @Override
                    public void onLoginTimeout() {
                        if (mAiOrderFileListUploadListener != null) {
                            mAiOrderFileListUploadListener.onLoginTimeout();
                        }
                    }

                    @Override
                    public void onCancelSuccess() {
                        if (mAiOrderFileListUploadListener != null) {
                            mAiOrderFileListUploadListener.onCancelSuccess();
                        }
                    }
                });
        ossVideoUploadHelper.uploadVideos(uploadInfoList);
    }
}
