/*
 * Holds the real-time filter chain and the user's zoom, translation and rotation, turning the last
 * three into a model matrix set on the first filter. drawFrameBuffer feeds each filter's output
 * texture into the next. Size changes are forwarded to every filter and rebuild their FBOs.
 * changeFilter swaps the chain for a new filter and replays the stored sizes and matrix; it must
 * run on the GL thread because it deletes and creates GL objects.
 */
package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.util.Zoom;

import java.util.ArrayList;
import java.util.List;

/**
 * 实时滤镜组：依次经过组内滤镜（各自的 FBO），并带放大 / 平移 / 旋转（模型矩阵，作用在第一个滤镜上）。
 * Zoom.CENTER_VARIABLE 的放大在这里按平移后的中心进行；Zoom.CENTER_INVARIANT 的放大由显示坐标
 * （DisplayCoordHelper -> ParamsManager）完成，这里不再放大。
 */
public class AFilterGroup {

    /**
     * After construction and after each changeFilter the list holds exactly one filter.
     */
    private final List<AFilter> mFilters = new ArrayList<>();
    private FilterType mFilterType;
    private int mInputWidth;
    private int mInputHeight;
    private int mDisplayWidth;
    private int mDisplayHeight;

    /**
     * With this default mode updateMatrix produces a pure rotation, so at angle 0 the first filter
     * draws untransformed.
     */
    private Zoom mZoom = Zoom.CENTER_INVARIANT;
    private float mZoomScale = 1f;
    private float mTranslationX;
    private float mTranslationY;
    private float mRotationAngle;

    public AFilterGroup(FilterType filterType) {
        mFilterType = filterType;
        mFilters.add(FilterManager.createFilter(filterType));
    }

    public void onInputSizeChanged(int width, int height) {
        mInputWidth = width;
        mInputHeight = height;
        for (AFilter filter : mFilters) {
            filter.onInputSizeChanged(width, height);
            filter.initFramebuffer(width, height);
        }
    }

    public void onDisplayChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
        for (AFilter filter : mFilters) {
            filter.onDisplayChanged(width, height);
        }
    }

    /**
     * Runs the texture through every filter; returns the last output texture.
     */
    public int drawFrameBuffer(int textureId) {
        int texture = textureId;
        for (AFilter filter : mFilters) {
            texture = filter.drawFrameBuffer(texture);
        }
        return texture;
    }

    public void changeFilter(FilterType filterType) {
        // Asking for the current type keeps the existing filter and its FBO.
        if (filterType == mFilterType) {
            return;
        }
        mFilterType = filterType;
        // Old GL objects are freed before the list is cleared, since the list is the only handle
        // to them here.
        release();
        mFilters.clear();
        AFilter filter = FilterManager.createFilter(filterType);
        mFilters.add(filter);
        // Sizes are replayed only when known; with no input size the new filter has no FBO and
        // passes its input through.
        if (mInputWidth > 0 && mInputHeight > 0) {
            filter.onInputSizeChanged(mInputWidth, mInputHeight);
            filter.initFramebuffer(mInputWidth, mInputHeight);
        }
        if (mDisplayWidth > 0 && mDisplayHeight > 0) {
            filter.onDisplayChanged(mDisplayWidth, mDisplayHeight);
        }
        // The new filter starts with an identity matrix, so the stored zoom, translation and
        // rotation must be applied again.
        updateMatrix();
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    public void changeZoomScale(Zoom zoom, float zoomScale) {
        mZoom = zoom;
        mZoomScale = zoomScale;
        updateMatrix();
    }

    public void changeTranslation(float translationX, float translationY) {
        mTranslationX = translationX;
        mTranslationY = translationY;
        updateMatrix();
    }

    public void changeRotationAngle(float rotationAngle) {
        mRotationAngle = rotationAngle;
        updateMatrix();
    }

    /**
     * Model matrix of the first filter: rotation about the centre, then (CENTER_VARIABLE) the
     * picture moved by the translation and scaled; translation is in normalised device units.
     */
    private void updateMatrix() {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        if (mZoom == Zoom.CENTER_VARIABLE) {
            // The Matrix calls post-multiply, so vertices are rotated first, then scaled, then
            // moved. With translation (0.5, 0), scale 2 and angle 0, the point (1, 0) goes to (2,
            // 0) and then to (2.5, 0).
            Matrix.translateM(matrix, 0, mTranslationX, mTranslationY, 0f);
            Matrix.scaleM(matrix, 0, mZoomScale, mZoomScale, 1f);
        }
        Matrix.rotateM(matrix, 0, mRotationAngle, 0f, 0f, 1f);
        if (!mFilters.isEmpty()) {
            mFilters.get(0).setMVPMatrix(matrix);
        }
    }

    public void release() {
        for (AFilter filter : mFilters) {
            filter.release();
        }
    }
}
