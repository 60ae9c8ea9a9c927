/*
 * Renders each YUV video frame as a chain: the buffer filter turns the three plane buffers into
 * one texture, the real-time filter group processes it, an optional capture saves it, and the
 * display filter draws it in single or split view. The one shared instance keeps the input and
 * display sizes and the latest texture id between calls. The expected order is init, which
 * rebuilds the filters and textures, then onSurfaceChanged and onInputSizeChanged, then drawFrame
 * for each frame. drawFrame draws nothing until an input size arrives. release frees everything
 * and zeroes the sizes. All work goes through GLES20, so calls belong on the thread holding the GL
 * context.
 */
package com.valdelix.baselibrary.egl.drawer;

import android.opengl.GLES20;
import android.text.TextUtils;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.data.BufferFilter;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;

/**
 * 渲染管理类
 */

public final class RenderManager {

    private static final String TAG = "RenderManager";

    //单例
    private static RenderManager mInstance;

    //输出尺寸宽
    private int mDisplayWidth;
    //输出尺寸高
    private int mDisplayHeight;
    //输入尺寸宽
    private int mTextureWidth;
    //输入尺寸高
    private int mTextureHeight;
    //当前绘制纹理ID
    private int mCurrentTextureId = 0;
    /**
     * Holds the three plane textures that drawFrame passes to the buffer filter; initFilters
     * replaces this array, and releaseFilters deletes its names and sets it to null.
     */
    private int[] mTextureId = new int[3];

    //缓冲滤镜FBO
    private BufferFilter mBufferFilter;

    // Filter
    private AFilterGroup mRealTimeFilter;
    private DisplayFilter mDisplayFilter;


    /**
     * Set by takePicture and cleared only inside glTakePicture once a non-empty picture path is
     * configured, so a request made while no path is set stays pending until a later frame.
     */
    private boolean isTakePicture = false;

    private float[] projection = new float[16];
    private float[] camera = new float[16];

    private RenderManager() {
    }

    /**
     * Lazily creates the one shared instance on the first call; later calls return the same
     * object.
     */
    public static RenderManager getInstance() {
        if (mInstance == null) {
            mInstance = new RenderManager();
        }
        return mInstance;
    }

    /**
     * Releasing first also resets every size to zero, so after init nothing renders until
     * onInputSizeChanged and a display size have been delivered again.
     */
    public void init() {
        releaseFilters();
        // 初始化滤镜
        initFilters();
        // 初始化屏幕
        initScreen();
    }

    private void initFilters() {
        mBufferFilter = new BufferFilter();
        // Texture creation depends on the buffer filter's texture type, so the buffer filter must
        // exist before this line.
        mTextureId = GlUtils.createTextureYUV(mBufferFilter.getTextureType());
        LogUtils.d("getFilterType",ParamsManager.getInstance().getFilterType());
        // The group is chosen from the filter type current at init; later type changes go through
        // updateRealtimeFilter on this same group.
        mRealTimeFilter = FilterManager.getFilterGroup(ParamsManager.getInstance().getFilterType());
        mDisplayFilter = new DisplayFilter();
    }

    private void initScreen() {
        // Reapplies the stored screen scale and orientation, skipping whichever one is null.
        if (PlayInfo.screenScaleType != null) {
            FunctionHelper.setScreenScale(PlayInfo.screenScaleType);
        }
        if (PlayInfo.screenOrientation != null) {
            FunctionHelper.switchScreenOrientation(PlayInfo.screenOrientation);
        }
    }

    /**
     * Sets the clear colour to transparent black, then forwards the surface size to every filter.
     */
    public void onSurfaceChanged(int width, int height) {
        GLES20.glClearColor(0, 0, 0, 0);
        onDisplaySizeChanged(width, height);
    }

    public void onInputSizeChanged(final int width, final int height) {
        // Propagates only on a real change; because releaseFilters zeroes the sizes, the first
        // size after init always differs, e.g. 0x0 to 1280x720, and so reaches the new filters.
        if (mTextureWidth != width || mTextureHeight != height) {
            mTextureWidth = width;
            mTextureHeight = height;
            if (mBufferFilter != null) {
                mBufferFilter.onInputSizeChanged(width, height);
                mBufferFilter.initFramebuffer(width, height);
            }
            if (mRealTimeFilter != null) {
                mRealTimeFilter.onInputSizeChanged(width, height);
            }
            if (mDisplayFilter != null) {
                mDisplayFilter.onInputSizeChanged(width, height);
            }
        }
    }

    /**
     * Unlike the input size, the display size is stored and forwarded on every call, even when it
     * is unchanged.
     */
    public void onDisplaySizeChanged(final int width, final int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        if (mBufferFilter != null) {
            mBufferFilter.onDisplayChanged(width, height);
        }
        if (mRealTimeFilter != null) {
            mRealTimeFilter.onDisplayChanged(width, height);
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.onDisplayChanged(width, height);
        }
    }

