package com.valdelix.baselibrary.connect.manager;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;

/**
 * Link heartbeat of the device (3 states, like MsgTcpHeartbeat): no heartbeat yet, normal, lost.
 * Every packet received on any channel counts (heartbeat() is called from the connection threads).
 * The watchdog and the listener run on the main thread.
 */
public class HeartbeatManager {

    private static final long CONNECTION_TIMEOUT = 10 * 1000L;  // 10秒没收到连接回复，认为连接超时
    private static final long HEARTBEAT_NORMAL_TIMEOUT = 10 * 1000L; // 如果10秒没收到任何数据，认为异常。
    private static final long HEARTBEAT_LOST_TIMEOUT = 10 * 1000L; // 丢失后每10秒再报告一次

    private static volatile HeartbeatManager mInstance;

    private final Handler watchdog = new Handler(Looper.getMainLooper());

    private HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;

    enum HeartbeatState {
        // 无任何心跳状态
        HEARTBEAT_NONE,
        // 心跳正常
        HEARTBEAT_NORMAL,
        // 心跳丢失
        HEARTBEAT_LOST
    }

    private OnHeartbeatListener onHeartbeatListener;

    public static HeartbeatManager getInstance() {
        if (mInstance == null) {
            synchronized (HeartbeatManager.class) {
                if (mInstance == null)
                    mInstance = new HeartbeatManager();
            }
        }
        return mInstance;
    }

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    private final Runnable heartbeatTimeoutTask = this::onHeartbeatTimeout;

    /**
     * The watchdog expired: report lost, and again every 10 s while nothing arrives.
     */
    private synchronized void onHeartbeatTimeout() {
        LogManager.getInstance().addDisplayLog("设备心跳：通信丢失");
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        if (onHeartbeatListener != null)
            onHeartbeatListener.onCommunicationLost();
        restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    /**
     * 有数据到来，说明有心跳. NONE reports success, LOST reports restore (on the main thread).
     */
    public synchronized void heartbeat() {
        switch (heartbeatState) {
            case HEARTBEAT_NONE:
                LogManager.getInstance().addDisplayLog("设备心跳：通信成功");
                watchdog.post(() -> {
                    if (onHeartbeatListener != null) onHeartbeatListener.onCommunicationSuccess();
                });
                break;
            case HEARTBEAT_LOST:
                LogManager.getInstance().addDisplayLog("设备心跳：通信丢失后，重新恢复");
                watchdog.post(() -> {
                    if (onHeartbeatListener != null) onHeartbeatListener.onCommunicationRestore();
                });
                break;
        }
        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
    }

    private void restartWatchdog(long timeout) {
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        watchdog.postDelayed(heartbeatTimeoutTask, timeout);
    }

    /**
     * A link is being opened: lost is reported if nothing arrives within 10 s.
     */
    public synchronized void connecting() {
        restartWatchdog(CONNECTION_TIMEOUT);
    }

    /**
     * The device went away: the watchdog stops and the next link starts from "no heartbeat"
     * (unlike MsgTcpHeartbeat, whose disconnect fires lost).
     */
    public synchronized void disconnect() {
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        heartbeatState = HeartbeatState.HEARTBEAT_NONE;
    }
}
