package com.galravo.sdk.business.result;

/**
 * 用户账号激活 结果; only code and msg are read
 */
public class UsrActivateResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
