package com.galravo.sdk.business.result;

/**
 * 订单覆盖或取消创建 结果; only code and msg are read
 */
public class AiOrderCoverOrCancelCreateResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
