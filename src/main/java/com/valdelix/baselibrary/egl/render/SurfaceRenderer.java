/*
 * Renders decoded stream packets on a GLSurfaceView's GL thread. setFrameBuffer resizes the
 * filters to the packet size and queues the packet, and onDrawFrame drains the queue. For each
 * packet, DataFilter uploads it into the textures made in onSurfaceCreated, the real-time filter
 * group applies effects, zoom and translation, and DisplayFilter draws to the screen, split for
 * VR. Before display it can take a one-shot picture, and afterwards a listener receives the output
 * texture. Flags, zoom and translation set from other threads are read during drawing.
 */
package com.valdelix.baselibrary.egl.render;

import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.base.AFilterGroup;
import com.valdelix.baselibrary.egl.filter.color.DisplayFilter;
import com.valdelix.baselibrary.egl.filter.data.DataFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.live.GLLiveListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.nio.FloatBuffer;
import java.util.concurrent.LinkedBlockingQueue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceRenderer implements GLSurfaceView.Renderer {
    private DataFilter mDataFilter;
    //滤镜相关
    private DisplayFilter mDisplayFilter;
    //实时滤镜组
    private AFilterGroup mRealTimeFilter;

    private int mDisplayWidth;
    private int mDisplayHeight;
    private int mTextureWidth;
    private int mTextureHeight;

    /**
     * Replaced with the textures created in onSurfaceCreated, and passed to DataFilter on every
     * draw.
     */
    private int[] textureId = new int[3];
    //当前经过各个滤镜产生的纹理id
    private int mCurrentTextureId = 0;
    //是否拍照
    private boolean isTakePicture = false;
    //是否VR
    private boolean isVr = false;
    //拍照保存文件
    private File mPictureFile = null;
    //放大行为
    private Zoom mZoom = Zoom.CENTER_VARIABLE;
    //放大比例
    private float mZoomScale = 1f;
    //平移比例
    private float translationX;
    private float translationY;

    //渲染器是否初始化
    private boolean isCreated = false;

    //是否拉伸
    private boolean isFileRenderer = true;

    private GLLiveListener mGlLiveListener;

    /**
     * Packets waiting for onDrawFrame; unbounded, and cleared on release.
     */
    private final LinkedBlockingQueue<DataPacket> mQueuePackets = new LinkedBlockingQueue<>();


    public SurfaceRenderer() {
        LogUtils.d("初始化");
    }


    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig eglConfig) {

        mDataFilter = new DataFilter();
        // The texture layout comes from DataFilter's texture type, so the filter must exist before
        // this call.
        textureId = GlUtils.createTextureYUV(mDataFilter.getTextureType());

        //初始化滤镜
        mRealTimeFilter = FilterManager.getFilterGroup();

        mDisplayFilter = new DisplayFilter();

        // Reapplies a screen scale stored in PlayInfo, such as one chosen before this surface
        // existed.
        if (PlayInfo.screenScaleType != null)
            FunctionHelper.setScreenScale(PlayInfo.screenScaleType);

        // Until this flag is set, setFrameBuffer drops packets, because the filters and textures
        // do not exist yet.
        isCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        //设置输出分辨率
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        onDisplaySizeChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn until a packet has set a non-zero size; packets already queued stay in
        // the queue.
        if (mTextureWidth == 0 || mTextureHeight == 0)
            return;

        // Each queued packet goes through the whole pipeline within this single call.
        while (mQueuePackets.size() > 0) {
            if (mDataFilter != null) {
                // If DataFilter is missing, the previous texture id is used and the packet is not
                // taken from the queue.
                mCurrentTextureId = mDataFilter.drawFrameBuffer(mQueuePackets.poll(), textureId);
            }
            if (mRealTimeFilter != null) {
                mCurrentTextureId = mRealTimeFilter.drawFrameBuffer(mCurrentTextureId);
            }

            // The capture uses its own DisplayFilter with the current texture coordinates but
            // default vertices, so the saved image does not follow vertex changes. The flag is
            // cleared afterwards, so each request saves one frame, and the normal display draw
            // below overwrites the captured one.
            if (isTakePicture && mPictureFile != null) {
                DisplayFilter filter = new DisplayFilter();
                filter.onInputSizeChanged(mTextureWidth, mTextureHeight);
                filter.onDisplayChanged(mDisplayWidth, mDisplayHeight);

                filter.setTexCoordArray(GlUtils.createFloatBuffer(getTexCoordArray()));

                // The full display area is set before drawing, so saveFrame reads a frame the size
                // of the display.
                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                filter.drawFrame(mCurrentTextureId);

                TakePictureManager.getInstance().saveFrame(mPictureFile, mDisplayWidth, mDisplayHeight, isFileRenderer);

                filter.release();
                isTakePicture = false;
            }

            // The VR branch sets no viewport here, while the normal branch resets it to the full
            // display each time.
            if (isVr) {
                mDisplayFilter.drawFrameSplit(mCurrentTextureId);
            } else {
                GLES30.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
                mDisplayFilter.drawFrame(mCurrentTextureId);
            }

            if (mGlLiveListener != null)
                mGlLiveListener.onDrawFrame(mTextureWidth, mTextureHeight, mDisplayWidth, mDisplayHeight, mCurrentTextureId);

        }
    }

    /**
     * Filters are resized only when the size really changes. Repeated 1280x720 frames do nothing,
     * while a switch to 1920x1080 rebuilds DataFilter's framebuffer and resizes the other filters.
     */
    protected void onInputSizeChanged(final int width, final int height) {
        if (mTextureWidth == width && mTextureHeight == height)
            return;

        mTextureWidth = width;
        mTextureHeight = height;

        if (mDataFilter != null) {
            mDataFilter.onInputSizeChanged(mTextureWidth, mTextureHeight);
            mDataFilter.initFramebuffer(mTextureWidth, mTextureHeight);
        }
        if (mRealTimeFilter != null) {
            mRealTimeFilter.onInputSizeChanged(mTextureWidth, mTextureHeight);
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.onInputSizeChanged(mTextureWidth, mTextureHeight);
        }

    }

    /**
     * The display size is stored even before the filters exist; onDrawFrame and the capture path
     * read it.
     */
    protected void onDisplaySizeChanged(final int width, final int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        if (mDataFilter != null)
            mDataFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        if (mRealTimeFilter != null) {
            mRealTimeFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        }

    }

    /**
     * The filters are resized before the packet is queued, so each packet is drawn at its own
     * size.
     */
    public void setFrameBuffer(DataPacket dataPacket, int frameWidth, int frameHeight) {
        if (!isCreated)
            return;
        onInputSizeChanged(frameWidth, frameHeight);
        mQueuePackets.offer(dataPacket);
    }

    /**
     * Read by the next packet drawn; if no frame arrives, no picture is saved.
     */
    public void callTakePicture(File file) {
        isTakePicture = true;
        mPictureFile = file;
    }

    public void switchVR(boolean isVr) {
        this.isVr = isVr;
    }

    public void changeFilter(FilterType filterType) {
        if (mRealTimeFilter != null) {
            mRealTimeFilter.changeFilter(filterType);
            // The current zoom and translation are applied again, so the newly chosen filter keeps
            // them.
            mRealTimeFilter.changeZoomScale(mZoom, mZoomScale);
            mRealTimeFilter.changeTranslation(translationX, translationY);
        }
    }


    /**
     * The values are stored even without a filter group, so changeFilter can apply them later.
     */
    public void setZoomScale(Zoom zoom, float zoomScale) {
        this.mZoom = zoom;
        this.mZoomScale = zoomScale;
        if (mRealTimeFilter != null) {
            mRealTimeFilter.changeZoomScale(zoom, zoomScale);
        }
    }


    public void setFileRenderer(boolean fileRenderer) {
        isFileRenderer = fileRenderer;
    }


    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
        if (mRealTimeFilter != null)
            mRealTimeFilter.changeTranslation(translationX, translationY);
    }

    /**
     * Vertex and texture-coordinate arrays affect DisplayFilter only, and are ignored before
     * onSurfaceCreated.
     */
    public void setTexCoordArray(float[] array) {
        if (mDisplayFilter != null)
            mDisplayFilter.setTexCoordArray(GlUtils.createFloatBuffer(array));
    }

    public void setVertexArray(float[] array) {
        if (mDisplayFilter != null)
            mDisplayFilter.setVertexArray(GlUtils.createFloatBuffer(array));
    }

    public float[] getVertexArray(){
        if(mDisplayFilter==null)
            return TextureRotationUtils.CubeVertices;
        FloatBuffer floatBuffer= mDisplayFilter.getVertexArray();
        // Copies the buffer into a new array of limit() floats, so callers can change the result
        // without touching the filter.
        float[] vertexArray = new float[floatBuffer.limit()];
        floatBuffer.get(vertexArray);
        return vertexArray;
    }

    public float[] getTexCoordArray(){
        if(mDisplayFilter==null){
            return TextureRotationUtils.TextureVertices;
        }
        FloatBuffer floatBuffer = mDisplayFilter.getTexCoordArray();
        float[]texCoordArray = new float[floatBuffer.limit()];
        floatBuffer.get(texCoordArray);
        return texCoordArray;
    }

    public FilterType getFilterType() {
        if (mRealTimeFilter != null) {
            return mRealTimeFilter.getFilterType();
        }
        return FilterType.SOURCE;
    }

    /**
     * Reports whether the output differs from the plain picture: a filter other than SOURCE or
     * NONE, a zoom other than 1, a non-zero shift, or a screen scale other than the full types. A
     * null scale counts as unchanged. For example, SOURCE with zoom 1, no shift and FULL_16_TO_9
     * gives false.
     */
    public boolean isFrameChange() {
        if (getFilterType() != FilterType.SOURCE && getFilterType() != FilterType.NONE)
            return true;
        if (mZoomScale != 1f)
            return true;
        if (translationX != 0f || translationY != 0f)
            return true;
        if (PlayInfo.screenScaleType == null || PlayInfo.screenScaleType == ScreenScaleType.FULL || PlayInfo.screenScaleType == ScreenScaleType.FULL_16_TO_9 || PlayInfo.screenScaleType == ScreenScaleType.FULL_4_TO_3)
            return false;
        return true;
    }

    public Zoom getZoom() {
        return mZoom;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public boolean isFileRenderer() {
        return isFileRenderer;
    }

    public void setGlLiveListener(GLLiveListener mGlLiveListener) {
        this.mGlLiveListener = mGlLiveListener;
    }

    public void release() {

        if (mDataFilter != null) {
            mDataFilter.release();
        }
        if (mRealTimeFilter != null) {
            mRealTimeFilter.release();
        }
        if (mDisplayFilter != null) {
            mDisplayFilter.release();

        }

        // Pending packets are discarded. Zero texture sizes keep onDrawFrame idle until a new
        // frame sets them, and setFrameBuffer drops frames until onSurfaceCreated runs again.
        isCreated = false;
        mQueuePackets.clear();

        // onSurfaceCreated creates new textures before drawing resumes.
        textureId = null;
        mTextureWidth = 0;
        mTextureHeight = 0;

        // The display size stays zero until onSurfaceChanged reports a new one.
        mDisplayWidth = 0;
        mDisplayHeight = 0;
    }
}
