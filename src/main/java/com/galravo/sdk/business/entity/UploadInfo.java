/*
 * Mutable upload state for one order: the source video, its size text, customer and order id, OSS
 * URL, duration, progress and an interrupted flag. The video upload helper and its listeners share
 * the same instance through each stage. The class does not override equals, so
 * SparseArray.indexOfValue lookups in that helper match by identity. Callers must update the
 * stored object itself, not a copy. Each setter returns this for chaining.
 */
package com.galravo.sdk.business.entity;

import java.io.File;
import java.io.Serializable;

/**
 * @Desc 上传视频需要的信息
 */
public class UploadInfo implements Serializable {
    /**
     * Set to true when an order's submit fails and cleared when a stage starts, so a listener can
     * show which orders stopped.
     */
    private boolean isInterrupted; // 是否已中断
    /**
     * Percent value, seeded from the "<orderId>_progress" preference and set to 100 only once the
     * order's submit succeeds.
     */
    private int progress; // 当前进度
    private String customerName; // 客户名称
    private String orderId; // 订单id
    private File srcFile; // 视频源文件
    /**
     * Integer megabytes from the byte length divided by 1,000,000; a 2,500,000-byte video gives
     * "2M".
     */
    private String videoSize; // 视频大小，xxM
    private String videoOssUrl; // oss地址
    private int duration; // 视频时长

    public String getCustomerName() {
        return customerName;
    }

    public int getDuration() {
        return duration;
    }

    public String getOrderId() {
        return orderId;
    }

    public int getProgress() {
        return progress;
    }

    public File getSrcFile() {
        return srcFile;
    }

    public String getVideoOssUrl() {
        return videoOssUrl;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public boolean isInterrupted() {
        return isInterrupted;
    }

    public UploadInfo setCustomerName(String customerName) {
        this.customerName = customerName;
        return this;
    }

    public UploadInfo setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    public UploadInfo setInterrupted(boolean interrupted) {
        isInterrupted = interrupted;
        return this;
    }

    public UploadInfo setOrderId(String orderId) {
        this.orderId = orderId;
        return this;
    }

    public UploadInfo setProgress(int progress) {
        this.progress = progress;
        return this;
    }

    public UploadInfo setSrcFile(File srcFile) {
        this.srcFile = srcFile;
        return this;
    }

    public UploadInfo setVideoOssUrl(String videoOssUrl) {
        this.videoOssUrl = videoOssUrl;
        return this;
    }

    public UploadInfo setVideoSize(String videoSize) {
        this.videoSize = videoSize;
        return this;
    }
}
