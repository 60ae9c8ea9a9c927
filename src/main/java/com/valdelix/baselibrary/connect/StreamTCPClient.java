/*
 * Opens a TCP connection over Wi-Fi on a background thread, sends a fixed 11-byte heartbeat every
 * second and passes each chunk it reads to the listener. A failure at any step reports
 * onConnectFail and closes the client. close also detaches the listener, so later events from the
 * reading thread are dropped.
 */
package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

public class StreamTCPClient {

    private static final byte[] heart28 = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x28, 0x28};
    private static final byte[] heart30 = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x30, 0x30};

    /**
     * Static, so shared by all clients; changeHeart picks the array from cameraIndex, and the
     * timer reads this field on each tick, so a change applies from the next beat.
     */
    private static byte[] heartbeatData = heart28;


    private Socket mSocket;
    private InputStream inputStream;
    private OutputStream outputStream;
    private Timer timer;
    private String host;
    private int port;
    private OnStateListener onStateListener;

    private boolean connect = false;

    public StreamTCPClient(String host, int port, OnStateListener onStateListener) {
        this.host = host;
        this.port = port;
        this.onStateListener = onStateListener;
    }

    public static void changeHeart() {
        if (PlayInfo.cameraIndex == 0) {
            heartbeatData = heart28;
        } else {
            heartbeatData = heart30;
        }
    }

    public void connect() {
        // A repeated connect stops the earlier heartbeat before starting a new one.
        if (timer != null)
            timer.cancel();

        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    LogUtils.i("准备创建tcp");
                    // With Wi-Fi tracked this uses a 0 timeout, so the thread can block here until
                    // the connect completes or fails.
                    mSocket = NetworkTransportControl.getInstance().createWifiSocket(host, port);

                    outputStream = mSocket.getOutputStream();
                    inputStream = mSocket.getInputStream();
                    // Success is reported before reading starts, letting the manager create the
                    // native stream first.
                    onStateListener.onConnectSuccess();
                    connect = true;
                    BaseApplication.getInstance().udpSendTime();
                    timer = new Timer();
                    // First beat at once, then every 1000 ms on the Timer's own thread; write
                    // errors are ignored, and the read loop is what notices a dead connection.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (outputStream != null) {
                                try {
                                    outputStream.write(heartbeatData);
                                    outputStream.flush();
                                } catch (Exception ignored) {

                                }
                            }
                        }
                    },0,1000);

                    // The 1 MB buffer is reused, so each read is copied into an array of exactly
                    // the bytes read before the listener gets it.
                    byte[] buffer = new byte[1024 * 1024];
                    int length;
                    while (connect) {
                        length = inputStream.read(buffer);
                        byte[] data = new byte[length];
                        System.arraycopy(buffer, 0, data, 0, length);
                        if (onStateListener != null)
                            onStateListener.onReceive(data, length);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (onStateListener != null)
                        onStateListener.onConnectFail();
                    connect = false;
                    close();
                }
            }
        }.start();
    }

    public void close() {
        try {
            // Cleared first, so the blocked read that fails once the socket closes reports nothing
            // to the old listener.
            onStateListener = null;
            if (timer != null) {
                timer.cancel();
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }

        } catch (Exception ignored) {

        }
    }
}
