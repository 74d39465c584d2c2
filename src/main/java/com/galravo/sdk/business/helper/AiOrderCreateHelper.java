package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderCreateListener;
import com.galravo.sdk.business.result.AiOrderCreateResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * 订单创建
 */
public final class AiOrderCreateHelper extends BaseHelper {

    private IAiOrderCreateListener mIAiOrderCreateListener;

    private AiOrderCreateHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderCreateHelper config(Context cxt) {
        return new AiOrderCreateHelper(cxt);
    }

    public AiOrderCreateHelper addListener(IAiOrderCreateListener listener) {
        super.bindListener(listener);
        this.mIAiOrderCreateListener = listener;
        return this;
    }

    public void createAiOrder(String orderInfo) {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doCreateAiOrder(orderInfo));
        }
    }

    private void doCreateAiOrder(String orderInfo) {
        AiOrderCreateResult result = new ServiceImpl(context).createAiOrder(orderInfo);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIAiOrderCreateListener != null) {
            AiOrderCreateResult result = (AiOrderCreateResult) baseResult;
            if (0L == result.getCode()) {
                mIAiOrderCreateListener.onSuccess(result.isExisted(), result.getOrder());
            } else if (2909L == result.getCode()) {
                mIAiOrderCreateListener.onLoginTimeout();
            } else {
                mIAiOrderCreateListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
