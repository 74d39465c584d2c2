/*
 * Fetches the recording details for one order record from a given start time on a worker thread,
 * and hands the resulting video to the listener on the main thread. The public method posts the
 * start message and queues the worker. The worker posts message 4 for a null result or message 6
 * with the result, and dispatchResult chooses the callback from the result code.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderRecordDetailQueryListener;
import com.galravo.sdk.business.result.AiOrderRecordDetailQueryResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 录制话术查询
 */
public final class AiOrderRecordDetailQueryHelper extends BaseHelper {

    /**
     * Null until addListener is called; while it is null, results are ignored.
     */
    private IAiOrderRecordDetailQueryListener mIAiOrderRecordDetailQueryListener;

    private AiOrderRecordDetailQueryHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderRecordDetailQueryHelper config(Context cxt) {
        return new AiOrderRecordDetailQueryHelper(cxt);
    }

    public AiOrderRecordDetailQueryHelper addListener(IAiOrderRecordDetailQueryListener listener) {
        super.bindListener(listener);
        this.mIAiOrderRecordDetailQueryListener = listener;
        return this;
    }

    public void queryAiOrderRecordDetail(long orderRecordId, long startTime) {
        // Dropped silently while a previous request of this helper is still busy.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiOrderRecordDetail(orderRecordId, startTime));
        }
    }

    private void doQueryAiOrderRecordDetail(long orderRecordId, long startTime) {
        AiOrderRecordDetailQueryResult result = new ServiceImpl(context).queryAiOrderRecordDetail(orderRecordId, startTime);
        // Null means the service call failed; this is reported through the base onFailure with
        // code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIAiOrderRecordDetailQueryListener != null) {
            AiOrderRecordDetailQueryResult result = (AiOrderRecordDetailQueryResult) baseResult;
            // 0 means success and passes the video, 2909 means login timeout, and any other code
            // is a failure carrying the server code and message.
            if (0L == result.getCode()) {
                mIAiOrderRecordDetailQueryListener.onSuccess(result.getVideo());
            } else if (2909L == result.getCode()) {
                mIAiOrderRecordDetailQueryListener.onLoginTimeout();
            } else {
                mIAiOrderRecordDetailQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
