// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common): the real SDK sends analytics to Umeng's
// servers, which this app's runs may not reach; this one accepts the settings and sends nothing.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
