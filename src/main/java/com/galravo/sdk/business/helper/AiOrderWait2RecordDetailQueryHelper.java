/*
 * Fetches the detail text of one order that is waiting to be recorded, and returns it as a string
 * through the listener. The public method posts the start message and queues the worker. The
 * worker calls the service off the main thread and posts message 4 on a null result or message 6
 * with the result. dispatchResult then chooses the callback by code on the main thread.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderWait2RecordDetailQueryListener;
import com.galravo.sdk.business.result.AiOrderWait2RecordDetailQueryResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 待录制订单详情查询
 */
public final class AiOrderWait2RecordDetailQueryHelper extends BaseHelper {

    /**
     * Null until addListener is called; without it, results reach no one, and only the base
     * listener's start and failure calls would fire.
     */
    private IAiOrderWait2RecordDetailQueryListener mIAiOrderWait2RecordDetailQueryListener;

    private AiOrderWait2RecordDetailQueryHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderWait2RecordDetailQueryHelper config(Context cxt) {
        return new AiOrderWait2RecordDetailQueryHelper(cxt);
    }

    public AiOrderWait2RecordDetailQueryHelper addListener(IAiOrderWait2RecordDetailQueryListener listener) {
        super.bindListener(listener);
        this.mIAiOrderWait2RecordDetailQueryListener = listener;
        return this;
    }

    public void queryAiOrderWait2RecordDetail(long orderRecordId) {
        // While a previous request is still busy, this call does nothing and reports nothing.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiOrderWait2RecordDetail(orderRecordId));
        }
    }

    private void doQueryAiOrderWait2RecordDetail(long orderRecordId) {
        AiOrderWait2RecordDetailQueryResult result = new ServiceImpl(context).queryAiOrderWait2RecordDetail(orderRecordId);
        // Null stands for a failed call and leads to the base failure code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIAiOrderWait2RecordDetailQueryListener != null) {
            AiOrderWait2RecordDetailQueryResult result = (AiOrderWait2RecordDetailQueryResult) baseResult;
            // 0 delivers the content string, 2909 signals a login timeout, and any other code is
            // passed to onFailure with its message.
            if (0L == result.getCode()) {
                mIAiOrderWait2RecordDetailQueryListener.onSuccess(result.getContent());
            } else if (2909L == result.getCode()) {
                mIAiOrderWait2RecordDetailQueryListener.onLoginTimeout();
            } else {
                mIAiOrderWait2RecordDetailQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
