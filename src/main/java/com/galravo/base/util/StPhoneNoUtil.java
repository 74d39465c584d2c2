package com.galravo.base.util;

import android.text.TextUtils;

/**
 * 手机号工具类
 */
public class StPhoneNoUtil {

    private StPhoneNoUtil() {
    }

    /**
     * 是否为中国大陆手机号：1开头，第二位3-9，共11位数字
     */
    public static boolean isMobilePhoneNO(String phoneNo) {
        return !TextUtils.isEmpty(phoneNo) && phoneNo.matches("^1[3-9]\\d{9}$");
    }
}
