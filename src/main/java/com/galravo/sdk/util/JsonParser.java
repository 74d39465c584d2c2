package com.galravo.sdk.util;

import android.text.TextUtils;

import com.galravo.sdk.business.result.BaseResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口响应解析
 */
public final class JsonParser {

    private JsonParser() {
    }

    /**
     * Returns null when the response is missing or not a JSON object. A failure inside the
     * result's own parse keeps what was read before it, so the partly filled result is returned.
     */
    public static BaseResult json2Result(BaseResult result, String json) {
        // Null and the empty string both stop here, before JSONObject sees them, so neither prints
        // a stack trace.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        try {
            result.parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This is the same object that was passed in, never a new one.
        return result;
    }
}
