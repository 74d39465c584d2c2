/*
 * Fetches one page of the order list on a worker thread and delivers it on the main thread through
 * the bound listener. queryAiOrderList posts the start message and queues the worker. The worker
 * collects the record ids of orders stored locally for the current username, calls the service
 * with them, and posts message 4 or 6 to the BaseHelper handler. dispatchResult then picks
 * success, login timeout or failure from the result code.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.constant.Order;
import com.galravo.base.util.StSharedPreferenceUtil;
import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiOrderListQueryListener;
import com.galravo.sdk.business.result.AiOrderListQueryResult;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.util.AiOrderFileManager;

import java.util.List;

/**
 * 订单列表查询
 */
public final class AiOrderListQueryHelper extends BaseHelper {

    /**
     * Typed listener kept beside the base one so dispatchResult can call the list-specific
     * callbacks; null until addListener is called, and while null, results are dropped.
     */
    private IAiOrderListQueryListener mAiOrderListQueryListener;

    private AiOrderListQueryHelper(Context cxt) {
        super(cxt);
    }

    public static AiOrderListQueryHelper config(Context cxt) {
        return new AiOrderListQueryHelper(cxt);
    }

    /**
     * Call this before queryAiOrderList: bindListener gives the base class the listener for
     * onStart and for the default request failure.
     */
    public AiOrderListQueryHelper addListener(IAiOrderListQueryListener listener) {
        super.bindListener(listener);
        this.mAiOrderListQueryListener = listener;
        return this;
    }

    /**
     * 查询订单列表
     *
     * @param listType      订单状态
     * @param page          页码
     * @param searchContent 搜索内容，可为null
     */
    public void queryAiOrderList(int listType, int page, String searchContent) {
        // A call made while an earlier request is still marked busy is dropped with no callback at
        // all.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiOrderList(listType, page, searchContent));
        }
    }

    /**
     * Sends the record ids of the local orders waiting for upload, as the count query does.
     */
    private void doQueryAiOrderList(int listType, int page, String searchContent) {
        // Uses the given default when no username has been stored.
        String username = StSharedPreferenceUtil.getInstance(context).getString("username", "");
        List<Order> wait2UploadList = AiOrderFileManager.getInstance().queryAiOrderList(username);
        // One slot per local order, in list order; for example, two local orders with ids 11 and
        // 12 give {11, 12}, and an empty list gives a zero-length array.
        long[] recordIds = new long[wait2UploadList.size()];
        for (int i = 0; i < wait2UploadList.size(); i++) {
            recordIds[i] = wait2UploadList.get(i).getOrderRecordId();
        }
        AiOrderListQueryResult result = new ServiceImpl(context).queryAiOrderList(listType, page, searchContent, recordIds);
        // A null result means the request itself failed; message 4 ends in the base onFailure with
        // code 9000.
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mAiOrderListQueryListener != null) {
            AiOrderListQueryResult result = (AiOrderListQueryResult) baseResult;
            // Code 0 is success and 2909 is a login timeout; any other code goes to onFailure with
            // the server's code and message.
            if (0L == result.getCode()) {
                mAiOrderListQueryListener.onSuccess(result.getTotalCount(), result.getOrderList());
            } else if (2909L == result.getCode()) {
                mAiOrderListQueryListener.onLoginTimeout();
            } else {
                mAiOrderListQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
