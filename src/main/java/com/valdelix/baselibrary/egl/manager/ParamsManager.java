/*
 * Holds the render settings as volatile fields in a lazily created singleton. The setters for
 * filter, zoom, translation and rotation store the new value and then call onRealtimeFilterChanged
 * on the caller's thread. The listener should therefore only schedule work and read the values
 * back through the getters on the GL thread. Display coordinates are replaced wholesale and
 * signalled through onDisplayCoordChanged. Record coordinates and the display mode are stored
 * without any notification.
 */
package com.valdelix.baselibrary.egl.manager;

import android.content.Context;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.Display;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ScreenScaleType;

import java.nio.FloatBuffer;

/**
 * 渲染参数：滤镜、放大、平移、旋转、显示方式、显示 / 录像坐标、拍照路径。
 * FunctionHelper 等在任意线程写入；渲染器（RenderManager 所在的 GL 线程）在收到通知后读取。
 */
public class ParamsManager {

    public static Context context;

    /**
     * The renderer's side: told when the real-time filter parameters or the display coordinates
     * change, so it can apply them on its GL thread.
     */
    public interface OnParamsChangeListener {
        void onRealtimeFilterChanged();

        void onDisplayCoordChanged();

        void onTakePicture();

        void onScreenScaleChanged(ScreenScaleType screenScaleType);
    }

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile ParamsManager mInstance;

    private volatile FilterType filterType = FilterType.SOURCE;
    private volatile Zoom zoom = Zoom.CENTER_INVARIANT;
    private volatile float zoomScale = 1f;
    private volatile float translationX;
    private volatile float translationY;
    private volatile float rotationAngle;
    private volatile Display display = Display.SINGLE;
    private volatile String picturePath = "";
    private volatile FloatBuffer vertexCoordDisplay = GlUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
    private volatile FloatBuffer textureCoordDisplay = GlUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
    private volatile float[] vertexCoordRecord = TextureRotationUtils.CubeVertices.clone();
    private volatile float[] textureCoordRecord = TextureRotationUtils.TextureVertices.clone();
    /**
     * Not volatile; each notify copies it into a local first, so the null check and the call use
     * the same reference.
     */
    private OnParamsChangeListener onParamsChangeListener;

    private ParamsManager() {
    }

    public static ParamsManager getInstance() {
        if (mInstance == null) {
            synchronized (ParamsManager.class) {
                if (mInstance == null) {
                    mInstance = new ParamsManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnParamsChangeListener(OnParamsChangeListener listener) {
        this.onParamsChangeListener = listener;
    }

    private void notifyRealtimeFilter() {
        OnParamsChangeListener listener = onParamsChangeListener;
        if (listener != null) listener.onRealtimeFilterChanged();
    }

    private void notifyDisplayCoord() {
        OnParamsChangeListener listener = onParamsChangeListener;
        if (listener != null) listener.onDisplayCoordChanged();
    }

    public FilterType getFilterType() {
        return filterType;
    }

    public void setFilterType(FilterType filterType) {
        // The value is written before notifying, so a listener reading the getter sees the new
        // type.
        this.filterType = filterType;
        notifyRealtimeFilter();
    }

    public Zoom getZoom() {
        return zoom;
    }

    public float getZoomScale() {
        return zoomScale;
    }

    public void setZoomScale(Zoom zoom, float zoomScale) {
        this.zoom = zoom;
        // Both fields are set before the single notification, so the listener is told once per
        // pair.
        this.zoomScale = zoomScale;
        notifyRealtimeFilter();
    }

    public float getTranslationX() {
        return translationX;
    }

    public float getTranslationY() {
        return translationY;
    }

    public void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
        notifyRealtimeFilter();
    }

    public float getRotationAngle() {
        return rotationAngle;
    }

    public void setRotationAngle(float rotationAngle) {
        this.rotationAngle = rotationAngle;
        notifyRealtimeFilter();
    }

    public Display getDisplay() {
        return display;
    }

    public void setDisplay(Display display) {
        // No notification: the renderer picks this up only when it next reads getDisplay.
        this.display = display;
    }

    /**
     * Empty when no picture is asked for.
     */
    public String getPicturePath() {
        return picturePath;
    }

    /**
     * Asks the renderer for a picture of the next drawn frame, saved at path.
     */
    public void takePicture(String path) {
        // Null is stored as the empty string, which getPicturePath uses to mean no request.
        this.picturePath = path == null ? "" : path;
        OnParamsChangeListener listener = onParamsChangeListener;
        if (listener != null) listener.onTakePicture();
    }

    public void notifyScreenScale(ScreenScaleType screenScaleType) {
        OnParamsChangeListener listener = onParamsChangeListener;
        if (listener != null) listener.onScreenScaleChanged(screenScaleType);
    }

    public FloatBuffer getTextureCoordDisplay() {
        // Rewound on every read so the caller always starts at the first coordinate, whatever
        // position an earlier user left.
        textureCoordDisplay.position(0);
        return textureCoordDisplay;
    }

    public FloatBuffer getVertexCoordDisplay() {
        vertexCoordDisplay.position(0);
        return vertexCoordDisplay;
    }

    public void updateDisplayCoordRenderer(float[] vertex, float[] texture) {
        // New buffers replace the references and this code never writes into the previous ones, so
        // a reader still holding the old pair keeps a complete set.
        vertexCoordDisplay = GlUtils.createFloatBuffer(vertex);
        textureCoordDisplay = GlUtils.createFloatBuffer(texture);
        notifyDisplayCoord();
    }

    public void updateDisplayCoordRecord(float[] vertex, float[] texture) {
        // The arrays are kept as given, with no copy and no notification, so later changes the
        // caller makes to them show through.
        vertexCoordRecord = vertex;
        textureCoordRecord = texture;
    }
}
