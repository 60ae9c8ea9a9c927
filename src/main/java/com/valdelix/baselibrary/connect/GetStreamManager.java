/*
 * Pulls a video stream from the device over USB, TCP or UDP and feeds the raw bytes into the
 * native VNDK stream buffer. A worker thread takes whole frames back out and routes them to a
 * hardware or software decoder, or straight to the frame listener. start picks the transport, and
 * the client calls back onConnectSuccess, which creates the native stream, decoders and worker
 * once, then onReceive for each chunk. A Handler-posted runnable retries after failures, while the
 * device is disconnected, and when TCP data stops for 15 seconds. stop tears it all down and
 * clears the flag so the next connect rebuilds it.
 */
package com.valdelix.baselibrary.connect;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.connect.decode.StreamInfoManager;
import com.valdelix.baselibrary.connect.decode.cache.FrameCacheManager;
import com.valdelix.baselibrary.connect.decode.hard.DecodeHardManager;
import com.valdelix.baselibrary.connect.decode.soft.DecodeSoftManager;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.H264FileStreamUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.sdk.VNDK;

import java.util.Arrays;

public class GetStreamManager implements OnStateListener {

    private static final int PORT = 8888;
    private static GetStreamManager mInstance = null;
    private String host;
    private int localIpAddress;

    /**
     * Bound to the looper of whichever thread first builds the singleton; all reconnect scheduling
     * goes through it, including calls made from the client threads in onReceive and
     * onConnectFail.
     */
    private final Handler handler = new Handler(Looper.myLooper());
    /**
     * Set on the first successful connect and cleared only by stop, so reconnects reuse the native
     * stream, decoders and worker instead of creating them again.
     */
    private boolean initialize = false;
    private StreamTCPClient streamTCPClient;
    private StreamUDPClient streamUDPClient;
    /**
     * Volatile because createFile and closeFile run on the caller's thread while the worker thread
     * reads it.
     */
    private volatile H264FileStreamUtils mFileStreamUtils;

    private GetOneFrameThread getOneFrameThread;

    private GetStreamManager() {

    }

    public static GetStreamManager getInstance() {
        if (mInstance == null) {
            mInstance = new GetStreamManager();
        }
        return mInstance;
    }


