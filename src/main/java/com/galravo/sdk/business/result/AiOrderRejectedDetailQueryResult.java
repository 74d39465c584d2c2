/*
 * Parses the rejection-detail response into the rejection type and one RejectedReason per element
 * of "rejectedReasonList". Each reason holds a phase name and a reason text. Nothing is read
 * unless the code is 0, so type stays 0 and the list stays empty.
 */
package com.galravo.sdk.business.result;

import com.galravo.sdk.business.entity.RejectedReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驳回详情 查询结果
 */
public class AiOrderRejectedDetailQueryResult extends BaseResult {

    /**
     * 2 为整段重录，其他为分段补录
     */
    private int type;
    /**
     * The list is created once and only appended to, so parsing the same object twice keeps the
     * earlier reasons too.
     */
    private final List<RejectedReason> rejectedReasonList = new ArrayList<>();

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            type = resultJson.getInt("type");
            JSONArray reasonArray = resultJson.getJSONArray("rejectedReasonList");
            for (int i = 0; i < reasonArray.length(); i++) {
                // A missing bigPhaseName or reason throws, and the reasons added before it stay in
                // the list.
                rejectedReasonList.add(new RejectedReason()
                        .setBigPhaseName(reasonArray.getJSONObject(i).getString("bigPhaseName"))
                        .setReason(reasonArray.getJSONObject(i).getString("reason")));
            }
        }
    }

    public int getType() {
        return type;
    }

    public List<RejectedReason> getRejectedReasonList() {
        return rejectedReasonList;
    }
}
