/*
 * Holds role, name and token read from the result object of the inherited json when the inherited
 * code is 0. On any other code they stay 0, null and null.
 */
package com.galravo.sdk.business.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录结果
 */
public class LoginResult extends BaseResult {
    private int role;
    private String name;
    private String token;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            role = resultJson.getInt("role");
            name = resultJson.getString("name");
            token = resultJson.getString("token");
        }
    }

    public String getName() {
        return name;
    }

    public int getRole() {
        return role;
    }

    public String getToken() {
        return token;
    }
}
