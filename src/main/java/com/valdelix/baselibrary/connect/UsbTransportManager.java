/*
 * Carries framed commands between the app and a USB accessory in Android accessory mode, through
 * one lazily created instance. isConnected picks the accessory by manufacturer, and
 * requestPermission and start then act on it. start opens one descriptor whose streams are shared
 * by two threads: a send thread that drains a bounded queue, and a receive thread that cuts the
 * input into fixed 512-byte frames. Every public write method and the timer-driven heartbeats wrap
 * a payload in the same 11-byte header and offer it to that queue. Incoming frames are dispatched
 * by their command field to status fields, listeners or Handlers.
 */
package com.valdelix.baselibrary.connect;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.image.RemoteImageHelper;
import com.valdelix.baselibrary.connect.image.RemoteImageManager;
import com.valdelix.baselibrary.connect.usb.MsgUsbConnection;
import com.valdelix.baselibrary.listeners.OnUsbDataListener;
import com.valdelix.baselibrary.listeners.OnUsbRemotePhotoListener;
import com.valdelix.baselibrary.listeners.OnUsbRemoteVideoListener;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * Frames built on any thread meet in writeBytes and leave only through SendThread, while
 * everything read is handled on ReceiveThread.
 */
public class UsbTransportManager {

    private UsbManager usbManager;
    /**
     * Set by isConnected to the first accessory whose manufacturer matches MANUFACTURER;
     * hasPermission, requestPermission and start all act on this cached value, so isConnected must
     * run before them.
     */
    private UsbAccessory accessory;
    /**
     * Opened by start; both streams below wrap its single FileDescriptor, and stop closes it after
     * them.
     */
    private ParcelFileDescriptor fileDescriptor;
    private FileInputStream inputStream;
    private FileOutputStream outputStream;

    private ReceiveThread receiveThread;
    private SendThread sendThread;

    //发送、接收数据标志位
    private boolean receiveData = true;
    /**
     * These are the loop conditions of the two worker threads. stop clears them so each loop ends
     * at its next check, and start sets them again before creating new threads.
     */
    private boolean sendData = true;

    //配置信息
    private static final String MANUFACTURER = "vison";

    /**
     * Holds fully built frames. Its size is QUEUE_CAPACITY as read when the singleton is
     * constructed; offer never blocks and drops the frame once that many are pending.
     */
    private final ArrayBlockingQueue<byte[]> writeBytes = new ArrayBlockingQueue<>(QUEUE_CAPACITY);
    /**
     * Sequence counter shared by all frame builders; only addIndex changes it, under the instance
     * lock.
     */
    private int writeIndex = 0;
    /**
     * Header layout: bytes 0-2 are the marker 0xFF 0x56 0x53, 3-4 the sequence, 5-6 the payload
     * length, 7 the command, 8 reserved zero, 9 the payload XOR and 10 left zero; the payload
     * starts at offset 11.
     */
    private static final int HEAD_LENGTH = 11;

    //心跳数据
    private static final byte[] HEARTBEAT_DATA = new byte[]{0x00, 0x01, 0x02, 0x03,
            0x04, 0x05, 0x06, 0x07, 0x08, 0x09};

