/*
 * Counts the current user's AI orders and reports the counts to a listener. queryAiOrderListCount
 * posts message 1 on the base helper's handler, then runs fetchAiOrderListCount on the thread
 * pool. The fetch collects the record ids of locally stored orders, asks the service for counts
 * and removes local data for ids the server returns for deletion. It then recounts what is still
 * local and posts the result as message 6, or message 4 if the service returns null.
 * dispatchResult turns the result code into a success, login-timeout or failure callback.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.constant.Order;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.aliyun.OssVideoStatusManager;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderListCountQueryListener;
import com.galravo.sdk.business.result.AiOrderListCountQueryResult;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.util.AiOrderFileManager;

import java.util.List;

/**
 * @Desc ai订单列表相关工具类
 */
public final class AiOrderListCountQueryHelper extends BaseHelper {
    private IAiOrderListCountQueryListener mAiOrderListCountQueryListener;

    private AiOrderListCountQueryHelper(Context context) {
        super(context);
    }

    public static AiOrderListCountQueryHelper config(Context context) {
        return new AiOrderListCountQueryHelper(context);
    }

    /**
     * Runs on a pool thread and talks to the listener only through handler messages. If the
     * "username" preference is missing, the empty default is still used for the local lookup.
     */
    private void fetchAiOrderListCount() {
        String username = StSharedPreferenceUtil.getInstance(context).getString("username", "");
        List<Order> wait2UploadList = AiOrderFileManager.getInstance().queryAiOrderList(username);
        // The ids keep the order of the local list; with no local orders an empty array is still
        // sent to the service.
        long[] recordIds = new long[wait2UploadList.size()];
        for (int i = 0; i < wait2UploadList.size(); i++) {
            recordIds[i] = wait2UploadList.get(i).getOrderRecordId();
        }
        AiOrderListCountQueryResult result = new ServiceImpl(context).queryAiOrderListCount(recordIds);

        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
            return;
        }

        // Each id returned for deletion has its local directory deleted. Every local order with
        // that record id also has its video upload status reset, keyed by its orderId.
        if (!result.getNeedDelList().isEmpty()) { // 删除无效订单
            for (Long orderRecordId : result.getNeedDelList()) {
                AiOrderFileManager.getInstance().deleteAiOrderDir(username, String.valueOf(orderRecordId));
                for (Order order : wait2UploadList) {
                    if (order.getOrderRecordId() == orderRecordId.longValue()) {
                        OssVideoStatusManager.config(context).resetOrderVideoUploadStatus(order.getOrderId());
                    }
                }
            }
            // 重新计算待上传
            wait2UploadList = AiOrderFileManager.getInstance().queryAiOrderList(username);
        }

        // The local count replaces the wait-to-upload figure: with 5 local orders, 2 of them
        // returned for deletion, the reported count is 3.
        result.setWait2UploadCount(wait2UploadList.size());
        handler.obtainMessage(6, result).sendToTarget();
    }

    public AiOrderListCountQueryHelper addListener(IAiOrderListCountQueryListener listener) {
        super.bindListener(listener);
        mAiOrderListCountQueryListener = listener;
        return this;
    }

    /**
     * Code 0 passes the five counts to onSuccess; 2909 triggers onLoginTimeout; any other code
     * goes to onFailure with its message.
     */
    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mAiOrderListCountQueryListener == null)
            return;

        AiOrderListCountQueryResult countQueryResult = (AiOrderListCountQueryResult) baseResult;
        if (countQueryResult.getCode() == 0) {
            mAiOrderListCountQueryListener.onSuccess(countQueryResult.getWait2RecordCount(),
                    countQueryResult.getWait2UploadCount(), countQueryResult.getWait2AuditCount(),
                    countQueryResult.getRejectedCount(), countQueryResult.getCompletedCount());
        } else if (2909L == countQueryResult.getCode()) {
            mAiOrderListCountQueryListener.onLoginTimeout();
        } else {
            mAiOrderListCountQueryListener.onFailure(countQueryResult.getCode(), countQueryResult.getMsg());
        }
    }

    /**
     * isIdle() decides whether a query may begin; when it returns false the call does nothing
     * and no callback fires.
     */
    public void queryAiOrderListCount() {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(this::fetchAiOrderListCount);
        }
    }
}
