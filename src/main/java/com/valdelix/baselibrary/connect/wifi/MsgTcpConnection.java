/*
 * One connection thread owns the socket lifecycle. Each pass binds a new socket to Wi-Fi, connects
 * with a 3 s timeout, starts a send thread for that socket and reads until an error or end of
 * stream; it then closes, waits 1 s and tries again. The send thread drains a queue that outlives
 * reconnects and interleaves the keepalive. isRun is the shared stop flag, set by connect() and
 * cleared by disconnect(), and mConnectionStatus tells callers which phase the loop is in.
 */
package com.valdelix.baselibrary.connect.wifi;

import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.NetworkTransportControl;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * TCP control channel of the Wi-Fi link (gateway:8888): flight-controller data from the device and
 * commands written by writeTCPCmd. Every chunk read goes to the listener as
 * onHandleData(TCP, WIFI, bytes). A keepalive 01 02 … 09 25 25 is written every second (the Wi-Fi
 * form of the USB TCP heartbeat; the video link on the same port sends … 28 28). A dropped link is
 * reopened every second until disconnect().
 */
public class MsgTcpConnection {

    public static final int DISCONNECTED = 0; //未连接
    public static final int CONNECTING = 1; //连接中
    public static final int CONNECTED = 2; //已连接

    private static final int CONNECT_TIMEOUT = 3000;
    private static final long RECONNECT_DELAY = 1000L;
    private static final long HEARTBEAT_TIME = 1000L;
    private static final byte[] HEARTBEAT_DATA = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05,
            0x06, 0x07, 0x08, 0x09, 0x25, 0x25};

    private final OnHandleDataListener onHandleDataListener;
    private final String mHostIp;
    private final int mPort;
    /**
     * Goes to CONNECTING at each attempt and during the 1 s pause, to CONNECTED only after socket
     * connect succeeds, and to DISCONNECTED when the loop exits or disconnect() runs.
     */
    private final AtomicInteger mConnectionStatus = new AtomicInteger(DISCONNECTED);
    /**
     * Shared by every socket of one run. Commands queued while the link is down are written after
     * the next connect, and only disconnect() clears them.
     */
    private final LinkedBlockingQueue<byte[]> mSendQueue = new LinkedBlockingQueue<>(2048);
    private volatile boolean isRun;
    private volatile Socket mSocket;
    private Thread mConnectThread;

    public MsgTcpConnection(OnHandleDataListener listener, String hostIp, int port) {
        this.onHandleDataListener = listener;
        this.mHostIp = hostIp;
        this.mPort = port;
    }

    /**
     * A second call while running does nothing, because isRun is already true.
     */
    public synchronized void connect() {
        if (isRun) return;
        isRun = true;
        mConnectionStatus.set(CONNECTING);
        mConnectThread = new Thread(this::runConnection, "MsgTcpConnection");
        mConnectThread.start();
    }

    private void runConnection() {
        while (isRun) {
            Socket socket = new Socket();
            Thread sendThread = null;
            try {
                mConnectionStatus.set(CONNECTING);
                // Bound before connect() so the socket goes out over the Wi-Fi network that
                // NetworkTransportControl holds.
                NetworkTransportControl.getInstance().bindWifiSocket(socket);
                socket.connect(new InetSocketAddress(mHostIp, mPort), CONNECT_TIMEOUT);
                socket.setTcpNoDelay(true);
                mSocket = socket;
                mConnectionStatus.set(CONNECTED);
                LogManager.getInstance().addDisplayLog("TCP 控制通道已连接：" + mHostIp + ":" + mPort);
                final OutputStream out = socket.getOutputStream();
                sendThread = new Thread(() -> send(socket, out), "MsgTcpSend");
                sendThread.start();
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[64 * 1024];
                int length;
                // read() returns -1 at end of stream, which ends the loop just as an exception
                // does. Each chunk is copied because the next read reuses the 64 KB buffer.
                while (isRun && (length = in.read(buffer)) > 0) {
                    if (onHandleDataListener != null)
                        onHandleDataListener.onHandleData(ConnectionType.TCP, ExternalDevType.WIFI, Arrays.copyOf(buffer, length));
                }
            } catch (Exception e) {
                if (isRun) LogUtils.e("MsgTcpConnection : " + e.getMessage());
            } finally {
                // Closing the socket and interrupting the sender ends this socket's send thread
                // before the next attempt starts its own.
                closeSocket(socket);
                if (sendThread != null) sendThread.interrupt();
                mSocket = null;
            }
            if (!isRun) break;
            mConnectionStatus.set(CONNECTING);
            try {
                // disconnect() interrupts this thread, so the pause ends at once and the loop
                // breaks instead of reconnecting.
                Thread.sleep(RECONNECT_DELAY);
            } catch (InterruptedException e) {
                break;
            }
        }
        mConnectionStatus.set(DISCONNECTED);
    }

    /**
     * Writes queued commands, and the keepalive whenever a second passes without one.
     */
    private void send(Socket socket, OutputStream out) {
        // Starting at 0 sends the first keepalive at once after connecting.
        long lastHeartbeat = 0;
        try {
            while (isRun && !socket.isClosed()) {
                long now = System.currentTimeMillis();
                if (now - lastHeartbeat >= HEARTBEAT_TIME) {
                    out.write(HEARTBEAT_DATA);
                    out.flush();
                    lastHeartbeat = now;
                }
                // The 100 ms poll bounds how late a keepalive can be: it goes out within about 1.1
                // s of the previous one, even when no command arrives.
                byte[] data = mSendQueue.poll(100, TimeUnit.MILLISECONDS);
                if (data != null) {
                    out.write(data);
                    out.flush();
                }
            }
        } catch (InterruptedException ignored) {
        } catch (Exception e) {
            if (isRun) LogUtils.e("MsgTcpConnection send : " + e.getMessage());
            // Closing here makes the reader's blocked read fail, so a write error also leads to a
            // reconnect.
            closeSocket(socket);
        }
    }

    /**
     * Queues a command; it is dropped when the queue (2048) is full.
     */
    public void sendMessageQueue(byte[] data) {
        if (data != null)
            mSendQueue.offer(data);
    }

    public synchronized void disconnect() {
        isRun = false;
        // Closing the current socket unblocks the read in the connection thread, and the interrupt
        // cuts short the reconnect pause.
        closeSocket(mSocket);
        if (mConnectThread != null) {
            mConnectThread.interrupt();
            mConnectThread = null;
        }
        mSendQueue.clear();
        mConnectionStatus.set(DISCONNECTED);
    }

    private static void closeSocket(Socket socket) {
        try {
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        }
    }

    public boolean isConnected() {
        return mConnectionStatus.get() == CONNECTED;
    }

    public boolean isDisconnected() {
        return mConnectionStatus.get() == DISCONNECTED;
    }

    /**
     * @return DISCONNECTED (0), CONNECTING (1) or CONNECTED (2)
     */
    public int getConnectionStatus() {
        return mConnectionStatus.get();
    }
}
