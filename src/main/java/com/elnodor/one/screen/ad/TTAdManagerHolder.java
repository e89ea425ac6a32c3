/*
 * Starts the ad SDK with the app context and the app id from AdConfig, and returns the SDK's
 * manager that AdManager uses to create ad loaders.
 */
package com.elnodor.one.screen.ad;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.elnodor.one.screen.App;

public class TTAdManagerHolder {

    public static void init(TTAdSdk.InitCallback callback) {
        TTAdSdk.init(App.getContext(), new TTAdConfig.Builder().appId(AdConfig.getAdAppId()).build(), callback);
    }

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }
}
