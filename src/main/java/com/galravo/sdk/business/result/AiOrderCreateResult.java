/*
 * Turns the response to an order-creation request into an Order and an existed flag. They are read
 * from the inherited json only when the inherited code is 0; on any other code, order stays null
 * and existed stays false.
 */
package com.galravo.sdk.business.result;

import com.galravo.base.constant.Order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建面审订单 请求结果
 */
public class AiOrderCreateResult extends BaseResult {

    private Order order;
    private boolean existed;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            // exist counts as true only when it is the string "1"; any other value, such as "0" or
            // "true", gives false.
            existed = "1".equals(resultJson.getString("exist"));

            int orderNoType = resultJson.getInt("orderNoType");
            // orderNoType picks the key that supplies the order id: 1 reads orderId, and any other
            // value, such as 2, reads serialNo. The type is also stored on the Order.
            String orderId = resultJson.getString(orderNoType == 1 ? "orderId" : "serialNo");
            order = new Order().setCustomerName(resultJson.getString("customerName"))
                               .setProductName(resultJson.getString("productName"))
                               .setOrderId(orderId)
                               .setCreateTime(resultJson.getString("createTime"))
                               .setOrderRecordId(resultJson.getLong("orderRecordId"))
                               .setOrderNoType(orderNoType);
        }
    }

    public Order getOrder() {
        return order;
    }

    public boolean isExisted() {
        return existed;
    }
}
