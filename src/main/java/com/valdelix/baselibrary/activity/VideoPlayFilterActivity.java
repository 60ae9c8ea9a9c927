/*
 * Plays a video file in a loop and redraws each decoded frame through a filter the user picks. The
 * UI thread owns the MediaPlayer and the filter choice. The GL thread owns the textures, the
 * filters and the SurfaceTexture, and hands a Surface back to the player on the UI thread. Drawing
 * happens only on demand: when the decoder delivers a frame or a filter is picked. Each frame goes
 * from the external texture into a framebuffer, through the filter group, then to the screen.
 */
package com.valdelix.baselibrary.activity;

import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valdelix.baselibrary.base.BaseActivity;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.log.LogManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 播放已保存的视频（相册把文件路径放在 Intent 的 "path" 里），可选实时滤镜：
 * MediaPlayer 解码到 SurfaceTexture（OES 纹理）-> 转为普通纹理 -> 滤镜组 -> DisplayFilter。
 */
public class VideoPlayFilterActivity extends BaseActivity {

    /**
     * The Intent extra that carries the video file path.
     */
    public static final String EXTRA_PATH = "path";

    /**
     * The filters the bar offers, in button order.
     */
    private static final FilterType[] TYPES = {
            FilterType.SOURCE, FilterType.CYBERPUNK, FilterType.FILM, FilterType.RAINBOW, FilterType.THERMAL_VISION
    };

