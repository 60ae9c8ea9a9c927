/*
 * Listens for UDP video datagrams on a local port and passes each one to the listener. A timer
 * requests the stream by sending a 5-byte heartbeat through BaseApplication's command channel
 * every second. The constructor binds, starts the receive thread and reports success or failure
 * synchronously; start begins the heartbeat.
 */
package com.valdelix.baselibrary.connect;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Timer;
import java.util.TimerTask;

public class StreamUDPClient {

    /**
     * Static, so each new client overwrites it, and the heartbeat of every running client carries
     * the latest address.
     */
    private static final byte[] HEARTBEAT_DATA = new byte[5];
    private DatagramSocket mUDPSocket;
    private Timer timer;
    private ReceiveThread receiveThread;
    private OnStateListener onStateListener;

    public StreamUDPClient(int localIpAddress, int localPort, OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
        try {
            // Created unbound, then bound to the port on all local addresses.
            mUDPSocket = new DatagramSocket(null);
            mUDPSocket.bind(new InetSocketAddress(localPort));
            // Heartbeat: command byte followed by the local IP address
            HEARTBEAT_DATA[0] = 8;
            System.arraycopy(ObjectUtils.intToByte(localIpAddress), 0, HEARTBEAT_DATA, 1, 4);
            receiveThread = new ReceiveThread();
            receiveThread.start();
            // Reported from inside the constructor, before the caller has stored this client.
            onStateListener.onConnectSuccess();
        } catch (IOException e) {
            onStateListener.onConnectFail();
            e.printStackTrace();
        }
    }

    public void start() {
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Sent through the app's UDP command path, not through this receiving socket.
                BaseApplication.getInstance().writeUDPCmd(HEARTBEAT_DATA);
            }
        }, 0, 1000);
    }

    public void close() {
        try {
            onStateListener = null;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (mUDPSocket != null) {
                // Closing the socket makes a blocked receive throw, which ends the receive thread;
                // clearing the flag alone would not wake it.
                mUDPSocket.close();
                mUDPSocket = null;
            }
            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }
        } catch (Exception ignored) {

        }
    }


    class ReceiveThread extends Thread {

        private boolean receiveData = true;

        public ReceiveThread() {
        }

        @Override
        public void run() {
            byte[] buffer = new byte[1024 * 1024];
            // The packet is reused; getLength gives this datagram's size, and each datagram is
            // copied into its own array.
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                while (receiveData) {
                    mUDPSocket.receive(packet);
                    int length = packet.getLength();
                    byte[] data = new byte[length];
                    System.arraycopy(packet.getData(), 0, data, 0, length);
                    onStateListener.onReceive(data, length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void interrupt() {
            receiveData = false;
            super.interrupt();
        }
    }

}
