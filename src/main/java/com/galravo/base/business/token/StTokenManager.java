package com.galravo.base.business.token;

import android.content.Context;

/**
 * 登录token管理: kept in memory for this process; StHttpUtils sends it with every request.
 */
public class StTokenManager {

    /**
     * volatile, so a token set on one thread is seen by every other.
     */
    private static volatile String sToken;

    private StTokenManager() {
    }

    /**
     * 登录成功后保存token
     */
    public static void init(Context context, String token) {
        // Overwrites any earlier token; a null token reads as not logged in.
        sToken = token;
    }

    /**
     * 当前token，未登录时为null
     */
    public static String getToken() {
        return sToken;
    }
}
