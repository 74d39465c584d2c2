package com.galravo.base.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：由ANDROID_ID生成，取不到时随机生成，生成后保存在偏好设置中保持不变
 */
public class StUuidFactory {

    private static final String PREFS_DEVICE_ID = "device_id";
    private static final String INVALID_ANDROID_ID = "9774d56d682e549c"; // 部分设备共用的错误ANDROID_ID

    private final UUID uuid;

    public StUuidFactory(Context context) {
        StSharedPreferenceUtil prefs = StSharedPreferenceUtil.getInstance(context);
        String id = prefs.getString(PREFS_DEVICE_ID, null);
        if (id != null) {
            uuid = UUID.fromString(id);
        } else {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (!TextUtils.isEmpty(androidId) && !INVALID_ANDROID_ID.equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8));
            } else {
                uuid = UUID.randomUUID();
            }
            prefs.setString(PREFS_DEVICE_ID, uuid.toString());
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
