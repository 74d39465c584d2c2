/*
 * Deletes one order by record id on a worker thread and reports the outcome through the listener
 * on the main thread. The public method posts the start message and queues the service call. The
 * worker posts message 4 or 6, and dispatchResult maps the code to a callback.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IOrderDeleteListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.OrderDeleteResult;

/**
 * 订单删除
 */
public final class OrderDeleteHelper extends BaseHelper {

    /**
     * Null until addListener is called; while null, outcomes are dropped.
     */
    private IOrderDeleteListener mIOrderDeleteListener;

    private OrderDeleteHelper(Context cxt) {
        super(cxt);
    }

    public static OrderDeleteHelper config(Context cxt) {
        return new OrderDeleteHelper(cxt);
    }

    public OrderDeleteHelper addListener(IOrderDeleteListener listener) {
        super.bindListener(listener);
        this.mIOrderDeleteListener = listener;
        return this;
    }

    public void deleteOrder(long orderRecordId) {
        // A delete requested while the helper is busy is ignored without any callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doDeleteOrder(orderRecordId));
        }
    }

    private void doDeleteOrder(long orderRecordId) {
        OrderDeleteResult result = new ServiceImpl(context).deleteOrder(orderRecordId);
        // Null from the service is treated as a request failure, reported as code 9000 by the base
        // class.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIOrderDeleteListener != null) {
            OrderDeleteResult result = (OrderDeleteResult) baseResult;
            // 0 is success, 2909 is a login timeout, and any other code is reported with the
            // server message.
            if (0L == result.getCode()) {
                mIOrderDeleteListener.onSuccess();
            } else if (2909L == result.getCode()) {
                mIOrderDeleteListener.onLoginTimeout();
            } else {
                mIOrderDeleteListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
