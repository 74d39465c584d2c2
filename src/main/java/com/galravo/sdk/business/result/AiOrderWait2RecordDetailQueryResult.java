package com.galravo.sdk.business.result;

import org.json.JSONException;

/**
 * 待录制订单详情 查询结果: the "result" array [{title, subInfo}] kept as text.
 */
public class AiOrderWait2RecordDetailQueryResult extends BaseResult {

    private String content;

    @Override
    protected void parseResult() throws JSONException {
        // Content stays null unless code is 0. The array is passed on as JSON text, unparsed.
        if (code == 0) {
            content = json.getJSONArray("result").toString();
        }
    }

    public String getContent() {
        return content;
    }
}
