/*
 * Parses the face-comparison response: whether the faces match ("isPair") and the confidence,
 * which is kept as a string.
 */
package com.galravo.sdk.business.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 人脸比对 结果
 */
public class FacePairResult extends BaseResult {

    private boolean pair;
    private String confidence;

    @Override
    protected void parseResult() throws JSONException {
        // If the code is not 0, pair stays false and confidence stays null.
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            pair = resultJson.getBoolean("isPair");
            confidence = resultJson.getString("confidence");
        }
    }

    public boolean isPair() {
        return pair;
    }

    public String getConfidence() {
        return confidence;
    }
}