    //取流心跳，按相机序号切换
    private static final byte[] heart28 = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05,
            0x06, 0x07, 0x08, 0x09, 0x28, 0x28};
    /**
     * Matches heart28 except for its last two bytes; changeHeart switches between the two.
     */
    private static final byte[] heart30 = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05,
            0x06, 0x07, 0x08, 0x09, 0x30, 0x30};
    /**
     * Static, so the choice made by changeHeart applies to every tick of writeVideoHeartbeat.
     */
    private static byte[] mHeartbeatData = heart28;

    //取流心跳指令ID
    private static byte heartId28 = 0x03;
    /**
     * These ids equal the receive cases 3 and 10 that onReceiveData forwards to onStateListener.
     */
    private static byte heartId30 = 0x0A;
    /**
     * Paired with mHeartbeatData; changeHeart always sets both together.
     */
    private static byte mHeartbeatId = heartId28;

    /**
     * Runs every second from start until stop on its own Timer thread, so heartbeat frames are
     * built off the caller's thread.
     */
    private Timer heartbeatTimer;//心跳包定时器
    /**
     * Created and cancelled only by startGetVideoStream and stopGetVideoStream; stop leaves it
     * running.
     */
    private Timer getVideoStreamTimer;//取流定时器

    //对外监听
    private OnStateListener onStateListener;
    /**
     * True only after start opened the accessory and launched the threads.
     */
    private boolean start;
    private OnUsbDataListener mOnUsbDataListener;
    /**
     * Receives TCP and UDP payloads as Messages; stop sets it to null, so it has to be set again
     * after each start.
     */
    private Handler callBackHandler;
    /**
     * -1 means no reply has arrived since the last stop; replies with command 7 and 9 fill these
     * two fields.
     */
    private int relayConnectStatus = -1;
    private int fixedFrequencyStatus = -1;

    /**
     * Read when writeBytes is created during construction; changing it after getInstance has run
     * does not resize the existing queue.
     */
    public static int QUEUE_CAPACITY = 2048;
    /**
     * Called on ReceiveThread: the photo listener for commands 11 and 12, the video listener for
     * 14 and 15.
     */
    private OnUsbRemotePhotoListener onUsbRemotePhotoListener;
    private OnUsbRemoteVideoListener onUsbRemoteVideoListener;

    /**
     * Only getInstance creates the object. BaseApplication.getInstance must already return the
     * application, since the UsbManager is fetched from it here.
     */
    private UsbTransportManager() {
        usbManager = (UsbManager) BaseApplication.getInstance().getSystemService(Context.USB_SERVICE);
    }

    /**
     * Rescans the system accessory list on each call. A null or empty list returns false without
     * touching accessory; when nothing matches, the old accessory value is kept.
     */
    public boolean isConnected() {

        UsbAccessory[] accessoryList = usbManager.getAccessoryList();

        if (accessoryList == null || accessoryList.length == 0) {
            return false;
        }

        for (UsbAccessory usbAccessory : accessoryList) {
            String manufacturer = usbAccessory.getManufacturer();
            // MANUFACTURER is the receiver of equals, so a null manufacturer simply fails the
            // match.
            if (MANUFACTURER.equals(manufacturer)) {
                accessory = usbAccessory;
                return true;
            }
        }
        return false;
    }

    /**
     * Checks the accessory cached by the last successful isConnected.
     */
    public boolean hasPermission() {
        return usbManager.hasPermission(accessory);
    }

    /**
     * Returns at once; the user's answer arrives later through permissionIntent.
     */
    public void requestPermission() {
        Intent intent = new Intent("com.valdelix.usb.permission");
        PendingIntent permissionIntent;
        // On API levels above R, PendingIntent needs an explicit mutability flag, so
        // FLAG_IMMUTABLE is used there. The permission result arrives as a broadcast with the
        // action "com.valdelix.usb.permission".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.R) {
            permissionIntent = PendingIntent
                    .getBroadcast(BaseApplication.getInstance(), 200,
                            intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            // FLAG_ONE_SHOT lets this PendingIntent be sent only once.
            permissionIntent = PendingIntent
                    .getBroadcast(BaseApplication.getInstance(), 200,
                            intent, PendingIntent.FLAG_ONE_SHOT);
        }
        usbManager.requestPermission(accessory, permissionIntent);
    }

    /**
     * Calling stop first tears down any earlier session, so start can be repeated. That call also
     * clears callBackHandler and both status fields. If openAccessory returns null, nothing is
     * launched and isStart stays false.
     */
    public void start() {
        stop();

        LogUtils.i("--------USB Start");

        // Set before the threads start, because each loop tests its flag on entry and stop has
        // just cleared it.
        sendData = true;
        receiveData = true;

        fileDescriptor = usbManager.openAccessory(accessory);
        if (fileDescriptor != null) {
            // Both streams wrap the same descriptor, so reads and writes go over one accessory
            // connection.
            FileDescriptor fd = fileDescriptor.getFileDescriptor();
            inputStream = new FileInputStream(fd);
            outputStream = new FileOutputStream(fd);

            receiveThread = new ReceiveThread();
            sendThread = new SendThread();

            // Threads start only after both streams exist, because each loop exits at once if its
            // stream field is null.
            receiveThread.start();
            sendThread.start();

            start = true;
            //心跳包
            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
            }
            // Delay 0 and period 1000 ms: the first pair is queued immediately, then a general
            // heartbeat and a TCP heartbeat each second, two frames per tick.
            heartbeatTimer = new Timer();
            heartbeatTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    writeHeartbeat();
                    writeTcpHeartbeat();
                }
            }, 0, 1000);

        } else {
            LogUtils.i("parcelFileDescriptor == null");
        }

    }

    /**
     * Each resource is null-checked, so stop with nothing open only resets the fields. Pending
     * frames in writeBytes are discarded, while the listeners and getVideoStreamTimer are left as
     * they are.
     */
    public void stop() {

        LogUtils.i("--------USB Stop");

        start = false;
        sendData = false;
        receiveData = false;
        writeBytes.clear();
        callBackHandler = null;
        relayConnectStatus = -1;
        fixedFrequencyStatus = -1;

        try {

            // Streams are closed and nulled before the threads are interrupted; both worker loops
            // also end once their stream field reads null.
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }

            if (outputStream != null) {
                outputStream.close();
                outputStream = null;
            }

            if (receiveThread != null) {
                receiveThread.interrupt();
                receiveThread = null;
            }

            if (sendThread != null) {
                sendThread.interrupt();
                sendThread = null;
            }

            if (heartbeatTimer != null) {
                heartbeatTimer.cancel();
                heartbeatTimer = null;
            }

            // The ParcelFileDescriptor is closed last, after both streams built on its descriptor.
            if (fileDescriptor != null) {
                LogUtils.i("--fileDescriptor.close--");
                fileDescriptor.close();
                fileDescriptor = null;
            }

        } catch (Exception e) {
            LogUtils.e("stop Exception=" + e.getMessage());
        }

    }

    /**
     * Only queues the frame; SendThread writes it. Frames queued while no session is open are
     * cleared by the stop inside the next start. Example: a 4-byte payload makes a 15-byte frame,
     * the 11-byte header and then the payload. Replies with command 6 go to callBackHandler as
     * WHAT_UDP.
     */
    public void writeUDPCmd(byte[] data) {
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        //帧头
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        //添加包序号
        this.addIndex(bytes);
        //添加数据长度
        this.addDataLength(bytes, data);
        //添加命令
        byte cmd = 0x06;
        bytes[7] = cmd;
        bytes[8] = 0;//保留
        //校验码
        this.addCheck(bytes, data);
        //数据
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        //添加发送数据
        writeBytes.offer(bytes);
    }

    //发送TCP数据
    public void writeTCPCmd(byte[] data) {
        // Same layout as writeUDPCmd with command 0x05; replies with command 5 go to
        // callBackHandler as WHAT_TCP.
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];

        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);

        this.addIndex(bytes);
        this.addDataLength(bytes, data);

        byte cmd = 0x05;
        bytes[7] = cmd;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);

        writeBytes.offer(bytes);
    }

    /**
     * Queued each second by heartbeatTimer as command 0x01; its fixed 10-byte payload makes a
     * 21-byte frame.
     */
    private void writeHeartbeat() {

        byte[] heartbeatData = HEARTBEAT_DATA;
        int realLength = heartbeatData.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];

        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);

        this.addIndex(bytes);
        this.addDataLength(bytes, heartbeatData);

        byte cmd = 0x01;
        bytes[7] = cmd;
        bytes[8] = 0x00;
        this.addCheck(bytes, heartbeatData);
        System.arraycopy(heartbeatData, 0, bytes, HEAD_LENGTH, realLength);

        writeBytes.offer(bytes);
    }

    /**
     * getVideoStreamTimer calls this each second. It reads the static mHeartbeatData and
     * mHeartbeatId on every tick, so changeHeart takes effect from the next second without a timer
     * restart.
     */
    private void writeVideoHeartbeat() {

        byte[] heartbeatData = mHeartbeatData;
        int realLength = heartbeatData.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];

        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);

        this.addIndex(bytes);
        this.addDataLength(bytes, heartbeatData);

        byte cmd = mHeartbeatId;
        bytes[7] = cmd;
        bytes[8] = 0x00;
        this.addCheck(bytes, heartbeatData);
        System.arraycopy(heartbeatData, 0, bytes, HEAD_LENGTH, realLength);

        writeBytes.offer(bytes);
    }

    //发送TCP心跳数据
    private void writeTcpHeartbeat() {

        // Built anew on each call; the 12-byte payload makes a 23-byte frame sent with the TCP
        // command id 0x05.
        byte[] heartbeatData = new byte[]{0x00, 0x01, 0x02, 0x03,
                0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x25, 0x25};
        int realLength = heartbeatData.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];

        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);

        this.addIndex(bytes);
        this.addDataLength(bytes, heartbeatData);

        byte cmd = 0x05;
        bytes[7] = cmd;
        bytes[8] = 0;
        this.addCheck(bytes, heartbeatData);

        System.arraycopy(heartbeatData, 0, bytes, HEAD_LENGTH, realLength);

        writeBytes.offer(bytes);
    }


    //请求中继连接下位机的状态
    public void requestRelayConnectStatus() {
        // The reply with command 7 updates relayConnectStatus later; getRelayConnectStatus returns
        // -1 until then.
        byte[] data = new byte[]{0x00};
        byte[] bytes = new byte[HEAD_LENGTH + 1];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x07;
        bytes[8] = 0;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, 1);
        writeBytes.offer(bytes);
    }


    /**
     * The payload comes from RemoteImageHelper.remote; replies with command 4 are passed to
     * RemoteImageManager.readUsbRemoteImage.
     */
    public void photograph(boolean isPhotograph) {
        byte[] data = RemoteImageHelper.remote(isPhotograph);
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x04;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        writeBytes.offer(bytes);
    }

    /**
     * Only the low 8 bits of frequency are sent: 300 becomes 44, since 300 - 256 = 44. A reply
     * with command 9 sets fixedFrequencyStatus.
     */
    public void writeFixedFrequency(int frequency) {
        byte[] data = new byte[]{(byte) frequency};
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x09;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        writeBytes.offer(bytes);
    }

    //请求远程回传图片的列表信息
    public void readRemotePictures() {
        // Command 0x0B; the reply with command 11 goes to onUsbRemotePhotoListener.
        byte[] data = new byte[]{0x00};
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x0B;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        writeBytes.offer(bytes);
    }

    //读取远程回传视频列表信息
    public void readRemoteVideo() {
        // Command 0x0E; the reply with command 14 goes to onUsbRemoteVideoListener.
        byte[] data = new byte[]{0x00};
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);

        this.addIndex(bytes);
        this.addDataLength(bytes, data);

        bytes[7] = 0x0E;
        bytes[8] = 0x00;

        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);

        writeBytes.offer(bytes);
    }

    //下载远程视频 cmd=0x000F
    public void downloadRemoteVideo(byte[] fileName) {

        // Builds the header, then grows it with Arrays.copyOf, which zero-fills the new tail
        // before the name is copied in. The check is added last but covers only fileName, so the
        // frame has the same layout as the other builders. An 8-byte name gives a 19-byte frame.
        byte[] bytes = new byte[HEAD_LENGTH];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, fileName);
        bytes[7] = 0x0F;
        bytes[8] = 0x00;
        bytes = Arrays.copyOf(bytes, HEAD_LENGTH + fileName.length);
        System.arraycopy(fileName, 0, bytes, HEAD_LENGTH, fileName.length);
        this.addCheck(bytes, fileName);

        writeBytes.offer(bytes);
    }

    //下载远程图片 cmd=0x000C
    public void downloadRemotePictures(byte[] fileName) {
        // Byte 8 is not written here; it stays zero because new arrays are zero-filled and
        // Arrays.copyOf keeps it. The reply with command 12 goes to the photo listener.
        byte[] bytes = new byte[HEAD_LENGTH];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, fileName);
        bytes[7] = 0x0C;
        bytes = Arrays.copyOf(bytes, HEAD_LENGTH + fileName.length);
        System.arraycopy(fileName, 0, bytes, HEAD_LENGTH, fileName.length);
        this.addCheck(bytes, fileName);

        writeBytes.offer(bytes);
    }

    //删除远程回放指定的文件
    public void deleteRemoteMedia(byte[] name) {
        // Command 0x10; onReceiveData has no case 16, so a reply with that command is ignored.
        byte[] bytes = new byte[HEAD_LENGTH];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, name);
        bytes[7] = 0x10;
        bytes[8] = 0x00;
        bytes = Arrays.copyOf(bytes, HEAD_LENGTH + name.length);
        System.arraycopy(name, 0, bytes, HEAD_LENGTH, name.length);
        this.addCheck(bytes, name);

        writeBytes.offer(bytes);
    }

    //打断文件请求命令
    public void interruptDownload() {
        // Command 0x0D; onReceiveData has no case 13 either.
        byte[] data = new byte[]{0x00};
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x0D;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        writeBytes.offer(bytes);
    }


    /**
     * Command 0x11; the reply is posted to mHandler and reaches mOnUsbDataListener with what set
     * to 17.
     */
    public void readRemoteControlStatus() {
        byte[] data = new byte[]{0x00};
        int realLength = data.length;
        byte[] bytes = new byte[HEAD_LENGTH + realLength];
        bytes[0] = (byte) (0xFF);
        bytes[1] = (byte) (0x56);
        bytes[2] = (byte) (0x53);
        this.addIndex(bytes);
        this.addDataLength(bytes, data);
        bytes[7] = 0x11;
        bytes[8] = 0x00;
        this.addCheck(bytes, data);
        System.arraycopy(data, 0, bytes, HEAD_LENGTH, realLength);
        writeBytes.offer(bytes);
    }

    /**
     * synchronized because the heartbeat timers and callers on other threads build frames at the
     * same time; without it two frames could get the same sequence. Counts 1 to 65535, then 65535
     * + 1 = 65536 exceeds 0xffff, so the next frame gets 0.
     */
    private synchronized void addIndex(byte[] bytes) {
        writeIndex++;
        if (writeIndex > 0xffff) {
            writeIndex = 0;
        }
        byte[] indexBs = ObjectUtils.intTo2Bytes(writeIndex);
        bytes[3] = indexBs[0];
        bytes[4] = indexBs[1];
    }

    /**
     * Stores the payload length, not the frame length.
     */
    private void addDataLength(byte[] bytes, byte[] data) {
        byte[] lengthBs = ObjectUtils.intTo2Bytes(data.length);
        bytes[5] = lengthBs[0];
        bytes[6] = lengthBs[1];
    }

    /**
     * XOR of the payload bytes only; the header is not covered. Example: payload {0x01, 0x02,
     * 0x04} gives 0x07, and a single {0x00} payload gives 0.
     */
    private void addCheck(byte[] bytes, byte[] data) {
        byte check = 0;
        for (byte datum : data) {
            check ^= datum;
        }
        bytes[9] = check;
    }

    /**
     * Replaces any earlier listener and timer, then calls onConnectSuccess on the calling thread
     * at once, before any reply has arrived. Stream data from commands 3 and 10 then reaches this
     * listener on ReceiveThread.
     */
    public void startGetVideoStream(OnStateListener onStateListener) {
        this.onStateListener = onStateListener;
        if (getVideoStreamTimer != null) {
            getVideoStreamTimer.cancel();
        }
        getVideoStreamTimer = new Timer();
        getVideoStreamTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                writeVideoHeartbeat();
            }
        }, 0, 1000);
        if (this.onStateListener != null) {
            this.onStateListener.onConnectSuccess();
        }
    }

    /**
     * Once the listener is null, frames with commands 3 and 10 are dropped.
     */
    public void stopGetVideoStream() {
        this.onStateListener = null;
        if (getVideoStreamTimer != null) {
            getVideoStreamTimer.cancel();
            getVideoStreamTimer = null;
        }
    }

    /**
     * Runs on ReceiveThread with one 512-byte frame whose marker is already checked. The command
     * is decoded from bytes 7 and 8 together, so the reserved byte is part of it.
     */
    private void onReceiveData(byte[] data) {

        byte[] indexBs = new byte[]{data[3], data[4]};
        int index = ObjectUtils.bytesToInt(indexBs);

        byte[] lengthBs = new byte[]{data[5], data[6]};
        int length = ObjectUtils.bytesToInt(lengthBs);

        byte[] cmdBs = new byte[]{data[7], data[8]};
        int cmd = ObjectUtils.bytesToInt(cmdBs);

        // Rejects lengths past the frame. A 512-byte frame can hold at most 501 payload bytes, so
        // a frame claiming 600 is logged and dropped before the copy.
        if (length < 0 || length > data.length - HEAD_LENGTH) {
            LogUtils.e("invalid frame length=" + length);
            return;
        }

        // Example: a length of 20 copies bytes 11 to 30, and the rest of the 512-byte frame is
        // ignored.
        byte[] realData = new byte[length];
        System.arraycopy(data, HEAD_LENGTH, realData, 0, length);

        switch (cmd) {
            // Listeners in cases 3, 10 and 11 to 15 run directly on ReceiveThread; cases 5, 6 and
            // 17 go through a Handler instead.
            case 3://0x0003
                if (onStateListener != null) {
                    onStateListener.onReceive(realData, length);
                }
                break;

            case 4://0x0004
                RemoteImageManager.getInstance().readUsbRemoteImage(realData);
                break;

            case 6://0x0006
                // callBackHandler is null from stop until the next setCallBackHandler, and frames
                // arriving in that time are dropped.
                if (callBackHandler != null) {
                    Message message = Message.obtain();
                    message.obj = realData;
                    message.what = MsgUsbConnection.WHAT_UDP;
                    callBackHandler.sendMessage(message);
                }
                break;

            case 5://0x0005
                if (callBackHandler != null) {
                    Message message = Message.obtain();
                    message.obj = realData;
                    message.what = MsgUsbConnection.WHAT_TCP;
                    callBackHandler.sendMessage(message);
                }
                break;

            case 7://0x0007
                if (length > 0) {
                    // The signed byte is widened, so raw values 0x80 to 0xFF are stored as
                    // negative numbers.
                    relayConnectStatus = realData[0];
                }
                break;

            case 10://0x000A
                if (onStateListener != null) {
                    onStateListener.onReceive(realData, length);
                }
                break;

            case 9://0x0009
                if (length > 0) {
                    fixedFrequencyStatus = realData[0];
                }
                break;

            // The listener gets cmd as well, so it can tell a list reply (11) from a download
            // reply (12).
            case 11://0x000B
            case 12://0x000C
                if (onUsbRemotePhotoListener != null) {
                    onUsbRemotePhotoListener.onResult(realData, cmd);
                }
                break;

            case 14://0x000E
            case 15://0x000F
                if (onUsbRemoteVideoListener != null) {
                    onUsbRemoteVideoListener.onResult(realData, cmd);
                }
                break;

            case 17://0x0011
                // Posted to mHandler, so mOnUsbDataListener runs on the Looper thread bound when
                // the singleton was built. Commands with no case are ignored.
                Message message = new Message();
                message.obj = realData;
                message.what = cmd;
                mHandler.sendMessage(message);
                break;

        }

    }

    /**
     * The only writer to outputStream, so frames never interleave. Each frame goes out in one
     * write and a flush, and the thread sleeps 10 ms while the queue is empty. An exception is
     * printed and the loop goes on until its flag or stream check fails.
     */
    class SendThread extends Thread {
        @Override
        public void run() {
            super.run();
            //循环发送
            while (sendData && outputStream != null) {
                try {
                    if (writeBytes.size() > 0) {
                        byte[] frame = writeBytes.poll();
                        outputStream.write(frame);
                        outputStream.flush();
                    } else {
                        sleep(10);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Frames still queued when the thread ends are discarded.
            writeBytes.clear();
        }
    }

    //接收数据线程
    class ReceiveThread extends Thread {
        /**
         * Every frame is taken as exactly 512 bytes, whatever its length field says.
         */
        private static final int READ_FRAME_SIZE = 512;

        @Override
        public void run() {

            // Room for 80 frames (40960 bytes), so one read can bring in several frames.
            ByteBuffer byteBuffer = ByteBuffer.allocate(READ_FRAME_SIZE * 80);
            byteBuffer.clear();

            try {

                while (receiveData && inputStream != null) {

                    // Appends after any partial frame that an earlier pass moved to the head of
                    // the buffer.
                    int readLength = inputStream.getChannel().read(byteBuffer);

                    // -1 is the end of the stream (the accessory is gone), which ends the thread. A
                    // read of zero leaves the buffer in write mode and simply reads again.
                    if (readLength < 0) {
                        break;
                    }
                    if (readLength == 0) {
                        continue;
                    }

                    // Switches to reading: position 0, limit at the end of the bytes held.
                    byteBuffer.flip();

                    // Takes one full frame per pass; continue in a do-while jumps to the
                    // while(true) test and loops again. Trace with 700 bytes held: the first pass
                    // takes 512 and 188 remain, so it continues; the second finds 188 < 512, moves
                    // them to the head and breaks, and the next read appends at 188.
                    do {
                        boolean read = false;

                        if (byteBuffer.remaining() >= READ_FRAME_SIZE) {
                            read = true;
                            byte[] bytes = new byte[READ_FRAME_SIZE];
                            byteBuffer.get(bytes);
                            // A 512-byte block without the marker is dropped whole with no search
                            // inside it, so the stream has to stay aligned to 512-byte frames.
                            if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0x56 && bytes[2] == (byte) 0x53) {
                                onReceiveData(bytes);
                            } else {
                                //丢弃异常数据
                                LogUtils.print("丢弃异常数据", ObjectUtils.bytesToHexString(bytes));
                            }
                            //还有剩余数据则继续解析下一帧
                            if (byteBuffer.position() != byteBuffer.limit()) {
                                continue;
                            }
                            // Drained exactly at a frame boundary: the buffer goes back to empty
                            // write mode, and the check below sees read true and just breaks.
                            byteBuffer.clear();
                        }

                        //不足一帧的数据移到缓冲区头部，等待后续数据
                        if (!read && byteBuffer.remaining() > 0) {
                            // Copies the partial tail out, clears, and puts it back at position 0,
                            // leaving the buffer in write mode for the next read.
                            byte[] bytes = new byte[byteBuffer.remaining()];
                            byteBuffer.get(bytes);
                            byteBuffer.clear();
                            byteBuffer.put(bytes);
                        }
                        break;
                    } while (true);

                }

            } catch (Exception e) {
                // Any read error ends the thread; only the next start launches a new one.
                e.printStackTrace();
                LogUtils.e(e);
            }
        }
    }

    /**
     * Handler(Callback) binds to the Looper of the thread that constructs the singleton, so the
     * first getInstance call must come from a thread with a Looper, such as the main thread.
     * Returning false lets Handler's own handleMessage run too, which does nothing here.
     */
    private final Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            byte[] data = (byte[]) msg.obj;
            int what = msg.what;
            if (mOnUsbDataListener != null) {
                mOnUsbDataListener.onReceive(data, what);
            }
            return false;
        }
    });

    public boolean isStart() {
        return start;
    }

    /**
     * Call this after start, because the stop inside start resets it to null.
     */
    public void setCallBackHandler(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    /**
     * -1 until a command 7 reply arrives after the latest start.
     */
    public int getRelayConnectStatus() {
        return relayConnectStatus;
    }


    public int getFixedFrequencyStatus() {
        return fixedFrequencyStatus;
    }

    public void setOnUsbDataListener(OnUsbDataListener onUsbDataListener) {
        this.mOnUsbDataListener = onUsbDataListener;
    }

    /**
     * Reads the static PlayInfo.cameraIndex: 0 selects heart28 with id 0x03, any other value
     * heart30 with id 0x0A. Only the stream heartbeat changes; the general heartbeat stays as it
     * is.
     */
    public void changeHeart() {
        if (PlayInfo.cameraIndex == 0) {
            mHeartbeatData = heart28;
            mHeartbeatId = heartId28;
        } else {
            mHeartbeatData = heart30;
            mHeartbeatId = heartId30;
        }
    }

    private static UsbTransportManager INSTANCE = null;

    public void setOnUsbRemotePhotoListener(OnUsbRemotePhotoListener onUsbRemotePhotoListener) {
        this.onUsbRemotePhotoListener = onUsbRemotePhotoListener;
    }

    public void setOnUsbRemoteVideoListener(OnUsbRemoteVideoListener onUsbRemoteVideoListener) {
        this.onUsbRemoteVideoListener = onUsbRemoteVideoListener;
    }

    /**
     * The first call creates the instance and with it binds mHandler's Looper; later calls return
     * the same object.
     */
    public static UsbTransportManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new UsbTransportManager();
        }
        return INSTANCE;
    }
}
