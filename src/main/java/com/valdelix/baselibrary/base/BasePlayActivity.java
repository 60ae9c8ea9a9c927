/*
 * Plays the live stream under a subclass's own controls. onCreate builds the view tree and a
 * GLSurfaceView that draws only on request. onResume registers this activity as the frame listener
 * and starts the stream statistics and the video connection; onPause stops them and pauses the
 * surface, and onDestroy queues the GL cleanup. Decoded frames reach onUpdateFrame on stream or
 * frame-cache threads, are copied under a lock into VideoRenderer, and are drawn on the GL thread.
 * ParamsManager changes become GL-thread events, except the scale change, which runs on the UI
 * thread.
 */
package com.valdelix.baselibrary.base;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.valdelix.baselibrary.connect.manager.StreamInfoManager;
import com.valdelix.baselibrary.connect.stream.StreamVideoManager;
import com.valdelix.baselibrary.egl.drawer.RenderManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnUpdateFrameListener;
import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.RealTimeStreamInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 播放界面基类（两个控制界面的父类）：
 * mLayout（根 FrameLayout）= [0] 视频层（GLSurfaceView + RenderManager），[1] snapshotView，
 * [2] contentView（子类 setContentView 的布局，盖在视频上）。
 * 界面显示时（onResume）连接视频流，离开时（onPause）断开；解码后的每一帧（I420）经
 * onUpdateFrame 交给渲染器。
 */
public abstract class BasePlayActivity extends BaseActivity implements OnUpdateFrameListener {

    protected ViewGroup mLayout;
    protected View contentView;
    protected View snapshotView;
    protected GLSurfaceView mGLSurfaceView;
    protected VideoRenderer mVideoRenderer;
    /**
     * Stream statistics of the last second (StreamInfoManager), while the screen shows.
     */
    protected volatile RealTimeStreamInfo mStreamInfo;
    private FrameLayout mVideoLayout;
    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        // Stores the application context rather than the activity, so the static field does not
        // keep this screen alive after it is destroyed.
        ParamsManager.context = getApplicationContext();
        FrameLayout root = new FrameLayout(this);
        // mLayout must be set before a subclass calls setContentView, which it does after
        // super.onCreate; the override below then puts that layout over the video instead of
        // replacing it.
        mLayout = root;

