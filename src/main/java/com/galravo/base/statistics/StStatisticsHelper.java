package com.galravo.base.statistics;

import com.umeng.analytics.MobclickAgent;

/**
 * 统计（友盟）
 */
public class StStatisticsHelper {
    private StStatisticsHelper() {
    }

    /**
     * 账号登录统计
     */
    public static void login(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * 账号登出统计
     */
    public static void logout() {
        MobclickAgent.onProfileSignOff();
    }
}
