package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderCoverOrCancelCreateListener;
import com.galravo.sdk.business.result.AiOrderCoverOrCancelCreateResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 已存在订单的覆盖(1)或取消(2)
 */
public final class AiOrderCoverOrCancelCreateHelper extends BaseHelper {

    private IAiOrderCoverOrCancelCreateListener mIAiOrderCoverOrCancelCreateListener;

    private AiOrderCoverOrCancelCreateHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderCoverOrCancelCreateHelper config(Context cxt) {
        return new AiOrderCoverOrCancelCreateHelper(cxt);
    }

    public AiOrderCoverOrCancelCreateHelper addListener(IAiOrderCoverOrCancelCreateListener listener) {
        super.bindListener(listener);
        this.mIAiOrderCoverOrCancelCreateListener = listener;
        return this;
    }

    public void coverOrCancelCreateAiOrder(long orderRecordId, int mode) {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doCoverOrCancelCreateAiOrder(orderRecordId, mode));
        }
    }

    private void doCoverOrCancelCreateAiOrder(long orderRecordId, int mode) {
        AiOrderCoverOrCancelCreateResult result = new ServiceImpl(context).coverOrCancelCreateAiOrder(orderRecordId, mode);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIAiOrderCoverOrCancelCreateListener != null) {
            AiOrderCoverOrCancelCreateResult result = (AiOrderCoverOrCancelCreateResult) baseResult;
            if (0L == result.getCode()) {
                mIAiOrderCoverOrCancelCreateListener.onSuccess();
            } else if (2909L == result.getCode()) {
                mIAiOrderCoverOrCancelCreateListener.onLoginTimeout();
            } else {
                mIAiOrderCoverOrCancelCreateListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
