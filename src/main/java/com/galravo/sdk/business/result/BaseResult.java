package com.galravo.sdk.business.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口响应结果基类: the envelope {"code", "msg", "result"}; code 0 is success, 2909 a login
 * timeout. Subclasses read "result" in parseResult.
 */
public abstract class BaseResult {

    protected JSONObject json;
    /**
     * -1 until parsed, so an unparsed result never reads as success.
     */
    protected long code = -1;
    protected String msg;

    protected abstract void parseResult() throws JSONException;

    /**
     * Reads the envelope, then the subclass fields; public because JsonParser is in another
     * package.
     */
    public final void parse(JSONObject json) throws JSONException {
        this.json = json;
        // A missing code keeps -1, so subclasses skip "result".
        code = json.optLong("code", -1);
        msg = json.optString("msg");
        // Runs last, so subclasses can rely on json and code being set.
        parseResult();
    }

    public long getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