        mVideoLayout = new FrameLayout(this);
        mGLSurfaceView = new GLSurfaceView(this);
        mVideoRenderer = new VideoRenderer(mGLSurfaceView);
        mVideoLayout.addView(mGLSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        root.addView(mVideoLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        snapshotView = new ImageView(this);
        root.addView(snapshotView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // Set here and again in onResume, so this screen is the listener whenever it is visible,
        // even if another screen set one in between.
        ParamsManager.getInstance().setOnParamsChangeListener(mParamsChangeListener);
        // Calls super to bypass this class's override, making root the whole window content.
        super.setContentView(root);
    }

    /**
     * The screen's own layout goes over the video.
     */
    @Override
    public void setContentView(int layoutResID) {
        // Before onCreate has built the root, a layout simply becomes the window content.
        if (mLayout == null) {
            super.setContentView(layoutResID);
            return;
        }
        // A second call swaps the overlay instead of stacking two layouts.
        if (contentView != null) {
            mLayout.removeView(contentView);
        }
        // Inflating with mLayout as parent applies the layout's own root LayoutParams. addView
        // then places it on top, above the video and snapshot layers.
        contentView = LayoutInflater.from(this).inflate(layoutResID, mLayout, false);
        mLayout.addView(contentView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ParamsManager.getInstance().setOnParamsChangeListener(mParamsChangeListener);
        mGLSurfaceView.onResume();
        // Keeps the latest one-second statistics; only seconds that had frames are logged, so an
        // idle link does not flood the display log.
        StreamInfoManager.getInstance().start(info -> {
            mStreamInfo = info;
            if (info.getFps() > 0) {
                LogManager.getInstance().addDisplayLog(info.getMessage());
            }
        });
        // The listener is set before connect, so even the first decoded frame has a target.
        StreamVideoManager.getInstance().setOnUpdateFrameListener(this);
        StreamVideoManager.getInstance().connect();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The stream is stopped first, then the statistics timer, and only then the GL thread, so
        // no frame keeps arriving for a paused surface.
        StreamVideoManager.getInstance().disconnect();
        StreamInfoManager.getInstance().release();
        mGLSurfaceView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ParamsManager.getInstance().setOnParamsChangeListener(null);
        // Queues RenderManager.release on the GL thread, where its GL objects live.
        mVideoRenderer.release();
    }

    /**
     * A decoded I420 frame (stream threads); subclasses call super.
     */
    @Override
    public void onUpdateFrame(int width, int height, byte[] data) {
        // setFrame copies the data, so the caller may reuse its buffer right after this returns.
        mVideoRenderer.setFrame(width, height, data);
        FunctionHelper.onFrameShown();
    }

    public VideoRenderer getVideoRenderer() {
        return mVideoRenderer;
    }

    public RealTimeStreamInfo getStreamInfo() {
        return mStreamInfo;
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showToast(String text) {
        // Runs on the UI thread because callers may be stream threads. Cancelling the previous
        // toast makes quick messages replace each other instead of queueing.
        runOnUiThread(() -> {
            if (mToast != null) {
                mToast.cancel();
            }
            mToast = Toast.makeText(getContext(), text, Toast.LENGTH_SHORT);
            mToast.show();
        });
    }

    /**
     * The video layer keeps the aspect the scale type names, centred; FULL fills the screen.
     */
    private void applyScreenScale(ScreenScaleType type) {
        // Both are 0 before the first layout pass; the guard below then leaves the video at full
        // screen.
        int width = mLayout.getWidth();
        int height = mLayout.getHeight();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        if (type != null && type.getRatio() > 0f && width > 0 && height > 0) {
            // Fits the ratio inside the screen. On 1920x1080 with a 4:3 ratio, h = 1440 is more
            // than 1080, so the width becomes 1080 * 1.333 ≈ 1440, giving 1440x1080 centred. A
            // null type or a ratio of 0 or less keeps MATCH_PARENT both ways.
            int h = Math.round(width / type.getRatio());
            if (h <= height) {
                params.height = h;
            } else {
                params.width = Math.round(height * type.getRatio());
            }
        }
        mGLSurfaceView.setLayoutParams(params);
    }

    private final ParamsManager.OnParamsChangeListener mParamsChangeListener = new ParamsManager.OnParamsChangeListener() {
        @Override
        public void onRealtimeFilterChanged() {
            // RenderManager must only be touched on the GL thread, hence queueEvent. requestRender
            // is needed because in WHEN_DIRTY mode nothing redraws by itself, so the change shows
            // even when no new frame comes.
            mGLSurfaceView.queueEvent(() -> RenderManager.getInstance().updateRealtimeFilter());
            mGLSurfaceView.requestRender();
        }

        @Override
        public void onDisplayCoordChanged() {
            mGLSurfaceView.queueEvent(() -> RenderManager.getInstance().updateDisplayCoord());
            mGLSurfaceView.requestRender();
        }

        @Override
        public void onTakePicture() {
            mGLSurfaceView.queueEvent(() -> RenderManager.getInstance().takePicture());
            mGLSurfaceView.requestRender();
        }

        @Override
        public void onScreenScaleChanged(ScreenScaleType screenScaleType) {
            // Posted to the view so it runs on the UI thread, where the root's measured size can
            // be read and layout params changed.
            mLayout.post(() -> applyScreenScale(screenScaleType));
        }
    };

    /**
     * GLSurfaceView renderer: the newest frame's Y, U and V planes go through RenderManager
     * (BufferFilter -> real-time filter group -> DisplayFilter).
     */
    public static class VideoRenderer implements GLSurfaceView.Renderer {

        /**
         * lock guards frame, frameWidth, frameHeight and hasNewFrame between the thread calling
         * setFrame and the GL thread.
         */
        private final GLSurfaceView surfaceView;
        private final Object lock = new Object();
        private byte[] frame;
        private int frameWidth;
        private int frameHeight;
        private boolean hasNewFrame;

        public VideoRenderer(GLSurfaceView surfaceView) {
            this.surfaceView = surfaceView;
            // GLES 2.0 context. setRenderer must come before setRenderMode, because GLSurfaceView
            // has no render thread until a renderer is set.
            surfaceView.setEGLContextClientVersion(2);
            surfaceView.setRenderer(this);
            surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }

        /**
         * Keeps the newest frame (a copy) and asks for a draw.
         */
        public void setFrame(int width, int height, byte[] data) {
            // Rejects data shorter than one I420 picture, which holds a full Y plane plus two
            // quarter-size chroma planes. For 640x480 that is 640*480*3/2 = 460800 bytes.
            if (data == null || width <= 0 || height <= 0 || data.length < width * height * 3 / 2) {
                return;
            }
            synchronized (lock) {
                // The buffer is reused unless the length changed. The copy keeps the drawn picture
                // independent of the decoder's later writes.
                if (frame == null || frame.length != data.length) {
                    frame = new byte[data.length];
                }
                System.arraycopy(data, 0, frame, 0, data.length);
                frameWidth = width;
                frameHeight = height;
                hasNewFrame = true;
            }
            // Called outside the lock so the GL thread can take the lock at once.
            surfaceView.requestRender();
        }

        public int getFrameWidth() {
            return frameWidth;
        }

        public int getFrameHeight() {
            return frameHeight;
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Runs on the GL thread whenever a new EGL context is made, so the pipeline, the
            // current filter and the display coordinates are set up again after the context is
            // lost.
            RenderManager.getInstance().init();
            RenderManager.getInstance().updateRealtimeFilter();
            RenderManager.getInstance().updateDisplayCoord();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            RenderManager.getInstance().onSurfaceChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            ByteBuffer y;
            ByteBuffer u;
            ByteBuffer v;
            int width;
            int height;
            synchronized (lock) {
                // Nothing is drawn until the first frame arrives.
                if (frame == null) {
                    return;
                }
                width = frameWidth;
                height = frameHeight;
                // Plane offsets in the I420 buffer: for 640x480, Y is 307200 bytes from 0, U is
                // 76800 from 307200, and V is 76800 from 384000.
                int ySize = width * height;
                int cSize = ySize / 4;
                // The planes are copied while holding the lock so setFrame cannot overwrite them
                // mid-copy; the draw itself then runs unlocked. A redraw requested without a new
                // frame draws the last frame again.
                y = ByteBuffer.allocateDirect(ySize).put(frame, 0, ySize);
                u = ByteBuffer.allocateDirect(cSize).put(frame, ySize, cSize);
                v = ByteBuffer.allocateDirect(cSize).put(frame, ySize + cSize, cSize);
                hasNewFrame = false;
            }
            // put advanced each position to the end; rewinding lets the GL upload read from the
            // start.
            y.position(0);
            u.position(0);
            v.position(0);
            // Passed on every draw so a resolution change in the stream reaches the pipeline.
            RenderManager.getInstance().onInputSizeChanged(width, height);
            RenderManager.getInstance().drawFrame(y, u, v);
            // Counts drawn frames for the one-second statistics.
            StreamInfoManager.getInstance().setDrawerFps();
        }

        public void release() {
            surfaceView.queueEvent(() -> RenderManager.getInstance().release());
        }
    }
}
