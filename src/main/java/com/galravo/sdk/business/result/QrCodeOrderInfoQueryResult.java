package com.galravo.sdk.business.result;

import org.json.JSONException;

/**
 * 二维码订单信息 查询结果: the "result" object {section: {label: value}} kept as text.
 */
public class QrCodeOrderInfoQueryResult extends BaseResult {

    private String orderInfo;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            // The object is passed on as JSON text. orderInfo stays null unless code is 0.
            orderInfo = json.getJSONObject("result").toString();
        }
    }

    public String getOrderInfo() {
        return orderInfo;
    }
}
