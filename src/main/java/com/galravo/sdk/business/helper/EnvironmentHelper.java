/*
 * Exposes ServiceImpl's request URL and online flag as static calls, passing each value through
 * unchanged.
 */
package com.galravo.sdk.business.helper;

import com.galravo.sdk.business.impl.ServiceImpl;

/**
 * 环境变量Helper
 */
public final class EnvironmentHelper {

    /**
     * Private, so the class is used only through its static methods.
     */
    private EnvironmentHelper() {
    }

    /**
     * 获取请求URL
     */
    public static String getUrl() {
        return ServiceImpl.getUrl();
    }

    /**
     * 获取在线调试
     */
    public static boolean isOnline() {
        return ServiceImpl.isOnline();
    }
}
