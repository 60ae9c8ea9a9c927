package com.valdelix.gpspro.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Network state checks.
 */
public class NetworkEnvironmentUtil {

    /**
     * True when the phone's Wi-Fi radio is switched on (connected or not).
     */
    public static boolean isWifiEnabled(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager != null && wifiManager.isWifiEnabled();
    }
}
