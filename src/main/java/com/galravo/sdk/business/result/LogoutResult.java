package com.galravo.sdk.business.result;

/**
 * 退出登录 结果; only code and msg are read
 */
public class LogoutResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
