package com.valdelix.baselibrary.connect.usb;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.ConnectionType;
import com.valdelix.baselibrary.connect.ExternalDevType;
import com.valdelix.baselibrary.connect.OnStateListener;
import com.valdelix.baselibrary.connect.UsbTransportManager;
import com.valdelix.baselibrary.listeners.OnHandleDataListener;
import com.valdelix.baselibrary.listeners.OnStreamReceiveListener;
import com.valdelix.baselibrary.log.LogManager;

/**
 * The USB accessory link ("vison"), carried by UsbTransportManager (its frames FF 56 53 …, 512-byte
 * receive blocks, 1 s heartbeats). Replies of the UDP sub-channel (cmd 0x06) reach the listener as
 * onHandleData(UDP, USB, payload), those of the TCP sub-channel (cmd 0x05) as onHandleData(TCP, USB,
 * payload); the other USB-only notifications are posted to the notice handler as RECEIVE_DATA_USB
 * (obj = payload, arg1 = USB command). Video (cmd 0x03 / 0x0A) goes to the stream listener.
 * UsbTransportManager builds a Handler, so the link is opened on the notice handler's (main) thread.
 */
public class MsgUsbConnection {

    public static final int WHAT_UDP = 10001;
    public static final int WHAT_TCP = 2702;

    private final OnHandleDataListener onHandleDataListener;
    private final Handler mNoticeHandler;
    private final Handler mCallbackHandler;
    private volatile UsbTransportManager mTransport;
    private OnStreamReceiveListener onStreamReceiveListener;

    public MsgUsbConnection(OnHandleDataListener listener, Handler noticeHandler) {
        this.onHandleDataListener = listener;
        this.mNoticeHandler = noticeHandler;
        Looper looper = noticeHandler != null ? noticeHandler.getLooper() : Looper.getMainLooper();
        mCallbackHandler = new Handler(looper, msg -> {
            byte[] data = (byte[]) msg.obj;
            if (onHandleDataListener == null || data == null) return true;
            if (msg.what == WHAT_UDP)
                onHandleDataListener.onHandleData(ConnectionType.UDP, ExternalDevType.USB, data);
            else if (msg.what == WHAT_TCP)
                onHandleDataListener.onHandleData(ConnectionType.TCP, ExternalDevType.USB, data);
            return true;
        });
    }

    public void connect() {
        if (Looper.myLooper() == mCallbackHandler.getLooper())
            open();
        else
            mCallbackHandler.post(this::open);
    }

    private void open() {
        UsbTransportManager transport = UsbTransportManager.getInstance();
        if (!transport.isConnected() || !transport.hasPermission()) {
            LogManager.getInstance().addDisplayLog("USB 连接失败：无配件或无权限");
            return;
        }
        transport.start();
        if (!transport.isStart()) {
            LogManager.getInstance().addDisplayLog("USB 连接失败：打不开配件");
            return;
        }
        // start() clears the callback handler, so it is set afterwards.
        transport.setCallBackHandler(mCallbackHandler);
        transport.setOnUsbDataListener((data, cmd) -> {
            if (mNoticeHandler != null)
                mNoticeHandler.sendMessage(mNoticeHandler.obtainMessage(BaseApplication.RECEIVE_DATA_USB, cmd, 0, data));
        });
        mTransport = transport;
        LogManager.getInstance().addDisplayLog("USB 连接成功");
    }

    public void disconnect() {
        UsbTransportManager transport = mTransport;
        mTransport = null;
        if (transport != null) {
            transport.stopGetVideoStream();
            transport.setOnUsbDataListener(null);
            transport.stop();
        }
        mCallbackHandler.removeCallbacksAndMessages(null);
    }

    public boolean isConnected() {
        UsbTransportManager transport = mTransport;
        return transport != null && transport.isStart();
    }

    /**
     * Queues data on the USB command (UDP) sub-channel.
     */
    public void sendMessageQueue(byte[] data) {
        UsbTransportManager transport = mTransport;
        if (transport != null && data != null)
            transport.writeUDPCmd(data);
    }

    public void setOnStreamReceiveListener(OnStreamReceiveListener onStreamReceiveListener) {
        this.onStreamReceiveListener = onStreamReceiveListener;
    }

    /**
     * Starts the video heartbeat (cmd 0x03 / 0x0A by PlayInfo.cameraIndex, every second); the video
     * bytes the device answers with go to the stream listener.
     */
    public void openVideoStream() {
        UsbTransportManager transport = mTransport;
        if (transport == null) return;
        transport.changeHeart();
        transport.startGetVideoStream(new OnStateListener() {
            @Override
            public void onConnectSuccess() {
                LogManager.getInstance().addDisplayLog("USB 开始取流");
            }

            @Override
            public void onConnectFail() {
                LogManager.getInstance().addDisplayLog("USB 取流失败");
            }

            @Override
            public void onReceive(byte[] data, int length) {
                OnStreamReceiveListener listener = onStreamReceiveListener;
                if (listener != null)
                    listener.onReceive(data, length);
            }
        });
    }

    public void closeVideoStream() {
        UsbTransportManager transport = mTransport;
        if (transport != null)
            transport.stopGetVideoStream();
    }
}
