/*
 * Runs live-stream encoder calls on one looper thread and forwards each call to the
 * LiveEncoderManager singleton. Public methods turn each call into a message, so the encoder sees
 * the calls in the order they were posted. initThread must run first: it starts the thread and
 * blocks until the handler exists. stopLive queues a stop and a quit and then drops the thread.
 * After that, initThread must run again before any method other than stopLive is used.
 */
package com.valdelix.gpspro.live.manager;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.valdelix.gpspro.live.encoder.IMediaMuxer;

import java.lang.ref.WeakReference;

public final class LiveRenderManager {
    private static final boolean VERBOSE = false;
    private static final String TAG="LiveRenderManager";
    private LiveRenderThread mLiveRenderThread;
    private static LiveRenderManager mInstance;
    /**
     * Each code matches one case in LiveRenderHandler.handleMessage; a code not listed there
     * throws on the render thread.
     */
    static final int MSG_INIT_LIVE = 0;
    static final int MSG_START_LIVE = 1;
    static final int MSG_DRAW_FRAME = 2;
    static final int MSG_STOP_LIVE = 3;
    static final int MSG_FRAME_RATE = 4;
    static final int MSG_SET_TEXTURE_SIZE = 5;
    static final int MSG_RTMP_HANDLER = 6;
    static final int MSG_QUIT = 10;
    /**
     * The single instance is created on the first call.
     */
    public static LiveRenderManager getInstance(){
        if(mInstance==null)
            mInstance=new LiveRenderManager();
        return mInstance;
    }
    private LiveRenderManager(){
    }
    /**
     * Because of the wait, the handlers fetched by the methods below are non-null once this
     * returns.
     */
    public void initThread(){
        mLiveRenderThread=new LiveRenderThread();
        mLiveRenderThread.start();
        mLiveRenderThread.waitUntilReady();
    }
    public void init(int textureWidth,int textureHeight) {
        init(textureWidth,textureHeight,null);
    }
    /**
     * Width and height travel in arg1 and arg2 and the listener in obj; the two-argument overload
     * passes a null listener.
     */
    public void init(int textureWidth,int textureHeight,LiveListener liveListener) {
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_INIT_LIVE,textureWidth,textureHeight,liveListener));
    }

    public void setTextureSize(int textureWidth,int textureHeight){
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_SET_TEXTURE_SIZE,textureWidth,textureHeight));
    }
    public void startLive(EGLContext mEGLContext) {
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_START_LIVE,mEGLContext));
    }
    /**
     * The texture id is boxed into obj and unboxed by the int cast in handleMessage; one message
     * per frame keeps frames in posting order.
     */
    public void drawLiveFrame(int textureId) {
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_DRAW_FRAME,textureId));
    }
    /**
     * Stop is queued before quit, so the encoder is stopped before the looper ends; messages
     * queued earlier still run first. Nulling the thread makes a repeated stopLive return early.
     */
    public void stopLive() {
        if(mLiveRenderThread==null)
            return;
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null) {
            handler.sendMessage(handler.obtainMessage(MSG_STOP_LIVE));
            handler.sendMessage(handler.obtainMessage(MSG_QUIT));
        }
        mLiveRenderThread=null;
    }
    public void setRtmpHandler(IMediaMuxer rtmpHandler) {
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_RTMP_HANDLER, rtmpHandler));
    }
    /**
     * Unlike the texture size, the frame rate travels boxed in obj rather than in arg1.
     */
    public void setFrameRate(int frameRate) {
        LiveRenderHandler handler=mLiveRenderThread.getHandler();
        if(handler!=null)
            handler.sendMessage(handler.obtainMessage(MSG_FRAME_RATE, frameRate));
    }



    private static class LiveRenderThread extends Thread{
        private final Object mReadyFence=new Object();
        private boolean mReady;
        private LiveRenderHandler mHandler;
        @Override
        public void run() {
            //初始化looper
            Looper.prepare();
            // The handler is created and mReady is set inside the lock before notify, so a waiter
            // that wakes sees both.
            synchronized(mReadyFence) {
                mHandler=new LiveRenderHandler(this);
                mReady=true;
                //通知等待该锁的线程可以启动
                mReadyFence.notify();
            }
            //开始循环
            Looper.loop();
            // The loop returns only after MSG_QUIT. Resetting the state makes getHandler return
            // null from then on.
            synchronized(mReadyFence) {
                mReady=false;
                mHandler=null;
            }
        }
        /**
         * Waits until the encoder thread is ready to receive messages.
         * 在encoder初始化之前就调用了该方法
         * 所以发出的消息并不一定能及时处理
         * 故等待该线程的looper初始化完毕，才开始处理消息
         */
        void waitUntilReady() {
            synchronized(mReadyFence) {
                // The while loop re-checks mReady after spurious wakeups and after a swallowed
                // interrupt, so the caller keeps waiting until run has set the flag.
                while(!mReady) {
                    try {
                        mReadyFence.wait();
                    } catch(InterruptedException ie) {
                        /* not expected */
                    }
                }
            }
        }

        /**
         * These forwarders are called only from handleMessage on this thread, and each holds
         * mReadyFence around its encoder call.
         */
        void init(int textureWidth,int textureHeight,LiveListener liveListener){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().init(textureWidth,textureHeight,liveListener);
            }
        }

        void setTextureSize(int textureWidth,int textureHeight){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().setTextureSize(textureWidth,textureHeight);
            }
        }
        void startLive(EGLContext mEGLContext){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().startLive(mEGLContext);
            }
        }
        void drawLiveFrame(int textureId){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().drawLiveFrame(textureId);
            }
        }
        void stopLive(){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().stopLive();
            }
        }
        void setFrameRate(int frameRate){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().setFrameRate(frameRate);
            }
        }
        void setRtmpHandler(IMediaMuxer rtmpHandler){
            synchronized(mReadyFence) {
                LiveEncoderManager.getInstance().setRtmpHandler(rtmpHandler);
            }
        }
        public LiveRenderHandler getHandler() {
            return mHandler;
        }
    }
    private static class LiveRenderHandler extends Handler {
        /**
         * The thread is held weakly; if it has been collected, handleMessage drops the message
         * with a warning.
         */
        private WeakReference<LiveRenderThread> mWeakRenderThread;

        public LiveRenderHandler(LiveRenderThread renderThread) {
            this.mWeakRenderThread=new WeakReference<>(renderThread);
        }
        @Override
        public void handleMessage(Message msg) {
            int what=msg.what;

            LiveRenderThread renderThread=mWeakRenderThread.get();
            if(renderThread==null) {
                Log.w(TAG, "LiveRenderHandler.handleMessage: encoder is null");
                return;
            }
            switch(what) {
                case MSG_INIT_LIVE:
                    renderThread.init(msg.arg1,msg.arg2, (LiveListener) msg.obj);
                    break;
                case MSG_SET_TEXTURE_SIZE:
                    renderThread.setTextureSize(msg.arg1,msg.arg2);
                    break;
                case MSG_START_LIVE:
                    renderThread.startLive((EGLContext) msg.obj);
                    break;
                case MSG_DRAW_FRAME:
                    renderThread.drawLiveFrame((int) msg.obj);
                    break;
                case MSG_STOP_LIVE:
                    renderThread.stopLive();
                    break;
                case MSG_FRAME_RATE:
                    renderThread.setFrameRate((int) msg.obj);
                    break;
                case MSG_RTMP_HANDLER:
                    renderThread.setRtmpHandler((IMediaMuxer) msg.obj);
                    break;
                case MSG_QUIT:
                    // handleMessage runs on the render thread, so myLooper is that thread's
                    // looper; quit discards any messages not yet delivered.
                    Looper.myLooper().quit();
                    break;
                default:
                    // An exception thrown here propagates out of the looper and ends the render
                    // thread.
                    throw new RuntimeException("Unhandled msg what = "+ what);
            }
        }
    }
}
