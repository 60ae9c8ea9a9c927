/*
 * Keeps one video-stream channel to a device open over USB, TCP or UDP, tracked by a three-state
 * status in an AtomicInteger. connect() moves the status from DISCONNECTED to CONNECTING and
 * starts a single-thread task that calls openConnection every 2000 ms. Once a device is present,
 * openConnection opens the channel chosen by USB state or PlayInfo.transportMode, creates the
 * stream handler and stops the task. Packets then flow through onStreamReceiveListener into the
 * handler and feed the heartbeat, and a reported loss drops back to CONNECTING and restarts
 * polling. disconnect() resets the status, stops polling and closes the channel.
 */
package com.valdelix.baselibrary.connect.stream;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.connect.wifi.StreamTcpConnection;
import com.valdelix.baselibrary.connect.wifi.StreamUdpConnection;
import com.valdelix.baselibrary.listeners.OnHeartbeatListener;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Describe:视频流管理
 *
 * 视频流连接：USB、TCP 或 UDP
 */
public class StreamVideoManager {
    private final static int DISCONNECTED = 0; //未连接
    private final static int CONNECTING = 1; //连接中
    private final static int CONNECTED = 2; //已连接
    /**
     * Used as the fixed delay in milliseconds between the end of one polling run and the start of
     * the next, not as a limit on a single attempt.
     */
    private final static int CONNECT_TIMEOUT = 2000; //2s连接一次
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly built instance.
     */
    private static volatile StreamVideoManager mInstance;
    /**
     * Every transition that must happen once uses compareAndSet, so only one caller wins it; of
     * two connect() calls, the first swaps 0 to 1 and the second sees 1 and does nothing.
     */
    private final AtomicInteger mConnectionStatus = new AtomicInteger(DISCONNECTED);
    private StreamTcpConnection mStreamTcpConnection; //图传tcp连接
    private StreamUdpConnection mStreamUdpConnection; //图传udp连接
    private MsgUsbConnection mMsgUsbConnection; //usb 通道，图传数据从Msg包那获取，这里发送命令给飞机
    private VideoStreamHandle mVideoStreamHandle; //处理视频流数据
    private OnUpdateFrameListener onUpdateFrameListener; //更新视频流
    private VideoStreamHeartbeat mVideoStreamHeartbeat; //视频流心跳
    private ScheduledExecutorService mExecutorService; //通信管理，线程池

    private StreamVideoManager() {
        mVideoStreamHeartbeat = new VideoStreamHeartbeat();
        // Field initializers run before the constructor body, so onHeartbeatListener is already
        // set here; the one heartbeat object lives across every connect and disconnect.
        mVideoStreamHeartbeat.setOnHeartbeatListener(onHeartbeatListener);
    }

