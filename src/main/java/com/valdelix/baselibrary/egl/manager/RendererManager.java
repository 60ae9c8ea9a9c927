/*
 * Gives app code one shared entry point to the SurfaceRenderer that draws into a GLSurfaceView.
 * init must run first: it selects GLES 2, installs the renderer, switches to on-demand rendering
 * and hands the view's Context to ParamsManager. Until then, setters return without effect and
 * getters return defaults: no zoom change, zero translation, the default vertex arrays and the
 * SOURCE filter. Frames and filter changes reach the GL thread through queueEvent, followed by
 * requestRender. release frees the renderer and drops the shared instance.
 */
package com.valdelix.baselibrary.egl.manager;

import android.content.Context;
import android.opengl.GLSurfaceView;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.render.SurfaceRenderer;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.live.GLLiveListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.PlayInfo;

import java.io.File;

public class RendererManager {

    private String TAG = "RendererManager";

    private static RendererManager mInstance;

    private GLSurfaceView mSurfaceView;
    private SurfaceRenderer mSurfaceRender;
    private Context mContext;
    //是否开始渲染
    private boolean isStartRender = true;

    /**
     * Latest packet from setFrameBuffer, written on the caller's thread and read inside the queued
     * GL task.
     */
    private DataPacket mDataPacket;

    /**
     * Kept so the queued task applies the most recent choice even if several calls arrive before
     * it runs.
     */
    private FilterType mFilterType;


    private RendererManager() {
    }

    public static RendererManager getInstance() {
        if (mInstance == null)
            mInstance = new RendererManager();
        return mInstance;
    }

    public void init(GLSurfaceView surfaceView, SurfaceRenderer surfaceRender) {
        this.mSurfaceView = surfaceView;
        this.mSurfaceRender = surfaceRender;

        // GLSurfaceView requires the client version to be set before setRenderer.
        mSurfaceView.setEGLContextClientVersion(2);
        mSurfaceView.setRenderer(mSurfaceRender);
        // In when-dirty mode, a frame is drawn only after requestRender, so every path that must
        // update the screen calls it.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mContext = mSurfaceView.getContext();
        ParamsManager.context = mContext;
    }

    /**
     * 设置是否VR
     **/
    public void switchVR(boolean isVr) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.switchVR(isVr);
    }

    public void setStartRender(boolean startRender) {
        isStartRender = startRender;
    }

    /**
     * 设置预览滤镜
     *
     * @param filterType 滤镜类型
     */
    public void changeFilter(final FilterType filterType) {
        mFilterType = filterType;
        if (mSurfaceRender == null) {
            return;
        }
        // The filter group is changed on the GL thread, between draws, and a redraw is requested
        // at once.
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mSurfaceRender.changeFilter(mFilterType);
                mSurfaceView.requestRender();
            }
        });
    }

    public FilterType getFilterType() {
        if (mSurfaceRender != null) {
            return mSurfaceRender.getFilterType();
        }
        return FilterType.SOURCE;
    }

    /**
     * 设置放大行为和缩放比例
     *
     * @param zoom      放大行为
     * @param zoomScale 缩放比例
     */
    public void setZoomScale(Zoom zoom, float zoomScale) {
        if (mSurfaceRender == null) {
            return;
        }
        // Unlike changeFilter, this runs on the caller's thread and requests no redraw, so the
        // change shows with the next frame drawn.
        mSurfaceRender.setZoomScale(zoom, zoomScale);
    }

    public void setFileRenderer(boolean fileRenderer) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.setFileRenderer(fileRenderer);
    }

    public Zoom getZoom() {
        if (mSurfaceRender == null) {
            return Zoom.CENTER_INVARIANT;
        }
        return mSurfaceRender.getZoom();
    }

    public float getZoomScale() {
        if (mSurfaceRender == null) {
            return 1f;
        }
        return mSurfaceRender.getZoomScale();
    }

    public float getTranslationX() {
        if (mSurfaceRender == null) {
            return 0f;
        }
        return mSurfaceRender.getTranslationX();
    }

    public float getTranslationY() {
        if (mSurfaceRender == null) {
            return 0f;
        }
        return mSurfaceRender.getTranslationY();
    }

    public boolean isFileRenderer() {
        if (mSurfaceRender == null) {
            return false;
        }
        return mSurfaceRender.isFileRenderer();
    }

    public void setTexCoordArray(float[] array) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.setTexCoordArray(array);
    }

    public void setVertexArray(float[] array) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.setVertexArray(array);
    }

    public float[] getVertexArray() {
        if (mSurfaceRender == null) {
            return TextureRotationUtils.CubeVertices;
        }
        return mSurfaceRender.getVertexArray();
    }

    public float[] getTexCoordArray() {
        if (mSurfaceRender == null) {
            return TextureRotationUtils.TextureVertices;
        }
        return mSurfaceRender.getTexCoordArray();
    }

    public void setTranslation(float translationX, float translationY) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.setTranslation(translationX, translationY);
    }

    /**
     * 主动进行拍照
     *
     * @param pictureFile 照片保存路径
     */
    public void onTakePicture(File pictureFile) {
        if (mSurfaceRender == null) {
            return;
        }
        mSurfaceRender.callTakePicture(pictureFile);
    }

    public void setFrameBuffer(DataPacket dataPacket) {
        // Frames are dropped before init, while rendering is paused through setStartRender(false),
        // and when the packet is null.
        if (mSurfaceRender == null || !isStartRender || dataPacket == null) {
            return;
        }

        mDataPacket = dataPacket;
        // The size goes into the global PlayInfo on the caller's thread before the GL task runs.
        setFrameSize(mDataPacket.getWidth(), mDataPacket.getHeight());
        mSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // This reads the mDataPacket field, not the argument, once. A task that runs after
                // a newer frame arrived sends that newer packet with its own size.
                DataPacket dataPacket = mDataPacket;
                mSurfaceRender.setFrameBuffer(dataPacket, dataPacket.getWidth(), dataPacket.getHeight());
                mSurfaceView.requestRender();
            }
        });
    }

    /**
     * Only writes the global PlayInfo size; the renderer gets its size from the packet in
     * setFrameBuffer.
     */
    public void setFrameSize(int frameWidth, int frameHeight) {
        PlayInfo.frameWidth = frameWidth;
        PlayInfo.frameHeight = frameHeight;
    }

    public void setOnGLLiveListener(GLLiveListener listener) {
        if (mSurfaceRender == null)
            return;
        mSurfaceRender.setGlLiveListener(listener);
    }

    public void release() {
        if (mSurfaceRender != null)
            mSurfaceRender.release();
        if (mSurfaceView != null)
            mSurfaceView = null;
        // The next getInstance returns a new manager, which needs init again.
        mInstance = null;
    }

    /**
     * 播放画面是否改变
     **/
    public boolean isFrameChange() {
        if (this.mSurfaceRender == null) {
            // With no renderer, the picture is reported as changed.
            return true;
        }

        return mSurfaceRender.isFrameChange();
    }


}
