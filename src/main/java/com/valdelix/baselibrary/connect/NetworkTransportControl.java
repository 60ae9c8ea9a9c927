/*
 * Tracks the Wi-Fi and cellular networks the system grants to this app and hands out sockets tied
 * to them. startRequestWifi and bindProcessToCellular register network requests whose callbacks
 * store or clear the current Network. The socket helpers read those fields and fall back to
 * default routing while a field is null or on Android 6.0 and earlier. Binding the process to
 * cellular changes that default, so a socket stays on Wi-Fi only when explicitly bound to it.
 */
package com.valdelix.baselibrary.connect;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

public class NetworkTransportControl {
    /**
     * Every network-specific path requires SDK_INT above this, that is API 24 or later.
     */
    private static final int TARGET_VERSION = Build.VERSION_CODES.M;
    private static NetworkTransportControl INSTANCE = null;
    private final ConnectivityManager connectivityManager;
    private Network wifiNetwork;
    private Network cellularNetwork;
    private boolean bindProcessRequested;

    private NetworkTransportControl() {
        connectivityManager = (ConnectivityManager) AppUtils.getApplicationContext().
                getSystemService(Context.CONNECTIVITY_SERVICE);
    }


    public static NetworkTransportControl getInstance() {
        if (INSTANCE == null)
            INSTANCE = new NetworkTransportControl();
        return INSTANCE;
    }


    /**
     * The request stays registered, and the callback follows the Wi-Fi network as it comes and
     * goes; sockets made before onAvailable use default routing.
     */
    public void startRequestWifi() {
        if (Build.VERSION.SDK_INT > TARGET_VERSION) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    LogUtils.i("wifi onAvailable");
                    LogRecordUtils.addLog("wifi onAvailable");
                    wifiNetwork = network;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LogUtils.i("wifi onLost");
                    LogRecordUtils.addLog("wifi onLost");
                    wifiNetwork = null;
                }
            });
        }
    }


    public void bindProcessToCellular() {
        if (Build.VERSION.SDK_INT > TARGET_VERSION && !bindProcessRequested) {
            NetworkRequest.Builder builder = new NetworkRequest.Builder();
            builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
            // Set before the request so a second call while waiting does not register another;
            // onLost resets it so the next call asks again.
            bindProcessRequested = true;
            connectivityManager.requestNetwork(builder.build(), new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);
                    cellularNetwork = network;
                    // Makes this network the process default, so every socket not bound elsewhere,
                    // including the fallback in createWifiSocket, goes over cellular.
                    boolean bound = connectivityManager.bindProcessToNetwork(network);
                    LogUtils.i("cellular onAvailable",bound);
                    LogRecordUtils.addLog("cellular onAvailable "+bound);
                    bindProcessRequested = true;
                }

                @Override
                public void onLost(Network network) {
                    super.onLost(network);
                    LogUtils.i("cellular onLost");
                    LogRecordUtils.addLog("cellular onLost");
                    cellularNetwork = null;
                    bindProcessRequested = false;
                }
            });
        }
    }

    public Socket createWifiSocket(String ip, int port) throws IOException {
        // A timeout of 0 waits as long as the plain connect does.
        return createWifiSocket(ip, port, 0);
    }


    public Socket createWifiSocket(String ip, int port, int connectTimeout) throws IOException {
        // The socket is bound to Wi-Fi before connecting, since binding must precede the connect.
        if (wifiNetwork != null && Build.VERSION.SDK_INT > TARGET_VERSION) {
            Socket socket = new Socket();
            try {
                wifiNetwork.bindSocket(socket);
                socket.connect(new InetSocketAddress(ip, port), connectTimeout);
            } catch (IOException e) {
                // A socket that fails to bind or connect is closed, not left open.
                socket.close();
                throw e;
            }
            return socket;
        }
        // The fallback uses default routing, which after bindProcessToCellular is cellular, and
        // ignores connectTimeout.
        return new Socket(ip, port);
    }


    /**
     * Puts a socket (not yet connected) on the Wi-Fi network; without one it stays on default routing.
     */
    public void bindWifiSocket(Socket socket) throws IOException {
        if (wifiNetwork != null && Build.VERSION.SDK_INT > TARGET_VERSION) {
            wifiNetwork.bindSocket(socket);
        }
    }

    /**
     * UDP counterpart; it must run before the socket first sends or receives to take effect.
     */
    public void bindWifiSocket(DatagramSocket socket) throws IOException {
        if (wifiNetwork != null && Build.VERSION.SDK_INT > TARGET_VERSION) {
            wifiNetwork.bindSocket(socket);
        }
    }

    /**
     * Sockets from this factory are created on the Wi-Fi network when one is tracked, otherwise on
     * default routing.
     */
    public SocketFactory getWifiSocketFactory() {
        if (wifiNetwork != null && Build.VERSION.SDK_INT > TARGET_VERSION) {
            return wifiNetwork.getSocketFactory();
        }
        return SocketFactory.getDefault();
    }

    /**
     * Same rule as the Wi-Fi factory, for the tracked cellular network.
     */
    public SocketFactory getCellularSocketFactory() {
        if (cellularNetwork != null && Build.VERSION.SDK_INT > TARGET_VERSION) {
            return cellularNetwork.getSocketFactory();
        }
        return SocketFactory.getDefault();
    }


}
