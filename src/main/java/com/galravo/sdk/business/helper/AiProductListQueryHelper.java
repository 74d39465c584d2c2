/*
 * Runs a paged product-list query off the caller's thread and passes the outcome to one registered
 * listener. A caller chains config, addListener and queryAiProductList. The query runs on the
 * shared thread pool through a fresh ServiceImpl. The result goes to the inherited handler as
 * message 6, or as message 4 when the service returns null. dispatchResult then turns a result
 * into exactly one listener call, chosen by its response code.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IAiProductListQueryListener;
import com.galravo.sdk.business.result.AiProductListQueryResult;
import com.galravo.sdk.business.result.BaseResult;

/**
 * AI产品列表获取
 */
public final class AiProductListQueryHelper extends BaseHelper {

    /**
     * Typed copy of the listener that is also bound in the base class, so dispatchResult can call
     * onSuccess, onLoginTimeout and onFailure; while it is null, results are dropped.
     */
    private IAiProductListQueryListener mAiProductListQueryListener;

    private AiProductListQueryHelper(Context cxt) {
        super(cxt);
    }

    /**
     * AI产品列表获取
     *
     * @param cxt {@link Context}
     * @return {@link AiProductListQueryHelper}
     */
    public static AiProductListQueryHelper config(Context cxt) {
        // Each call returns a new helper, so no listener or state is shared between separate
        // config calls.
        return new AiProductListQueryHelper(cxt);
    }

    /**
     * AI产品列表获取响应监听
     *
     * @param listener 响应监听
     * @return {@link AiProductListQueryHelper}
     */
    public AiProductListQueryHelper addListener(IAiProductListQueryListener listener) {
        // Returning this lets config(...).addListener(...).queryAiProductList(...) be written as
        // one chain.
        super.bindListener(listener);
        this.mAiProductListQueryListener = listener;
        return this;
    }

    /**
     * 请求AI产品列表
     *
     * @param productType 产品类型
     * @param page        页码
     * @param productName 产品名称
     */
    public void queryAiProductList(int productType, int page, String productName) {
        // When isIdle() is false the call does nothing and no callback fires; otherwise message 1
        // is posted before the work is queued.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiProductList(productType, page, productName));
        }
    }

    private void doQueryAiProductList(int productType, int page, String productName) {
        // Runs on a pool thread; a null result is sent as message 4 and carries no code, any other
        // result goes out as message 6 with the result attached.
        AiProductListQueryResult result = new ServiceImpl(context).queryAiProductList(productType, page, productName);
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mAiProductListQueryListener != null) {
            AiProductListQueryResult result = (AiProductListQueryResult) baseResult;
            // Code 0 is success, 2909 is reported as a login timeout, and any other code, such as
            // 1001, reaches onFailure together with the message text.
            if (result.getCode() == 0L) {
                mAiProductListQueryListener.onSuccess(result.getTotalCount(), result.getProductList());
            } else if (2909L == result.getCode()) {
                mAiProductListQueryListener.onLoginTimeout();
            } else {
                mAiProductListQueryListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }
}
