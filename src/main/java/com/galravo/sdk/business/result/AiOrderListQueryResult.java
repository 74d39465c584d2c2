/*
 * Builds one page of Orders and the server's total count from the inherited json when the
 * inherited code is 0. On any other code, the list stays empty and totalCount stays 0.
 */
package com.galravo.sdk.business.result;

import com.galravo.base.constant.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 面审订单查询
 */
public class AiOrderListQueryResult extends BaseResult {

    /** 总条数 */
    private int totalCount;

    /**
     * Filled only by parseResult; getOrderList hands out this same list.
     */
    private final List<Order> orderList = new ArrayList<>();

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            totalCount = resultJson.getInt("totalCount");

            // Each element must carry all six keys, or the JSON getter throws JSONException and
            // parseResult stops with earlier orders already added. Unlike the create result,
            // orderId is always read from the orderId key, whatever orderNoType says.
            JSONArray orderArray = resultJson.getJSONArray("orderList");
            for (int i = 0; i < orderArray.length(); i++) {
                orderList.add(new Order().setCustomerName(orderArray.getJSONObject(i).getString("customerName"))
                                         .setProductName(orderArray.getJSONObject(i).getString("productName"))
                                         .setOrderId(orderArray.getJSONObject(i).getString("orderId"))
                                         .setCreateTime(orderArray.getJSONObject(i).getString("createTime"))
                                         .setOrderRecordId(orderArray.getJSONObject(i).getLong("orderRecordId"))
                                         .setOrderNoType(orderArray.getJSONObject(i).getInt("orderNoType"))
                );
            }
        }
    }

    public List<Order> getOrderList() {
        return orderList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
