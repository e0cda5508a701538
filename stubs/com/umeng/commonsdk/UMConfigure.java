// Stand-in for the Umeng analytics SDK's UMConfigure (com.umeng.commonsdk), written for this
// project: analytics are not collected, so these calls do nothing.
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, int deviceType, String pushSecret) {
    }
}
