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
        return new AiProductListQueryHelper(cxt);
    }

    /**
     * AI产品列表获取响应监听
     *
     * @param listener 响应监听
     * @return {@link AiProductListQueryHelper}
     */
    public AiProductListQueryHelper addListener(IAiProductListQueryListener listener) {
        super.bindListener(listener);
        this.mAiProductListQueryListener = listener;
        return this;
    }

    /**
     * 请求AI产品列表
     *
     * @param page     Integer 页码
     * @param pageSize 每页大小
     * @param orderNo  订单号
     */
    public void queryAiOrderList(int page, int pageSize, String orderNo) {
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryAiProductList(page, pageSize, orderNo));
        }
    }

    private void doQueryAiProductList(int page, int pageSize, String orderNo) {
        AiProductListQueryResult result = new ServiceImpl(context).queryAiProductList(page, pageSize, orderNo);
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