    public void drawFrame(ByteBuffer y, ByteBuffer u, ByteBuffer v) {

        // A zero input width or height means no size has arrived since init or release, so the
        // frame is dropped.
        if (mTextureWidth == 0 || mTextureHeight == 0) {
            return;
        }

        //buffer to texture: texture id is mTextureId[0,1,2]
        if (mBufferFilter != null) {
            // Each stage returns the texture it produced, and mCurrentTextureId carries it to the
            // next stage and to getCurrentTextureId.
            mCurrentTextureId = mBufferFilter.drawFrameBuffer(mTextureId, y, u, v);
        }

        //texture to fbo: fbo texture id is mCurrentTextureId
        if (mRealTimeFilter != null) {
            mCurrentTextureId = mRealTimeFilter.drawFrameBuffer(
                    mCurrentTextureId);
        }

        //保存图片
        glTakePicture();

        // Only the single-view branch sets a full-display viewport here; the split branch sets
        // none before drawFrameSplit.
        if (ParamsManager.getInstance().getDisplay() == Display.DUAL) {
            //fbo texture to display view: split-screen display
            mDisplayFilter.drawFrameSplit(mCurrentTextureId);
        } else {
            //fbo texture to display view: one-screen display
            GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
            mDisplayFilter.drawFrame(mCurrentTextureId);
        }

    }

    /**
     * 保存截取的图片
     */
    public void takePicture() {
        isTakePicture = true;
    }

    /**
     * Uses a throwaway display filter so the on-screen filter's settings stay untouched: it draws
     * the current texture at display size with the display texture coordinates, sets no vertex
     * coordinates, passes the display width and height to saveFrame, then releases the filter. The
     * regular display draw that follows in drawFrame paints over this output.
     */
    private void glTakePicture() {

        String path = ParamsManager.getInstance().getPicturePath();

        if (isTakePicture && !TextUtils.isEmpty(path)) {
            // Cleared before drawing, so one request yields one saved frame.
            isTakePicture = false;
            DisplayFilter displayFilter = new DisplayFilter();
            displayFilter.onInputSizeChanged(mTextureWidth, mTextureHeight);
            displayFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
            displayFilter.setTexCoordArray(ParamsManager.getInstance().getTextureCoordDisplay());
            GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
            displayFilter.drawFrame(mCurrentTextureId);
            TakePictureManager.getInstance().saveFrame(path, mDisplayWidth, mDisplayHeight, true);
            displayFilter.release();
        }
    }

    /**
     * Pushes the current filter type, zoom, translation and rotation from ParamsManager into the
     * existing group; does nothing before init creates it.
     */
    public void updateRealtimeFilter() {
        if (mRealTimeFilter != null) {
            mRealTimeFilter.changeFilter(ParamsManager.getInstance().getFilterType());
            mRealTimeFilter.changeZoomScale(ParamsManager.getInstance().getZoom(), ParamsManager.getInstance().getZoomScale());
            mRealTimeFilter.changeTranslation(ParamsManager.getInstance().getTranslationX(), ParamsManager.getInstance().getTranslationY());
            mRealTimeFilter.changeRotationAngle(ParamsManager.getInstance().getRotationAngle());
        }
    }

    /**
     * Affects the on-screen filter only; glTakePicture applies the texture coordinates to its own
     * filter separately.
     */
    public void updateDisplayCoord() {
        if (mDisplayFilter != null) {
            mDisplayFilter.setTexCoordArray(ParamsManager.getInstance().getTextureCoordDisplay());
            mDisplayFilter.setVertexArray(ParamsManager.getInstance().getVertexCoordDisplay());
        }
    }

    /**
     * Texture from the last stage of the latest drawFrame, or 0 if no frame has been drawn yet.
     */
    public int getCurrentTextureId() {
        return mCurrentTextureId;
    }

    public void release() {
        releaseFilters();
    }

    /**
     * Releases the filters but keeps their references; deleting the plane textures and zeroing
     * both sizes makes drawFrame return early until a new input size arrives.
     */
    private void releaseFilters() {
        if (mBufferFilter != null) {
            mBufferFilter.release();
        }
        if (mRealTimeFilter != null) {
            mRealTimeFilter.release();
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.release();
        }
        // Null after an earlier release, so a repeated release skips the delete.
        if (mTextureId != null) {
            GLES20.glDeleteTextures(mTextureId.length, mTextureId, 0);
        }
        mTextureId = null;
        mTextureWidth = 0;
        mTextureHeight = 0;
        mDisplayWidth = 0;
        mDisplayHeight = 0;
    }


}