    private GLSurfaceView mGLSurfaceView;
    private MediaPlayer mMediaPlayer;
    /**
     * This is volatile because the UI thread writes it in setFilterType, while the GL thread reads
     * it in onSurfaceCreated and onDrawFrame.
     */
    private volatile FilterType mFilterType = FilterType.SOURCE;
    private String mPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullscreen();
        mPath = getIntent().getStringExtra(EXTRA_PATH);
        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        mGLSurfaceView = new GLSurfaceView(this);
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(new PlayRenderer());
        // The view draws only after requestRender, which the frame-available listener and
        // setFilterType call.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        root.addView(mGLSurfaceView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(filterBar(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(root);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setLooping(true);
        // Playback starts only once asynchronous preparation finishes.
        mMediaPlayer.setOnPreparedListener(MediaPlayer::start);
        // Returning true marks the error as handled, so MediaPlayer doesn't go on to call an
        // OnCompletionListener.
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            onPlayError("what=" + what + " extra=" + extra);
            return true;
        });
        // An exception from setDataSource or prepareAsync, such as one caused by a missing or
        // unreadable path, is reported the same way as a playback error.
        try {
            mMediaPlayer.setDataSource(mPath);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            onPlayError(e.getMessage());
        }
    }

    /**
     * Logs the path and the reason, then tells the user. The message can be null when an exception
     * carries none.
     */
    private void onPlayError(String message) {
        LogManager.getInstance().addLog("播放失败 " + mPath + " " + message);
        Toast.makeText(this, getString(com.valdelix.gpspro.R.string.video_play_error), Toast.LENGTH_SHORT).show();
    }

    private LinearLayout filterBar() {
        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(0x66000000);
        // The 8 dp padding is converted to pixels with the screen density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        for (FilterType type : TYPES) {
            TextView item = new TextView(this);
            item.setText(type.name());
            item.setTextColor(Color.WHITE);
            item.setPadding(pad, pad, pad, pad);
            // Each text button is labelled with its enum name and picks that filter.
            item.setOnClickListener(v -> setFilterType(type));
            bar.addView(item);
        }
        return bar;
    }

    public void setFilterType(FilterType filterType) {
        mFilterType = filterType;
        // The redraw shows the new filter even while no new frame arrives, for example when
        // playback is paused.
        mGLSurfaceView.requestRender();
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    public MediaPlayer getMediaPlayer() {
        return mMediaPlayer;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A GLSurfaceView has to be told about the activity's resume and pause so it can restart
        // or stop its GL thread.
        mGLSurfaceView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mGLSurfaceView.onPause();
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMediaPlayer != null) {
            // The player is released and nulled. The null check in the Surface hand-off and the
            // local copy taken in onDrawFrame then treat it as gone.
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * External (OES) video texture -> 2D texture in an FBO.
     */
    private static class OesFilter extends AFilter {
        /**
         * Decoded video frames arrive in an external texture, which only a samplerExternalOES can
         * read, and that needs this extension.
         */
        private static final String OES_FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vCoordinate;\n" +
                "uniform samplerExternalOES uTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
                "}\n";

        /**
         * uTexMatrix turns each texture coordinate by the SurfaceTexture's transform before
         * sampling.
         */
        private static final String OES_VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aCoordinate;\n" +
                "varying vec2 vCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vCoordinate = (uTexMatrix * aCoordinate).xy;\n" +
                "}\n";

        private final int texMatrixHandle;
        private final float[] texMatrix = new float[16];

        OesFilter() {
            super(OES_VERTEX_SHADER, OES_FRAGMENT_SHADER);
            // The handle is looked up in the program the base constructor built from these
            // shaders. The matrix stays identity until the first frame supplies one.
            texMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
            android.opengl.Matrix.setIdentityM(texMatrix, 0);
        }

        /**
         * The SurfaceTexture's transform (it turns the video upright).
         */
        void setTexMatrix(float[] matrix) {
            // The values are copied because the renderer reuses its transform array on every
            // frame.
            System.arraycopy(matrix, 0, texMatrix, 0, 16);
        }

        @Override
        public void onDrawArraysBegin() {
            // Uploads the stored transform each time this hook runs.
            GLES20.glUniformMatrix4fv(texMatrixHandle, 1, false, texMatrix, 0);
        }

        @Override
        protected void bindTextures(int textureId) {
            // The texture is bound to the external target rather than GL_TEXTURE_2D on unit 0,
            // which matches the shader's samplerExternalOES.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniform1i(mTextureHandle, 0);
        }
    }

    private class PlayRenderer implements GLSurfaceView.Renderer {
        /**
         * Holds the SurfaceTexture transform and is refilled on every frame.
         */
        private final float[] transform = new float[16];
        private SurfaceTexture surfaceTexture;
        private OesFilter oesFilter;
        private AFilterGroup filterGroup;
        private DisplayFilter displayFilter;
        private int oesTexture;
        private int videoWidth;
        private int videoHeight;
        private int displayWidth;
        private int displayHeight;

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            // Whenever the GL surface is created, a new external texture, SurfaceTexture and
            // filter set are made, because textures and programs belong to the GL context.
            int[] tex = new int[1];
            GLES20.glGenTextures(1, tex, 0);
            oesTexture = tex[0];
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            surfaceTexture = new SurfaceTexture(oesTexture);
            // The decoder's new frames trigger a draw. requestRender may be called from any
            // thread, including the one this callback runs on.
            surfaceTexture.setOnFrameAvailableListener(st -> mGLSurfaceView.requestRender());
            oesFilter = new OesFilter();
            // The group starts with the filter chosen at this moment. onDrawFrame then switches it
            // to whatever is current.
            filterGroup = FilterManager.getFilterGroup(mFilterType);
            displayFilter = new DisplayFilter();
            Surface surface = new Surface(surfaceTexture);
            // The player gets the new Surface on the UI thread, which also created it. The null
            // check skips the hand-off once the activity has released the player.
            runOnUiThread(() -> {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(surface);
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // The view size is kept for the viewport of the final on-screen pass.
            displayWidth = width;
            displayHeight = height;
            oesFilter.onDisplayChanged(width, height);
            filterGroup.onDisplayChanged(width, height);
            displayFilter.onDisplayChanged(width, height);
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Latching the newest decoded frame happens before the size check, so frames are
            // consumed even while the video size is still unknown.
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transform);
            MediaPlayer player = mMediaPlayer;
            int w = player != null ? player.getVideoWidth() : 0;
            int h = player != null ? player.getVideoHeight() : 0;
            // The player reports 0 × 0 until the video size is known, and no frame is drawn until
            // then.
            if (w <= 0 || h <= 0) {
                return;
            }
            // The first real frame, say 1920 × 1080 against the stored 0 × 0, sizes every filter
            // and the framebuffer to the video. Later calls repeat this only if the size changes.
            if (w != videoWidth || h != videoHeight) {
                videoWidth = w;
                videoHeight = h;
                oesFilter.onInputSizeChanged(w, h);
                oesFilter.initFramebuffer(w, h);
                filterGroup.onInputSizeChanged(w, h);
                displayFilter.onInputSizeChanged(w, h);
            }
            // Applies the filter type the UI thread last set.
            filterGroup.changeFilter(mFilterType);
            oesFilter.setTexMatrix(transform);
            // The first pass returns the framebuffer texture holding the upright frame, and the
            // filter group then returns its own output texture.
            int texture = oesFilter.drawFrameBuffer(oesTexture);
            texture = filterGroup.drawFrameBuffer(texture);
            // The viewport is set back to the view's size for the on-screen pass, whatever the
            // framebuffer passes left in place.
            GLES20.glViewport(0, 0, displayWidth, displayHeight);
            displayFilter.drawFrame(texture);
        }
    }
}
