/*
 * Submits one prepared AI order to the service and reports the outcome to a listener. The order is
 * made of a check file, an optional zip and the video's OSS URL. submitAiOrder posts message 1 and
 * runs doSubmitAiOrder on the thread pool. The worker posts message 4 for a null result, otherwise
 * message 6 with the result. dispatchResult then calls onSuccess for code 0, onLoginTimeout for
 * 2909 and onFailure for anything else.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.log.CLog;
import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderSubmitListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.VideoZipFileUploadResult;

import java.io.File;

/**
 * @Desc 提交准备ai的订单
 */
public final class AiOrderSubmitHelper extends BaseHelper {
    private IAiOrderSubmitListener mAiOrderSubmitListener;

    private AiOrderSubmitHelper(Context context) {
        super(context);
    }

    public static AiOrderSubmitHelper config(Context context) {
        return new AiOrderSubmitHelper(context);
    }

    /**
     * zipFile can be null: the video upload helper passes null when an order has no picture
     * directory.
     */
    private void doSubmitAiOrder(File singleCheckFile, File zipFile, String videoOssUrl) {
        VideoZipFileUploadResult result = new ServiceImpl(context).submitAiOrder(singleCheckFile, zipFile, videoOssUrl);

        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
            return;
        }
        handler.obtainMessage(6, result).sendToTarget();
    }

    /**
     * bindListener gives the base helper the listener, and the typed copy kept here is what
     * dispatchResult uses. If no listener is added, results are dropped.
     */
    public AiOrderSubmitHelper addListener(IAiOrderSubmitListener listener) {
        super.bindListener(listener);
        mAiOrderSubmitListener = listener;
        return this;
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mAiOrderSubmitListener == null)
            return;

        VideoZipFileUploadResult zipFileUploadResult = (VideoZipFileUploadResult) baseResult;
        if (zipFileUploadResult.getCode() == 0) {
            mAiOrderSubmitListener.onSuccess();
        } else if (2909L == zipFileUploadResult.getCode()) {
            mAiOrderSubmitListener.onLoginTimeout();
        } else {
            mAiOrderSubmitListener.onFailure(zipFileUploadResult.getCode(), zipFileUploadResult.getMsg());
        }
    }

    /**
     * Unlike the count query there is no isIdle() check, so every call starts a submit request.
     */
    public void submitAiOrder(File singleCheckFile, File zipFile, String videoOssUrl) {
        handler.obtainMessage(1).sendToTarget();
        CLog.e("最后一步，准备上传");
        StThreadPoolUtil.getInstance().execute(() -> doSubmitAiOrder(singleCheckFile, zipFile, videoOssUrl));
    }
}
