/*
 * Parses the record-detail response into a Video. If the code is not 0, the video stays null.
 */
package com.galravo.sdk.business.result;

import com.galravo.base.constant.Video;

import org.json.JSONException;

/**
 * 录制话术 查询结果: "result" is the Video JSON.
 */
public class AiOrderRecordDetailQueryResult extends BaseResult {

    private Video video;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            // Video.json2Video takes text, so the result object is turned back into a string
            // first.
            video = Video.json2Video(json.getJSONObject("result").toString());
        }
    }

    public Video getVideo() {
        return video;
    }
}
