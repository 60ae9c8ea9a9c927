/*
 * Collects per-second video stream statistics: callers add frame bytes and bump three frame
 * counters through the setters, and a task on a single-thread scheduler runs once a second, copies
 * the totals into a RealTimeStreamInfo with a readable summary, hands it to the listener and
 * zeroes the per-second counters. Resolution and the two I-frame values are kept as last written
 * and are never reset. Nothing is reported until start is called; release stops the timer and
 * drops the shared instance.
 */
package com.valdelix.baselibrary.connect.manager;

import com.valdelix.baselibrary.model.RealTimeStreamInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StreamInfoManager {
    private static StreamInfoManager mInstance;
    private ScheduledExecutorService mExecutorService;
    private OnStreamInfoListener mOnStreamInfoListener;
    private RealTimeStreamInfo mRealTimeStreamInfo;
    private int mFrameSize=0;
    private int frameWidth, frameHeight;
    private int mDecodeFps =0;
    private int mDrawerFps =0;
    private int mFHFps =0;

    private int mIFrameSize;
    private int mIFrameInterval;

    private final Runnable infoTask = new Runnable() {
        @Override
        public void run() {
            // Turns the bytes gathered over the last second into kilobytes rounded to two
            // decimals, e.g. 2000 bytes: 2000/1024*100 = 195.31, rounded to 195, gives 1.95.
            float size = (Math.round((float)mFrameSize/1024*100))/100f;
            if(mOnStreamInfoListener!=null){
                String message = String.format("%s x %s\nDecodeFps %s\nFHFps %s\nDrawerFps %s\n%s kb/s\nIFrame Size: %s \nIFrameInterval: %s",
                        frameWidth,frameHeight,mDecodeFps,mFHFps,mDrawerFps,size,mIFrameSize,mIFrameInterval);
                mRealTimeStreamInfo.setFrameWidth(frameWidth);
                mRealTimeStreamInfo.setFrameHeight(frameHeight);
                mRealTimeStreamInfo.setFps(mDecodeFps);
                mRealTimeStreamInfo.setSize(size);
                mRealTimeStreamInfo.setMessage(message);
                mRealTimeStreamInfo.setIFrameInterval(mIFrameInterval);
                mOnStreamInfoListener.onUpdate(mRealTimeStreamInfo);
            }
            // Counters are zeroed on every tick even when no listener is set, so each report
            // covers only the previous second.
            mFrameSize = 0;
            mDecodeFps =0;
            mFHFps=0;
            mDrawerFps=0;


        }
    };

    public  static StreamInfoManager getInstance() {
        if (mInstance == null) {
            mInstance = new StreamInfoManager();
        }
        return mInstance;
    }

    private StreamInfoManager() {
    }

    public interface OnStreamInfoListener{
        /**
         * 每秒更新当前流信息
         * @param realTimeStreamInfo 当前流信息
         */
        void onUpdate(RealTimeStreamInfo realTimeStreamInfo);
    }

    public void start(OnStreamInfoListener listener){
        mOnStreamInfoListener = listener;
        mRealTimeStreamInfo = new RealTimeStreamInfo();
        // Only one timer is created; a repeat call while it runs just swaps the listener and the
        // info object. The first report comes one second after start.
        if(mExecutorService==null||mExecutorService.isShutdown()){
            mExecutorService = Executors.newSingleThreadScheduledExecutor();
            mExecutorService.scheduleAtFixedRate(infoTask, 1000, 1000, TimeUnit.MILLISECONDS);
        }
    }

    public void release(){
        if(mExecutorService!=null){
            mExecutorService.shutdown();
            mExecutorService=null;
        }
        // Clearing the singleton makes the next getInstance build a fresh manager with zeroed
        // counters and no timer.
        mInstance = null;
    }

    public void setFrameResolution(int width,int height){
        frameWidth = width;
        frameHeight = height;
    }

    /**
     * 累加视频帧大小
     * @param size 视频帧字节数
     */
    public void setFrameSize(int size){
        mFrameSize+=size;
    }

    /**
     * 视频帧解码累加器
     */
    public void setDecodeFps(){
        mDecodeFps++;
    }

    /**
     * 视频帧渲染累加器
     */
    public void setDrawerFps(){
        mDrawerFps++;
    }

    /**
     * FH帧率累加器
     */
    public void setFHFps(){
        mFHFps++;
    }

    public void setIFrameSize(int iFrameSize) {
        mIFrameSize = iFrameSize;
    }

    public void setIFrameInterval(int mIFrameInterval) {
        this.mIFrameInterval = mIFrameInterval;
    }
}
