/*
 * Reads the name of the Wi-Fi network the device is connected to.
 */
package com.elnodor.one.screen.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class DeviceInfoManager {

    // Current Wi-Fi name without quotes; "" when there is no Wi-Fi info.
    public static String getWifiSSID(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        if (ssid == null) return "";
        // The platform wraps a text network name in double quotes, so "\"MyNet\"" becomes "MyNet".
        // The length check stops a lone quote character from being sliced into an invalid range.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
