package com.galravo.sdk.business.result;

/**
 * 短信验证码发送 结果; only code and msg are read
 */
public class SmsVerificationCodeSendResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
