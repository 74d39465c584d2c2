package com.galravo.sdk.business.result;

/**
 * 密码找回 结果; only code and msg are read
 */
public class PwdRetrieveResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
