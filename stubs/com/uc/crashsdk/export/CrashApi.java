// Stand-in for the UC crash SDK's CrashApi (in com.umeng.umsdk:apm): the real one needs its native
// libcrashsdk.so, which the host JVM under Robolectric cannot load. Keeps the custom info it is given.
package com.uc.crashsdk.export;

import android.os.Bundle;

public class CrashApi {
    private static final CrashApi INSTANCE = new CrashApi();
    public final Bundle customInfo = new Bundle();

    public static CrashApi getInstance() {
        return INSTANCE;
    }

    public void updateCustomInfo(Bundle info) {
        customInfo.putAll(info);
    }
}
