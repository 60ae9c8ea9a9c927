package com.valdelix.baselibrary.connect.wifi;

import android.os.Handler;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;

/**
 * TCP流心跳(3个状态切换)
 * 1.无心跳
 * 2.心跳正常
 * 3.连接丢失
 */
public class MsgTcpHeartbeat {

    private static final long CONNECTION_TIMEOUT = 10 * 1000L;  // 10秒没收到连接回复，认为连接超时
    private static final long HEARTBEAT_NORMAL_TIMEOUT = 10 * 1000L; // 如果10秒没收到任何数据，认为异常。
    private static final long HEARTBEAT_LOST_TIMEOUT = 10 * 1000L; // 如果10秒没收到任何数据，认为断开。

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so the timeout task
     * runs on that thread, and that thread must have a Looper.
     */
    private final Handler watchdog = new Handler();

    private HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;
    // Set by disconnect(): the timeout then reports lost once and does not re-arm.
    private boolean disconnected = false;

    enum HeartbeatState {
        // 无任何心跳状态
        HEARTBEAT_NONE,
        // 正常心跳状态的状态值模拟
        HEARTBEAT_NORMAL,
        // 心跳丢失的状态值模拟
        HEARTBEAT_LOST;
    }

    // 心跳监听器
    private OnHeartbeatListener onHeartbeatListener;

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    private final Runnable heartbeatTimeoutTask = () -> {
        Thread.currentThread().setName("Tcp_heartbeatTimeoutTask");
        // 定时任务触发，表示超时
        onHeartbeatTimeout();
    };

    /**
     * Runs whenever the watchdog expires, from any state, including after connecting() gets no
     * reply. It re-arms itself, so while no data arrives the listener gets onCommunicationLost
     * again every 10 s, until disconnect().
     */
    private void onHeartbeatTimeout() {
        // 超时
        LogManager.getInstance().addDisplayLog("客户端TCP流心跳：连接丢失");
        if (onHeartbeatListener != null) {
            onHeartbeatListener.onCommunicationLost();
        }
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        // 重启看门狗
        if (!disconnected)
            restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    /**
     * 有其他数据到来，说明有心跳
     */
    public void heartbeat() {
        // Only the NONE and LOST states notify the listener. A call while NORMAL just moves the
        // deadline to 10 s after this data.
        switch (heartbeatState) {
            case HEARTBEAT_NONE:
                LogManager.getInstance().addDisplayLog("客户端TCP流心跳：连接成功");
                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationSuccess();
                }
                break;
            case HEARTBEAT_LOST:
                LogManager.getInstance().addDisplayLog("客户端TCP流心跳：连接断开后，重新恢复");
                if (onHeartbeatListener != null) {
                    onHeartbeatListener.onCommunicationRestore();
                }
                break;
        }
        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        disconnected = false;
        // 重启看门狗
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
    }

    /**
     * 清除并重新设置超时定时任务
     *
     * @param timeout 超时时间(毫秒)
     */
    private void restartWatchdog(long timeout) {
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        watchdog.postDelayed(heartbeatTimeoutTask, timeout);
    }

    public void connecting() {
        disconnected = false;
        restartWatchdog(CONNECTION_TIMEOUT);
    }

    public void disconnect() {
        // The timeout fires once after 100 ms, so the state ends as LOST, not NONE. The next data
        // then reports a restore, not a success.
        disconnected = true;
        restartWatchdog(100);
    }

    /**
     * 客户端是否收到过心跳
     */
    public boolean hasHeartbeat() {
        return heartbeatState != HeartbeatState.HEARTBEAT_NONE;
    }

    public boolean isConnectionAlive() {
        return heartbeatState == HeartbeatState.HEARTBEAT_NORMAL;
    }
}
