/*
 * Parses the OSS STS response into temporary credentials (key id, key secret and security token),
 * the bucket, the endpoint and the video upload paths. Fields are set only when the code is 0;
 * otherwise they stay null.
 */
package com.galravo.sdk.business.result;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * OSS STS 结果: temporary credentials and one upload path per requested video.
 */
public class OssStsResult extends BaseResult {

    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String bucketName;
    private String endpoint;
    /**
     * The paths are in the same order as the "videoUrls" array.
     */
    private String[] videoUrls;

    @Override
    protected void parseResult() throws JSONException {
        if (code == 0) {
            JSONObject resultJson = json.getJSONObject("result");
            // getString throws on a missing key, so a partly filled result can come back with its
            // later fields still null.
            accessKeyId = resultJson.getString("accessKeyId");
            accessKeySecret = resultJson.getString("accessKeySecret");
            securityToken = resultJson.getString("securityToken");
            bucketName = resultJson.getString("bucketName");
            endpoint = resultJson.getString("endpoint");
            JSONArray urlArray = resultJson.getJSONArray("videoUrls");
            // The array is sized from the JSON array, so an empty "videoUrls" gives a zero-length
            // array, not null.
            videoUrls = new String[urlArray.length()];
            for (int i = 0; i < urlArray.length(); i++) {
                videoUrls[i] = urlArray.getString(i);
            }
        }
    }

    public String getAccessKeyId() {
        return accessKeyId;
    }

    public String getAccessKeySecret() {
        return accessKeySecret;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String[] getVideoUrls() {
        return videoUrls;
    }
}
