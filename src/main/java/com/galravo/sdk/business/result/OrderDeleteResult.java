package com.galravo.sdk.business.result;

/**
 * 订单删除 结果; only code and msg are read
 */
public class OrderDeleteResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
