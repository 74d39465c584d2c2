package com.galravo.base.util;

import android.content.Context;
import android.os.Environment;

/**
 * 设备信息工具类
 */
public class StDeviceInfoUtil {

    private static final long MB = 1024 * 1024;

    private StDeviceInfoUtil() {
    }

    /**
     * 存储（录制文件所在的外部存储）可用空间（MB）
     */
    public static long getRomAvailableSize() {
        return Environment.getExternalStorageDirectory().getUsableSpace() / MB;
    }

    /**
     * 存储（录制文件所在的外部存储）总空间（MB）
     */
    public static long getRomTotalSize() {
        return Environment.getExternalStorageDirectory().getTotalSpace() / MB;
    }

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }
}
