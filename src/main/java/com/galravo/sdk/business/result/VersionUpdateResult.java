/*
 * Parses the version-check response: whether an update is needed, the apk download url and md5,
 * and the version and md5 of the ai and asr resource files. Every field is read only when the code
 * is 0.
 */
package com.galravo.sdk.business.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本升级 结果, with the versions and md5s of the AI resource files.
 */
public class VersionUpdateResult extends BaseResult {

    private boolean needUpdate;
    private String downloadUrl;
    /**
     * md5 of the new apk
     */
    private String sign;
    private String aiVersion;
    private String aiFileMd5;
    private String asrVersion;
    private String asrFileMd5;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            // The flag is sent as an int, and only 1 means an update, so 0 or 2 both read as
            // false.
            needUpdate = resultJson.getInt("needUpdate") == 1;
            // All seven keys are required even when needUpdate is 0. A missing one throws and
            // leaves the later fields unset.
            downloadUrl = resultJson.getString("downloadUrl");
            sign = resultJson.getString("sign");
            aiVersion = resultJson.getString("aiVersion");
            aiFileMd5 = resultJson.getString("aiFileMd5");
            asrVersion = resultJson.getString("asrVersion");
            asrFileMd5 = resultJson.getString("asrFileMd5");
        }
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getAiVersion() {
        return aiVersion;
    }

    public String getAiFileMd5() {
        return aiFileMd5;
    }

    public String getAsrVersion() {
        return asrVersion;
    }

    public String getAsrFileMd5() {
        return asrFileMd5;
    }
}
