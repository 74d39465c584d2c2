package com.galravo.sdk.business.aliyun;

import com.galravo.base.business.listener.IStBaseListener;

public interface IOssStsListener extends IStBaseListener {

    /**
     * Receives the temporary STS credentials and target location; cosPathList is read by index,
     * one entry per order in the batch.
     */
    void onSuccess(String accessKeyId, String secretAccessKey, String securityToken, String bucketName, String endpoint, String[] cosPathList);

    void onLoginTimeout();
}
