/*
 * Queries the company list with no parameters on the shared thread pool and passes either the list
 * or the failure code and message to one listener. queryCompanyList posts message 1 and runs
 * doQueryCompanyList. That method posts message 4 for a null result, or message 6 with the result.
 * dispatchResult maps code 0 to onSuccess and every other code to onFailure.
 */
package com.galravo.sdk.business.helper;

import android.content.Context;

import com.galravo.base.util.StThreadPoolUtil;
import com.galravo.sdk.business.impl.ServiceImpl;
import com.galravo.sdk.business.listener.IQueryCompanyListListener;
import com.galravo.sdk.business.result.BaseResult;
import com.galravo.sdk.business.result.CompanyListResult;

public final class QueryCompanyListHelper extends BaseHelper {

    /**
     * Typed listener copy; while it is null, results are dropped.
     */
    private IQueryCompanyListListener mListener;

    private QueryCompanyListHelper(Context cxt) {
        super(cxt);
    }

    public static QueryCompanyListHelper config(Context cxt) {
        return new QueryCompanyListHelper(cxt);
    }

    public QueryCompanyListHelper addListener(IQueryCompanyListListener listener) {
        super.bindListener(listener);
        this.mListener = listener;
        return this;
    }

    @Override
    protected void dispatchResult(BaseResult baseResult) {
        if (mListener != null) {
            CompanyListResult result = (CompanyListResult) baseResult;
            // There is no separate branch for 2909 here; any non-zero code goes to onFailure.
            if (0L == result.getCode()) {
                mListener.onSuccess(result.getCompanyInfoList());
            } else {
                mListener.onFailure(result.getCode(), result.getMsg());
            }
        }
    }

    public void queryCompanyList() {
        // Ignored with no callback when isIdle() is false.
        if (isIdle()) {
            handler.obtainMessage(1).sendToTarget();
            StThreadPoolUtil.getInstance().execute(() -> doQueryCompanyList());
        }
    }

    private void doQueryCompanyList() {
        CompanyListResult result = new ServiceImpl(context).queryCompanyList();
        if (result == null) {
            handler.obtainMessage(4).sendToTarget();
        } else {
            handler.obtainMessage(6, result).sendToTarget();
        }
    }
}
