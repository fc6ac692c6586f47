/*
 * Keeps one random device id per install. The first call reads it from preferences, or creates 64
 * random bits as hex and stores them; later calls reuse the static copy.
 */
package com.calretor.medical.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import com.calretor.medical.application.MyApplication;

import java.security.SecureRandom;

/**
 * 设备标识：一个随机生成、保存在"openudid_prefs"里的id，OpenUDID_service向其他应用提供同一个值
 */
public final class DeviceIdHelper {

    private static String deviceId;

    public static void initDeviceId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("openudid_prefs", Context.MODE_PRIVATE);
        deviceId = sp.getString("openudid", null);
        if (deviceId == null) {
            // toHexString reads the long as unsigned and drops leading zeros, so a negative value
            // prints as 16 digits and the id is 1 to 16 hex characters.
            deviceId = Long.toHexString(new SecureRandom().nextLong());
            // commit writes synchronously, so the id is on disk before it is returned.
            sp.edit().putString("openudid", deviceId).commit();
        }
    }

    public static String getDeviceId() {
        if (deviceId == null) {
            // Initialises lazily from the application instance when initDeviceId was not called
            // first.
            initDeviceId(MyApplication.getInstance());
        }
        return deviceId;
    }
}
