/*
 * Holds shared constants: a shared-preferences key and the request and result codes used when
 * choosing a company.
 */
package com.galravo.sdk.business.constant;

/**
 * @Desc 常量相关
 */
public class Constant {
    public static final String SP_KEY_SALE_MAN_NAME = "saleManName";

    public static final int REQUEST_CODE_CHOOSE_COMPANY = 3;
    public static final int RESULT_CODE_CHOOSE_COMPANY = 4;
}
