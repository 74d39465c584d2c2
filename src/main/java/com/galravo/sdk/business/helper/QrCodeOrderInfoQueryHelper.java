/*
 * Sends scanned QR code text to the service and returns the matching order info through the
 * listener. The public method posts the start message and runs the request on the thread pool. The
 * worker posts message 4 or 6 to the main-thread handler, where dispatchResult chooses the
 * callback from the code.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IQrCodeOrderInfoQueryListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.QrCodeOrderInfoQueryResult;

/**
 * 二维码订单信息查询, the scanned text is sent as the body
 */
public final class QrCodeOrderInfoQueryHelper extends BaseHelper {

    /**
     * Set by addListener; if it was never set, dispatchResult has no one to notify.
     */
    private IQrCodeOrderInfoQueryListener mIQrCodeOrderInfoQueryListener;

    private QrCodeOrderInfoQueryHelper(Context cxt) {
        super(cxt);
    }

    public static QrCodeOrderInfoQueryHelper config(Context cxt) {
        return new QrCodeOrderInfoQueryHelper(cxt);
    }

    public QrCodeOrderInfoQueryHelper addListener(IQrCodeOrderInfoQueryListener listener) {
        super.bindListener(listener);
        this.mIQrCodeOrderInfoQueryListener = listener;
        return this;
    }

    public void queryQrCodeOrderInfo(String qrCodeInfo) {
        // While a previous lookup is busy, a new scan is dropped without a callback.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryQrCodeOrderInfo(qrCodeInfo));
        }
    }

    private void doQueryQrCodeOrderInfo(String qrCodeInfo) {
        QrCodeOrderInfoQueryResult result = new ServiceImpl(context).queryQrCodeOrderInfo(qrCodeInfo);
        // A null result means the request failed, and it ends as the base failure with code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mIQrCodeOrderInfoQueryListener != null) {
            QrCodeOrderInfoQueryResult result = (QrCodeOrderInfoQueryResult) baseResult;
            // Code 0 hands over the order info, 2909 reports a login timeout, and every other code
            // reaches onFailure.
            if (0L == result.getCode()) {
                mIQrCodeOrderInfoQueryListener.onSuccess(result.getOrderInfo());
            } else if (2909L == result.getCode()) {
                mIQrCodeOrderInfoQueryListener.onLoginTimeout();
            } else {
                mIQrCodeOrderInfoQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
