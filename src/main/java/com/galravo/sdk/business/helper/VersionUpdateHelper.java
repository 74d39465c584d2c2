/*
 * Checks with the service whether an update exists for a device and reports the result through the
 * listener on the main thread. The public method posts the start message and queues the request.
 * The worker posts message 4 or 6, and dispatchResult sends success results through
 * getResourceInfo and then one of the update callbacks.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IVersionUpdateListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.VersionUpdateResult;

/**
 * 版本升级检查
 */
public final class VersionUpdateHelper extends BaseHelper {

    /**
     * Null until addListener is called; while null, check results are dropped.
     */
    private IVersionUpdateListener mVersionUpdateListener;

    private VersionUpdateHelper(Context cxt) {
        super(cxt);
    }

    public static VersionUpdateHelper config(Context cxt) {
        return new VersionUpdateHelper(cxt);
    }

    public VersionUpdateHelper addListener(IVersionUpdateListener listener) {
        super.bindListener(listener);
        this.mVersionUpdateListener = listener;
        return this;
    }

    /**
     * 检查升级
     *
     * @param deviceUuid 设备编号
     */
    public void checkUpdate(String deviceUuid) {
        // A check requested while one is busy is ignored with no callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doCheckUpdate(deviceUuid));
        }
    }

    private void doCheckUpdate(String deviceUuid) {
        VersionUpdateResult result = new ServiceImpl(context).checkUpdate(deviceUuid);
        // A null result is a failed request, reported through the base onFailure as code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    /**
     * The resource info is reported first, then either haveUpdate or noUpdate.
     */
    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mVersionUpdateListener != null) {
            VersionUpdateResult result = (VersionUpdateResult) baseResult;
            // Only code 0 counts as success; there is no login-timeout branch, so 2909 and every
            // other code go to onFailure.
            if (0L == result.getCode()) {
                mVersionUpdateListener.getResourceInfo(result.getAiVersion(), result.getAiFileMd5(),
                        result.getAsrVersion(), result.getAsrFileMd5());
                // The download URL and sign are passed on only when an update is needed.
                if (result.isNeedUpdate()) {
                    mVersionUpdateListener.haveUpdate(result.getDownloadUrl(), result.getSign());
                } else {
                    mVersionUpdateListener.noUpdate();
                }
            } else {
                mVersionUpdateListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
