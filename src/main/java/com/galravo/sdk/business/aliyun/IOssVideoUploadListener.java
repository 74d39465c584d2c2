/*
 * Callback contract for one batch of video uploads: start, progress, success or failure for each
 * UploadInfo, plus batch-wide cancel and login-timeout notifications.
 */
package com.galravo.sdk.business.aliyun;

import com.galravo.base.business.listener.IStBaseListener;
import com.galravo.sdk.business.entity.UploadInfo;

public interface IOssVideoUploadListener extends IStBaseListener {
    void onUploadStart(UploadInfo uploadInfo);

    void onUploadProgress(UploadInfo uploadInfo);

    void onUploadSuccess(UploadInfo uploadInfo);

    void onUploadFailure(UploadInfo uploadInfo);

    void onCancelSuccess();


    void onLoginTimeout();
}
