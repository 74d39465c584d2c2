/*
 * Reads per-state order counts and a list of record ids from the result object of the inherited
 * json, only when the inherited code is 0. The upload count is not read from the response; it is
 * set from outside through setWait2UploadCount.
 */
package com.galravo.sdk.business.result;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AiOrderListCountQueryResult extends BaseResult {

    /**
     * Stays 0 after parsing, because no response key is read into it; only setWait2UploadCount
     * changes it.
     */
    private int wait2UploadCount;
    private int wait2AuditCount;
    private int wait2RecordCount;
    private int rejectedCount;
    private int completedCount;

    private List<Long> needDelList = new ArrayList<>();

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");

            wait2RecordCount = resultJson.getInt("wait2RecordCount");
            // The server key wait2QualityAuditCount fills wait2AuditCount, which onSuccess-style
            // callers receive as the audit count.
            wait2AuditCount = resultJson.getInt("wait2QualityAuditCount");
            rejectedCount = resultJson.getInt("rejectedCount");
            completedCount = resultJson.getInt("completedCount");

            // Each element is read as a long. An empty array leaves needDelList empty, and a
            // missing key throws JSONException out of parseResult.
            JSONArray jsonArray = resultJson.getJSONArray("needDelList");
            for (int i = 0; i < jsonArray.length(); i++) {
                needDelList.add(jsonArray.getLong(i));
            }
        }
    }

    public int getCompletedCount() {
        return completedCount;
    }

    /**
     * Returns the list held by this result, so changes made by the caller show up here too.
     */
    public List<Long> getNeedDelList() {
        return needDelList;
    }

    public int getRejectedCount() {
        return rejectedCount;
    }

    public int getWait2AuditCount() {
        return wait2AuditCount;
    }

    public int getWait2RecordCount() {
        return wait2RecordCount;
    }


    public int getWait2UploadCount() {
        return wait2UploadCount;
    }

    /**
     * Returns this so the count can be set in a chain after parsing.
     */
    public AiOrderListCountQueryResult setWait2UploadCount(int wait2UploadCount) {
        this.wait2UploadCount = wait2UploadCount;
        return this;
    }
}