    /**
     * While the device is connected it resends the time and reopens the current transport, closing
     * any old client first so its threads and callbacks stop; otherwise it re-posts itself every 5
     * seconds until the device appears. USB takes priority over the TransportMode setting.
     */
    private final Runnable reconnectRunnable = new Runnable() {
        @Override
        public void run() {
            if(BaseApplication.isDeviceConnected()){
                BaseApplication.getInstance().udpSendTime();
                if(UsbTransportManager.getInstance().isStart()){
                    UsbTransportManager.getInstance().startGetVideoStream(GetStreamManager.this);
                }else{
                    if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
                        if (streamTCPClient != null)
                            streamTCPClient.close();
                        streamTCPClient = new StreamTCPClient(host, PORT, GetStreamManager.this);
                        streamTCPClient.connect();
                    }else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
                        if (streamUDPClient != null)
                            streamUDPClient.close();
                        streamUDPClient = new StreamUDPClient(localIpAddress, PORT, GetStreamManager.this);
                        streamUDPClient.start();
                    }
                }
            }else{
                // Removing before posting keeps at most one pending copy of the runnable; the same
                // pattern is used wherever it is scheduled.
                handler.removeCallbacks(this);
                handler.postDelayed(this,5000);
            }

        }
    };


    /**
     * Same transport choice as the reconnect runnable but without closing earlier clients, so it
     * expects a prior stop or a fresh instance. host must be set before a TCP start and
     * localIpAddress before a UDP start.
     */
    public void start() {
        LogUtils.i("-------start------");
        if (BaseApplication.isDeviceConnected()) {
            if(UsbTransportManager.getInstance().isStart()){
                UsbTransportManager.getInstance().startGetVideoStream(this);
            }else{
                if(PlayInfo.transportMode == PlayInfo.TransportMode.TCP){
                    streamTCPClient = new StreamTCPClient(host, PORT, this);
                    streamTCPClient.connect();
                }else if(PlayInfo.transportMode == PlayInfo.TransportMode.UDP){
                    streamUDPClient = new StreamUDPClient(localIpAddress, PORT, this);
                    streamUDPClient.start();
                }
            }
        } else {
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 5000);
        }
    }


    /**
     * Once set, the worker appends every H264 or H265 frame to this file before decoding it, until
     * closeFile.
     */
    public void createFile() {
        mFileStreamUtils = new H264FileStreamUtils();
        mFileStreamUtils.createFile();
    }

    public void closeFile() {
        if (mFileStreamUtils != null) {
            mFileStreamUtils.close();
            mFileStreamUtils = null;
        }
    }

    public void stop() {
        LogUtils.i("-------stop------");
        // Cleared first so the next onConnectSuccess rebuilds the native stream and decoders
        // released below.
        initialize = false;
        // A pending retry is cancelled so it cannot reopen a client after teardown.
        handler.removeCallbacks(reconnectRunnable);
        UsbTransportManager.getInstance().stopGetVideoStream();
        if (getOneFrameThread != null) {
            getOneFrameThread.interrupt();
            // The thread ends at its next interrupt check; it is waited for so the native stream
            // and the decoders below are not released under a frame fetch or decode.
            try {
                getOneFrameThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            getOneFrameThread = null;
        }

        if (streamTCPClient != null) {
            streamTCPClient.close();
            streamTCPClient = null;
        }

        if (streamUDPClient != null) {
            streamUDPClient.close();
            streamUDPClient = null;
        }
        VNDK.releaseVideoStream();

        DecodeHardManager.getInstance().release();
        DecodeSoftManager.getInstance().release();
        FrameCacheManager.getInstance().release();
    }


    public void setHost(String host) {
        this.host = host;
    }

    public void setLocalIpAddress(int localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    private OnUpdateFrameListener onUpdateFrameListener;

    public void setOnUpdateFrameListener(OnUpdateFrameListener onUpdateFrameListener) {
        this.onUpdateFrameListener = onUpdateFrameListener;
    }

    @Override
    public void onConnectSuccess() {
        LogUtils.i("初始化/连接 成功",PlayInfo.streamType,initialize);
        // Runs on the client's thread: the TCP connect thread, or the caller of the UDP
        // constructor. The native stream is created before the decoders and before the worker
        // starts pulling frames from it.
        if (!initialize) {
            initialize = true;
            VNDK.createVideoStream(PlayInfo.streamType.getType());
            initDecode();
            if (getOneFrameThread == null) {
                getOneFrameThread = new GetOneFrameThread();
                getOneFrameThread.start();
            }

        }
    }

    @Override
    public void onConnectFail() {
        LogUtils.i("初始化/连接 失败");
        handler.removeCallbacks(reconnectRunnable);
        // Failures retry after 3 seconds, sooner than the 5-second poll used while the device is
        // disconnected.
        handler.postDelayed(reconnectRunnable, 3000);
    }

    @Override
    public void onReceive(final byte[] data, final int length) {
        // The chunk size is recorded, then the bytes go to the native buffer, through the 872
        // entry point when PlayInfo.is872() holds.
        StreamInfoManager.getInstance().setFrameSize(length);
        if(PlayInfo.is872()){
            VNDK.add872Stream(data,length);
        }else{
            VNDK.addVideoStream(data, length);
        }
        // While TCP data keeps arriving, push the reconnect back
        if (streamTCPClient != null && PlayInfo.transportMode == PlayInfo.TransportMode.TCP) {
            // Each chunk pushes the deadline back, so 15 seconds without TCP data fires the
            // runnable, which replaces the client; UDP and USB get no such watchdog.
            handler.removeCallbacks(reconnectRunnable);
            handler.postDelayed(reconnectRunnable, 15000);
        }

    }

    /**
     * decodeType is a global setting that this method may downgrade to SOFT: hardware decoding is
     * kept only when supported and the stream is neither JPEG nor H265. For example, H264 on a
     * device without hardware support becomes SOFT. decodeFrame later reads the same field, so
     * decoding goes to the manager set up here.
     */
    private void initDecode() {
        if (!DecodeHardManager.getInstance().isSupportHardDecode()
                || PlayInfo.streamType == PlayInfo.StreamType.JPEG
                || PlayInfo.streamType == PlayInfo.StreamType.H265) {
            PlayInfo.decodeType = PlayInfo.DecodeType.SOFT;
        }

        if(PlayInfo.decodeType == PlayInfo.DecodeType.HARD){
            initDecodeHard();
        }else{
            initDecodeSoft();
        }

        BaseApplication.getInstance().setCacheFrameInfo();

        // The frame cache gets the listener too, but only when caching is enabled after
        // setCacheFrameInfo has run.
        if(FrameCacheManager.getInstance().isCacheFrameEnable()){
            FrameCacheManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
        }
    }

    private void initDecodeSoft(){
        LogUtils.d("初始化软解码");
        DecodeSoftManager.getInstance().initDecode();
        DecodeSoftManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }

    private void initDecodeHard(){
        LogUtils.d("初始化硬解码");
        DecodeHardManager.getInstance().initDecode();
        DecodeHardManager.getInstance().setOnUpdateFrameListener(onUpdateFrameListener);
    }


    private void decodeFrame(byte[] data){
        if(PlayInfo.decodeType == PlayInfo.DecodeType.HARD){
            DecodeHardManager.getInstance().decodeFrame(data);
        }else{
            DecodeSoftManager.getInstance().decodeFrame(data);
        }
    }


    /**
     * Receives each displayable frame; width and height are -1 when the bytes are passed on
     * undecoded for types other than H264, H265 and YUV.
     */
    public interface OnUpdateFrameListener {
        void onUpdateFrame(int width, int height, byte[] rgb);
    }


    private class GetOneFrameThread extends Thread {

        @Override
        public void run() {
            super.run();
            // Polls the native stream without sleeping; a null result is skipped and fetched
            // again. JPEG, H265 and YUV call getVideoOneFrame(false), every other type calls it
            // with true.
            while (!this.isInterrupted()) {
                byte[] data = null;
                if (PlayInfo.streamType == PlayInfo.StreamType.JPEG) {
                    data = VNDK.getVideoOneFrame(false);
                } else if (PlayInfo.streamType == PlayInfo.StreamType.H265
                        || PlayInfo.streamType == PlayInfo.StreamType.YUV) {
                    data = VNDK.getVideoOneFrame(false);
                } else {
                    data = VNDK.getVideoOneFrame(true);
                }
                if (data != null) {
                    // A 5-byte result means an I-frame has to be requested
                    if (data.length == 5) {
                        LogUtils.print("发送请求I帧");
                        BaseApplication.getInstance().writeUDPCmd(new byte[]{0x27});
                        // The marker result is not decoded; the loop goes straight to the next
                        // fetch.
                        continue;
                    }
                    if (PlayInfo.streamType == PlayInfo.StreamType.YUV) {
                        // YUV frames are handled only with a listener set and exactly 120x120 luma
                        // bytes; any other length is dropped.
                        if (onUpdateFrameListener != null) {
                            // Pad a 120x120 Y plane with neutral U/V planes
                            if (data.length == 120 * 120) {
                                // 120*120 = 14400 Y bytes plus two 3600-byte quarter planes gives
                                // 21600 bytes, stored as the Y plane, then U, then V.
                                byte[] newData = new byte[120 * 120 * 3 / 2];
                                byte[] yChannel = data;
                                byte[] uChannel = new byte[120 * 120 * 1 / 4];
                                byte[] vChannel = new byte[120 * 120 * 1 / 4];
                                Arrays.fill(uChannel, (byte) 0x80);
                                Arrays.fill(vChannel, (byte) 0x80);
                                System.arraycopy(yChannel, 0, newData, 0, data.length);
                                System.arraycopy(uChannel, 0, newData, data.length, uChannel.length);
                                System.arraycopy(vChannel, 0, newData, data.length + uChannel.length, vChannel.length);
                                StreamInfoManager.getInstance().setFrameHeight(120);
                                StreamInfoManager.getInstance().setFrameWidth(120);
                                StreamInfoManager.getInstance().setFps();
                                onUpdateFrameListener.onUpdateFrame(120, 120, newData);
                            }
                        }
                    } else {
                        if (PlayInfo.streamType == PlayInfo.StreamType.H264 ||
                                PlayInfo.streamType == PlayInfo.StreamType.H265) {
                            // Read once into a local so a closeFile on another thread between the
                            // check and the write cannot null it mid-use.
                            H264FileStreamUtils fileStreamUtils = mFileStreamUtils;
                            if (fileStreamUtils != null) {
                                fileStreamUtils.write(data);
                            }
                            decodeFrame(data);
                        } else {
                            // Remaining types skip decoding and go to the listener as-is.
                            if (onUpdateFrameListener != null) {
                                StreamInfoManager.getInstance().setFps();
                                onUpdateFrameListener.onUpdateFrame(-1, -1, data);
                            }
                        }
                    }

                }
            }
        }
    }

}
