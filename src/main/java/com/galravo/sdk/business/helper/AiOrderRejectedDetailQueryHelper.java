/*
 * Asks the service why one order record was rejected, and delivers the rejection type and the list
 * of reasons to the listener. The query posts the start message, and the worker calls the service
 * off the main thread and posts message 4 or 6 back. dispatchResult runs on the main thread and
 * maps the result code to a callback.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderRejectedDetailQueryListener;
import com.galravo.sdk.business.result.AiOrderRejectedDetailQueryResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 驳回详情查询
 */
public final class AiOrderRejectedDetailQueryHelper extends BaseHelper {

    /**
     * Set by addListener; if it was never set, dispatchResult does nothing.
     */
    private IAiOrderRejectedDetailQueryListener mIAiOrderRejectedDetailQueryListener;

    private AiOrderRejectedDetailQueryHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderRejectedDetailQueryHelper config(Context cxt) {
        return new AiOrderRejectedDetailQueryHelper(cxt);
    }

    public AiOrderRejectedDetailQueryHelper addListener(IAiOrderRejectedDetailQueryListener listener) {
        super.bindListener(listener);
        this.mIAiOrderRejectedDetailQueryListener = listener;
        return this;
    }

    public void queryAiOrderRejectedDetail(long orderRecordId) {
        // Requests made while the helper is still busy are dropped without any callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiOrderRejectedDetail(orderRecordId));
        }
    }

    private void doQueryAiOrderRejectedDetail(long orderRecordId) {
        AiOrderRejectedDetailQueryResult result = new ServiceImpl(context).queryAiOrderRejectedDetail(orderRecordId);
        // A null result counts as a request failure and reaches the listener as code 9000 through
        // the base class.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIAiOrderRejectedDetailQueryListener != null) {
            AiOrderRejectedDetailQueryResult result = (AiOrderRejectedDetailQueryResult) baseResult;
            // Code 0 gives the type and reasons, 2909 gives a login timeout, and any other code
            // goes to onFailure with the server message.
            if (0L == result.getCode()) {
                mIAiOrderRejectedDetailQueryListener.onSuccess(result.getType(), result.getRejectedReasonList());
            } else if (2909L == result.getCode()) {
                mIAiOrderRejectedDetailQueryListener.onLoginTimeout();
            } else {
                mIAiOrderRejectedDetailQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
