/*
 * Returns the same id as DeviceIdHelper.getDeviceId, creating it on first use.
 */
package com.calretor.medical.openudid;

/**
 * 注册页取设备标识的入口，与DeviceIdHelper是同一个id
 */
public final class UdidManager {

    public static String getUdid() {
        return DeviceIdHelper.getDeviceId();
    }
}