    /**
     * The lock is taken only while no instance exists, and the second null check stops two threads
     * that both passed the first from building two managers.
     */
    public static StreamVideoManager getInstance() {
        if (mInstance == null) {
            synchronized (StreamVideoManager.class) {
                if (mInstance == null) {
                    mInstance = new StreamVideoManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * 创建连接
     * @param ip tcp地址
     * @param port 端口（tcp和udp共用）
     * @param myIp udp本地地址
     */
    public void generateConnection(String ip, int port, int myIp){
        // Only the mode current at call time gets a channel, and each channel is built at most
        // once, so a later call with another ip or port keeps the existing channel; for any other
        // mode nothing is built.
        if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
            if (mStreamTcpConnection == null)
                mStreamTcpConnection = new StreamTcpConnection(ip, port,onStreamReceiveListener);
        }else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
            if (mStreamUdpConnection == null) {
                mStreamUdpConnection = new StreamUdpConnection(port,onStreamReceiveListener);
                mStreamUdpConnection.setLocalIpAddress(myIp);
            }
        }
    }

    /**
     * usb连接
     * @param msgUsbConnection
     */
    public void setMsgUsbConnection(MsgUsbConnection msgUsbConnection) {
        // Replaces any earlier USB connection, and the shared receive listener is registered on
        // the new one.
        this.mMsgUsbConnection = msgUsbConnection;
        this.mMsgUsbConnection.setOnStreamReceiveListener(onStreamReceiveListener);
    }

    /**
     * 开始连接
     */
    public synchronized void connect() {
        LogUtils.d("mConnectionStatus = ", mConnectionStatus.get());
        // Acts only from DISCONNECTED, so calling while CONNECTING or CONNECTED has no effect.
        if (mConnectionStatus.compareAndSet(DISCONNECTED, CONNECTING)) {
            if(mVideoStreamHeartbeat != null){
                mVideoStreamHeartbeat.connecting();
            }
            startConnectionTask();
        }
    }

    /**
     * 断开连接
     */
    public synchronized void disconnect() {
        // Once the status is DISCONNECTED, any polling run that still executes does nothing on
        // either branch of openConnection.
        mConnectionStatus.set(DISCONNECTED);
        if(mVideoStreamHeartbeat != null){
            mVideoStreamHeartbeat.disconnect();
        }
        stopConnectionTask();
        closeConnection();
    }

    /**
     * 开始管理
     */
    private void startConnectionTask() {
        // With video streaming turned off no polling starts, so the status stays CONNECTING and
        // further connect() calls have no effect until disconnect().
        if (!ConfigureInfo.GET_VIDEO_STREAM) {
            return;
        }
        //管理线程连接
        if (mExecutorService == null || mExecutorService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("创建视频流检测线程");
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleWithFixedDelay(mConnectionTask, 10, CONNECT_TIMEOUT, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * 结束管理
     */
    private void stopConnectionTask() {
        if (mExecutorService != null && !mExecutorService.isShutdown()) {
            LogManager.getInstance().addDisplayLog("关闭视频流检测线程");
            // shutdown() does not interrupt a run in progress, so when called from inside the task
            // that run finishes and no more are scheduled; clearing the field lets
            // startConnectionTask build a fresh executor.
            mExecutorService.shutdown();
            mExecutorService = null;
        }
    }

    /**
     * 真正开始连接
     */
    private synchronized void openConnection() {
        LogUtils.d("openConnection", BaseApplication.getInstance().hasDevice());
        //检查是否有设备
        if (!BaseApplication.getInstance().hasDevice()) {
            // Status is held at CONNECTING, so the polling task retries on its next run. A run
            // that comes after disconnect() leaves it DISCONNECTED.
            String status = String.format(Locale.ENGLISH, "等待设备连接恢复后，连接视频流通道 Status = %d", mConnectionStatus.get());
            LogManager.getInstance().addDisplayLog(status);
            if (mConnectionStatus.get() == DISCONNECTED) return;
            mConnectionStatus.set(CONNECTING);
            closeConnection();
            return;
        }
        //开始连接
        if (mConnectionStatus.compareAndSet(CONNECTING, CONNECTED)) {
            LogManager.getInstance().addDisplayLog("设备连接，开始连接视频流通道");
            //检查跟飞机的连接
            if (BaseApplication.getInstance().isUsbConnection()) {
                //usb连接
                if (mMsgUsbConnection != null)
                    mMsgUsbConnection.openVideoStream();
            } else{
                //连接飞机（tcp or udp）
                if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
                    //tcp
                    if (mStreamTcpConnection != null && mStreamTcpConnection.isDisconnected())
                        mStreamTcpConnection.connect();
                }else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
                    if (mStreamUdpConnection != null){
                        //udp
                        mStreamUdpConnection.connect();
                    }
                }
            }
            // A handle is reused if present; closeConnection releases and clears it, so each
            // reopen after a close gets a new one.
            if (mVideoStreamHandle == null) {
                mVideoStreamHandle = new VideoStreamHandle(onUpdateFrameListener);
                mVideoStreamHandle.create();
            }
            // Polling stops once connected; it restarts only through onCommunicationLost or a new
            // connect() after disconnect().
            stopConnectionTask();
        }
    }
    /**
     * 真正关闭连接
     */
    private void closeConnection() {
        // Picks the channel by the same USB and transportMode test as openConnection; every caller
        // holds the manager's lock.
        if (BaseApplication.getInstance().isUsbConnection()) {
            if (mMsgUsbConnection != null)
                mMsgUsbConnection.closeVideoStream();
        } else{
            //连接飞机（tcp or udp）
            if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
                //tcp
                if (mStreamTcpConnection != null) {
                    if (mStreamTcpConnection.isConnected()) {
                        mStreamTcpConnection.disconnect();
                    }
                }
            }else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
                //udp
                if (mStreamUdpConnection != null) {
                    if(mStreamUdpConnection.isConnected()){
                        mStreamUdpConnection.disconnect();
                    }
                }
            }
        }
        // The handle is released on every close, including the no-device path in openConnection.
        if (mVideoStreamHandle != null) {
            mVideoStreamHandle.release();
            mVideoStreamHandle = null;
        }
    }

    /**
     * Forwarded only while a handle exists; a call made before connecting or after a close has no
     * effect.
     */
    public void setRequestIFrame() {
        if (mVideoStreamHandle != null)
            mVideoStreamHandle.setRequestIFrame();
    }

    public void setWaitIFrame(boolean isWaitIFrame) {
        if (mVideoStreamHandle != null)
            mVideoStreamHandle.setWaitIFrame(isWaitIFrame);
    }

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        // The listener is given to the handle when it is created, so a new one takes effect only
        // after the next close and reopen.
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    //切换tcp心跳数据
    public void changeHeart(){
        // Works on the TCP channel whenever it was built, whatever the current transport mode.
        if(mStreamTcpConnection != null){
            mStreamTcpConnection.changeHeartbeatData();
        }
    }

    //视频流心跳
    private OnHeartbeatListener onHeartbeatListener = new OnHeartbeatListener() {

        @Override
        public void onCommunicationSuccess() {
            //心跳包建立连接成功
            LogManager.getInstance().addDisplayLog("视频流TCP连接成功");
        }

        @Override
        public void onCommunicationLost() {
            //心跳包连接丢失
            LogManager.getInstance().addDisplayLog("视频流TCP丢失,重新连接TCP");
            //重新视频流检测线程
            LogUtils.d("视频-通信丢失，执行检测线程", mConnectionStatus.get(), BaseApplication.getInstance().hasDevice());
            // Acts only from CONNECTED, so a loss reported while connecting or after disconnect()
            // is ignored. The manager's lock keeps it apart from disconnect() and onReceive.
            synchronized (StreamVideoManager.this) {
                // After a loss the channel is closed and polling resumes every 2000 ms until
                // openConnection finds a device and reaches CONNECTED again.
                if (mConnectionStatus.compareAndSet(CONNECTED, CONNECTING)) {
                    LogManager.getInstance().addDisplayLog("视频-通信丢失，重新视频流检测线程");
                    closeConnection();
                    startConnectionTask();
                }
            }
        }

        @Override
        public void onCommunicationRestore() {
            //心跳包恢复通信
            LogManager.getInstance().addDisplayLog("视频流TCP恢复");
        }
    };

    private final Runnable mConnectionTask = new Runnable() {
        @Override
        public void run() {
            // The pool thread is renamed on each run so its log lines can be told apart.
            Thread.currentThread().setName("Stream_ConnectionTask");
            openConnection();
        }
    };

    //视频流回调
    private final OnStreamReceiveListener onStreamReceiveListener = new OnStreamReceiveListener() {
        @Override
        public void onReceive(byte[] buffer, int size) {
            // Data is dropped unless fully connected. Each accepted packet also counts as a
            // heartbeat. The manager's lock keeps closeConnection from releasing and clearing the
            // handle between the check and the write.
            synchronized (StreamVideoManager.this) {
                if (mVideoStreamHandle != null && mConnectionStatus.get() == CONNECTED) {
                    if(mVideoStreamHeartbeat != null){
                        mVideoStreamHeartbeat.heartbeat();
                    }
                    // The buffer and size are passed on unchanged while the lock is held.
                    mVideoStreamHandle.addVideoStream(buffer, size);
                }
            }
        }
    };

}
