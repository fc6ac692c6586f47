// Stands in for the Umeng analytics SDK set-up (com.umeng.commonsdk.UMConfigure). Analytics are not
// rebuilt: these calls let the app start and do nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
