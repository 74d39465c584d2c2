package com.galravo.sdk.business.aliyun;

import android.content.Context;

import com.galravo.base.util.StSharedPreferenceUtil;

/**
 * 订单视频上传状态: kept in preferences under the keys orderId (OSS path), orderId_status
 * (uploaded) and orderId_progress.
 */
public class OssVideoStatusManager {

    private final StSharedPreferenceUtil sp;

    private OssVideoStatusManager(Context context) {
        sp = StSharedPreferenceUtil.getInstance(context);
    }

    public static OssVideoStatusManager config(Context context) {
        return new OssVideoStatusManager(context);
    }

    public void setOrderOssPath(String orderId, String ossPath) {
        sp.setString(orderId, ossPath);
    }

    public void setOrderVideoUploadedProgress(String orderId, int progress) {
        sp.edit().putInt(orderId + "_progress", progress).apply();
    }

    public void setOrderVideoUploadStatus(String orderId, boolean uploaded) {
        sp.edit().putBoolean(orderId + "_status", uploaded).apply();
    }

    public void resetOrderVideoUploadStatus(String orderId) {
        sp.edit().remove(orderId).remove(orderId + "_status").remove(orderId + "_progress").apply();
    }
}
