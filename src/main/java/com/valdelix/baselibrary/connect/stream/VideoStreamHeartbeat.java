/*
 * Each instance holds its own state and watchdog; there is no shared singleton. The timeout and
 * its lost report run on the main looper, while heartbeat() reports success or restore on whatever
 * thread feeds it video data.
 */
package com.valdelix.baselibrary.connect.stream;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.log.LogManager;

/**
 * 视频流心跳（3个状态切换，同 MsgTcpHeartbeat）
 * 1.无心跳 2.心跳正常 3.连接丢失。每收到一包视频数据算一次心跳；
 * connecting() 后 10 秒无数据、或正常后 10 秒无数据，报告丢失（之后每 10 秒再报告一次），
 * 数据再来时报告恢复。disconnect() 停止看门狗并回到无心跳状态。
 */
public class VideoStreamHeartbeat {

    private static final long CONNECTION_TIMEOUT = 10 * 1000L;
    private static final long HEARTBEAT_NORMAL_TIMEOUT = 10 * 1000L;
    private static final long HEARTBEAT_LOST_TIMEOUT = 10 * 1000L;

    enum HeartbeatState {
        HEARTBEAT_NONE,
        HEARTBEAT_NORMAL,
        HEARTBEAT_LOST
    }

    /**
     * On the main looper, so the object may be built on any thread.
     */
    private final Handler watchdog = new Handler(Looper.getMainLooper());
    /**
     * Volatile because heartbeat() may run on a data thread while the timeout task writes LOST on
     * the main thread.
     */
    private volatile HeartbeatState heartbeatState = HeartbeatState.HEARTBEAT_NONE;
    private OnHeartbeatListener onHeartbeatListener;

    public void setOnHeartbeatListener(OnHeartbeatListener onHeartbeatListener) {
        this.onHeartbeatListener = onHeartbeatListener;
    }

    private final Runnable heartbeatTimeoutTask = this::onHeartbeatTimeout;

    /**
     * Re-arming for 10 s makes the lost report repeat. For example, connecting() at 0 s and no
     * data gives lost at 10 s, 20 s, 30 s, and so on.
     */
    private void onHeartbeatTimeout() {
        LogManager.getInstance().addDisplayLog("视频流心跳：连接丢失");
        heartbeatState = HeartbeatState.HEARTBEAT_LOST;
        if (onHeartbeatListener != null) {
            onHeartbeatListener.onCommunicationLost();
        }
        restartWatchdog(HEARTBEAT_LOST_TIMEOUT);
    }

    public void heartbeat() {
        // The previous state picks the report: NONE gives success, LOST gives restore, NORMAL
        // gives nothing. For example, data at 23 s after a lost at 20 s reports restore and moves
        // the next timeout to 33 s.
        HeartbeatState old = heartbeatState;
        heartbeatState = HeartbeatState.HEARTBEAT_NORMAL;
        restartWatchdog(HEARTBEAT_NORMAL_TIMEOUT);
        if (old == HeartbeatState.HEARTBEAT_NONE) {
            LogManager.getInstance().addDisplayLog("视频流心跳：连接成功");
            if (onHeartbeatListener != null) {
                onHeartbeatListener.onCommunicationSuccess();
            }
        } else if (old == HeartbeatState.HEARTBEAT_LOST) {
            LogManager.getInstance().addDisplayLog("视频流心跳：连接断开后，重新恢复");
            if (onHeartbeatListener != null) {
                onHeartbeatListener.onCommunicationRestore();
            }
        }
    }

    /**
     * Removing first keeps at most one pending timeout. Otherwise each packet would add another
     * task, and lost would fire 10 s after the first packet despite steady data.
     */
    private void restartWatchdog(long timeout) {
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        watchdog.postDelayed(heartbeatTimeoutTask, timeout);
    }

    public void connecting() {
        restartWatchdog(CONNECTION_TIMEOUT);
    }

    public void disconnect() {
        watchdog.removeCallbacks(heartbeatTimeoutTask);
        heartbeatState = HeartbeatState.HEARTBEAT_NONE;
    }

    /**
     * False right after connecting() until the first packet arrives, and false while lost.
     */
    public boolean isConnectionAlive() {
        return heartbeatState == HeartbeatState.HEARTBEAT_NORMAL;
    }
}
