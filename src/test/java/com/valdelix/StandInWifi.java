package com.valdelix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Points Robolectric's Wi-Fi at this machine: DHCP gateway and phone address 127.0.0.1, and the
 * Wi-Fi network made available to the callback NetworkManager registered, so BaseApplication opens
 * its link to the stand-in drone (stubs/drone/StandInDrone.java) on loopback. Call it after the
 * Robolectric Application exists.
 */
public final class StandInWifi {

    static final int LOOPBACK = 0x0100007F; // 127.0.0.1 as DhcpInfo/WifiInfo store it
    static final Network WIFI = ShadowNetwork.newInstance(8080);

    private StandInWifi() {
    }

    public static void pointAtThisMachine() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = LOOPBACK;
        dhcp.ipAddress = LOOPBACK;
        dhcp.netmask = 0x00FFFFFF;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getLoopbackAddress());
        shadowOf(wifiInfo).setSSID("StandInDrone");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        for (ConnectivityManager.NetworkCallback callback : callbacks())
            callback.onAvailable(WIFI);
        ShadowLooper.idleMainLooper();
    }

    /** The phone leaves the drone's Wi-Fi. */
    public static void leave() {
        for (ConnectivityManager.NetworkCallback callback : callbacks())
            callback.onLost(WIFI);
        ShadowLooper.idleMainLooper();
    }

    private static ArrayList<ConnectivityManager.NetworkCallback> callbacks() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return new ArrayList<>(shadowOf(cm).getNetworkCallbacks());
    }
}
