/*
 * Fetches temporary storage credentials plus a list of video URLs from the service for the count
 * the caller passes. After config and addListener, queryOssSts posts message 1 and runs
 * doQueryOssSts on the shared thread pool with a fresh ServiceImpl. A null result is sent as
 * message 4, and any other result as message 6. dispatchResult turns code 0 into onSuccess with
 * key id, key secret, security token, bucket, endpoint and URLs. Code 2909 becomes onLoginTimeout,
 * and every other code becomes onFailure.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.aliyun.IOssStsListener;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.OssStsResult;

/**
 * OSS STS获取
 */
public class OssStsHelper extends BaseHelper {

    /**
     * Null until addListener is called; while it is null, results are ignored.
     */
    private IOssStsListener mIOssStsListener;

    private OssStsHelper(Context cxt) {
        super(cxt);
    }

    /**
     * OSS STS获取
     *
     * @param cxt {@link Context}
     * @return {@link OssStsHelper}
     */
    public static OssStsHelper config(Context cxt) {
        // Each call creates an independent helper.
        return new OssStsHelper(cxt);
    }

    /**
     * OSS STS获取，结果监听注册
     *
     * @param listener 结果监听
     * @return {@link OssStsHelper}
     */
    public OssStsHelper addListener(IOssStsListener listener) {
        super.bindListener(listener);
        this.mIOssStsListener = listener;
        return this;
    }

    /**
     * OSS STS查询
     *
     * @param videoUrlNums 视频地址数
     */
    public void queryOssSts(int videoUrlNums) {
        // Skipped with no callback when isIdle() is false.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryOssSts(videoUrlNums));
        }
    }

    /**
     * OSS STS查询
     *
     * @param videoUrlNums 视频地址数
     */
    private void doQueryOssSts(int videoUrlNums) {
        // videoUrlNums is passed to the service untouched; a null answer carries no code and
        // becomes message 4.
        OssStsResult ossStsResult = new ServiceImpl(context).queryOssSts(videoUrlNums);
        if (ossStsResult == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, ossStsResult).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIOssStsListener != null) {
            OssStsResult ossStsResult = (OssStsResult) baseResult;
            // The cast relies on doQueryOssSts being this class's only source of message 6
            // results. The six values reach the listener in the order the getters are called here.
            if (0L == ossStsResult.getCode()) {
                mIOssStsListener.onSuccess(ossStsResult.getAccessKeyId(),
                        ossStsResult.getAccessKeySecret(),
                        ossStsResult.getSecurityToken(),
                        ossStsResult.getBucketName(),
                        ossStsResult.getEndpoint(),
                        ossStsResult.getVideoUrls());
            } else if (2909L == ossStsResult.getCode()) {
                mIOssStsListener.onLoginTimeout();
            } else {
                mIOssStsListener.onFailure(ossStsResult.getCode(),
                        ossStsResult.getMsg());
            }
        }
    }
}
