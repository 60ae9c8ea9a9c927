/*
 * Keeps one Wi-Fi network request at a time and turns its callbacks into connection events for a
 * single listener. requestNetwork() replaces any earlier callback, may start
 * NetworkTransportControl's own Wi-Fi request, and registers a callback whose onAvailable and
 * onLost both hop to the main thread. On that thread they read and write mWifiNetwork, the one
 * network currently reported. unregisterNetwork() drops the callback and forgets that network.
 */
package com.valdelix.baselibrary.connect.manager;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnDeviceConnectionListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Watches the phone's Wi-Fi (the drone's access point). A Wi-Fi network that becomes available is
 * reported as onDeviceConnection(WIFI), its loss as onDeviceDisconnection(WIFI), both on the main
 * thread. The request also keeps the Wi-Fi up although it has no Internet.
 */
public class NetworkManager {

    /**
     * Volatile so that the double-checked test in getInstance() sees a fully built instance from
     * any thread.
     */
    private static volatile NetworkManager mInstance;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private OnDeviceConnectionListener onDeviceConnectionListener;
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    //当前的Wi-Fi网络
    private Network mWifiNetwork;

    public static NetworkManager getInstance() {
        if (mInstance == null) {
            synchronized (NetworkManager.class) {
                if (mInstance == null)
                    mInstance = new NetworkManager();
            }
        }
        return mInstance;
    }

    /**
     * A repeated call replaces the listener and first unregisters the previous callback, so only
     * the newest request stays registered. The listener is stored even when the system service is
     * missing and the method returns early.
     */
    public void requestNetwork(OnDeviceConnectionListener listener) {
        onDeviceConnectionListener = listener;
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        if (mNetworkCallback != null) unregisterNetwork();
        // the link's sockets are bound to the Wi-Fi network NetworkTransportControl holds
        if (ConfigureInfo.NETWORK_TRANSPORT_CONTROL) NetworkTransportControl.getInstance().startRequestWifi();
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build();
        mNetworkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks arrive off the main thread. Posting both onAvailable and
                // onLost to the main looper keeps every access to mWifiNetwork on one thread and
                // in arrival order.
                mMainHandler.post(() -> {
                    // One Wi-Fi at a time: a repeated report of the same network is ignored.
                    if (network.equals(mWifiNetwork)) return;
                    mWifiNetwork = network;
                    LogManager.getInstance().addDisplayLog("Wi-Fi 可用：" + network);
                    if (onDeviceConnectionListener != null)
                        onDeviceConnectionListener.onDeviceConnection(ExternalDevType.WIFI);
                });
            }

            @Override
            public void onLost(Network network) {
                mMainHandler.post(() -> {
                    // Only the loss of the network last reported as available counts. If network A
                    // was replaced by B, a later onLost(A) is dropped and no disconnection is
                    // reported.
                    if (!network.equals(mWifiNetwork)) return;
                    mWifiNetwork = null;
                    LogManager.getInstance().addDisplayLog("Wi-Fi 断开：" + network);
                    if (onDeviceConnectionListener != null)
                        onDeviceConnectionListener.onDeviceDisconnection(ExternalDevType.WIFI);
                });
            }
        };
        // A failed registration is logged to Logcat and to the exception log, and no exception
        // leaves the method.
        try {
            cm.requestNetwork(request, mNetworkCallback);
        } catch (Exception e) {
            LogUtils.e("requestNetwork : " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
        }
    }

    public void unregisterNetwork() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null && mNetworkCallback != null) {
            try {
                cm.unregisterNetworkCallback(mNetworkCallback);
            } catch (Exception e) {
                LogUtils.e("unregisterNetwork : " + e.getMessage());
            }
        }
        // Both fields are cleared even when no callback was registered, and no
        // onDeviceDisconnection is sent for the network being forgotten.
        mNetworkCallback = null;
        mWifiNetwork = null;
    }
}
