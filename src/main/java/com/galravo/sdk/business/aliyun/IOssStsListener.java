package com.galravo.sdk.business.aliyun;

import com.galravo.base.business.listener.IStBaseListener;

public interface IOssStsListener extends IStBaseListener {

    /**
     * Receives the temporary STS credentials and target location; ossPathList is read by index,
     * one entry per order in the batch.
     */
    void onSuccess(String accessKeyId, String accessKeySecret, String securityToken, String bucketName, String endpoint, String[] ossPathList);

    void onLoginTimeout();
}
