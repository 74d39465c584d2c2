package com.galravo.base.util;

import android.content.Context;

/**
 * 屏幕工具类
 */
public class StScreenUtil {

    private StScreenUtil() {
    }

    /**
     * 屏幕密度（dpi）
     */
    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 屏幕高度（px）
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕宽度（px）
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
