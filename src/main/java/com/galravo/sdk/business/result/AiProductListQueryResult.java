/*
 * Reads product names and a total count from the result object of the inherited json when the
 * inherited code is 0. Otherwise the list stays empty and the count stays 0.
 */
package com.galravo.sdk.business.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品列表查询 结果
 */
public class AiProductListQueryResult extends BaseResult {

    /**
     * 产品列表
     */
    private final List<String> productList = new ArrayList<>();

    /**
     * 总条数
     */
    private int totalCount;

    @Override
    protected void parseResult() throws JSONException {
        if (0 == code) {
            JSONObject resultJson = json.getJSONObject("result");
            totalCount = resultJson.getInt("totalCount");

            // totalCount is stored as the server sends it and is not checked against the number of
            // names read from productNameList.
            JSONArray productNameArray = resultJson.getJSONArray("productNameList");
            for (int i = 0; i < productNameArray.length(); i++) {
                productList.add(productNameArray.getString(i));
            }
        }
    }

    public List<String> getProductList() {
        return productList;
    }

    public int getTotalCount() {
        return totalCount;
    }
}
