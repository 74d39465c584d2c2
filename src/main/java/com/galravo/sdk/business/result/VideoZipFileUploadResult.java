package com.galravo.sdk.business.result;

/**
 * 订单提交 结果; only code and msg are read
 */
public class VideoZipFileUploadResult extends BaseResult {

    /**
     * Nothing beyond the envelope is read, so "result" is ignored.
     */
    @Override
    protected void parseResult() {
    }
}
