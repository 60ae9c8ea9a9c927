/*
 * Captures what the GL pipeline just drew and saves it as a JPEG. saveFrame must run on the GL
 * thread with the drawn framebuffer bound. It reads RGBA pixels, turns them upright and passes the
 * bitmap to savePicture, which also accepts any bitmap directly. Size and watermark come from
 * setPictureOptions and are read once per save, so a change made during a save applies to the next
 * picture. After a successful write the listener gets the absolute path on the saving thread.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.valdelix.baselibrary.log.LogManager;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.Watermark;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 拍照：在 GL 线程读取刚画好的画面（glReadPixels，显示尺寸），上下翻转，
 * 缩放到要求的分辨率（MediaPixel），加水印，存为 JPEG。
 */
public class TakePictureManager {

    public interface OnSavePicturesListener {
        void onSaved(String path);
    }

    private static volatile TakePictureManager mInstance;

    private OnSavePicturesListener onSavePicturesListener;
    /**
     * Volatile because the options are set on one thread and read on the GL thread.
     */
    private volatile MediaPixel mediaPixel;
    private volatile Watermark watermark;

    private TakePictureManager() {
    }

    public static TakePictureManager getInstance() {
        if (mInstance == null) {
            synchronized (TakePictureManager.class) {
                if (mInstance == null) {
                    mInstance = new TakePictureManager();
                }
            }
        }
        return mInstance;
    }

    public void setOnSavePicturesListener(OnSavePicturesListener listener) {
        this.onSavePicturesListener = listener;
    }

    /**
     * Size and watermark of the next saved picture (null = display size / no watermark).
     */
    public void setPictureOptions(MediaPixel mediaPixel, Watermark watermark) {
        this.mediaPixel = mediaPixel;
        this.watermark = watermark;
    }

    public void saveFrame(String path, int width, int height, boolean isFileRenderer) {
        saveFrame(new File(path), width, height, isFileRenderer);
    }

    /**
     * Reads the current framebuffer (GL thread only).
     *
     * @param isFileRenderer true: stretched to the MediaPixel size; false: display size
     */
    public void saveFrame(File file, int width, int height, boolean isFileRenderer) {
        // Four bytes per RGBA pixel: 1280x720 needs 3,686,400 bytes. glReadPixels reads from the
        // bottom-left corner (0, 0).
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // RGBA bytes match the memory layout of ARGB_8888, so they copy over unchanged.
        bitmap.copyPixelsFromBuffer(buffer);
        // GL rows start at the bottom.
        Matrix flip = new Matrix();
        flip.preScale(1f, -1f);
        // A vertical scale of -1 mirrors the rows. The unflipped bitmap is recycled at once to
        // free its pixel memory.
        Bitmap upright = Bitmap.createBitmap(bitmap, 0, 0, width, height, flip, false);
        bitmap.recycle();
        savePicture(upright, file, isFileRenderer);
    }

    /**
     * Scales, draws the watermark and writes the JPEG; tells the listener.
     */
    public boolean savePicture(Bitmap picture, File file, boolean isFileRenderer) {
        Bitmap out = picture;
        MediaPixel pixel = mediaPixel;
        // Only a file capture with a MediaPixel of a different size is rescaled, and without
        // keeping the aspect: a 1920x1080 read with MediaPixel 1280x960 is stretched to 1280x960.
        if (isFileRenderer && pixel != null
                && (pixel.getWidth() != picture.getWidth() || pixel.getHeight() != picture.getHeight())) {
            out = Bitmap.createScaledBitmap(picture, pixel.getWidth(), pixel.getHeight(), true);
        }
        Watermark mark = watermark;
        if (mark != null && mark.getText() != null && !mark.getText().isEmpty()) {
            // Canvas accepts only mutable bitmaps, and the scaled or flipped bitmap may be
            // immutable, so a mutable copy is drawn on instead.
            if (!out.isMutable()) {
                out = out.copy(Bitmap.Config.ARGB_8888, true);
            }
            drawWatermark(out, mark);
        }
        // The result of mkdirs is not checked; a missing folder then surfaces as the IOException
        // from FileOutputStream below.
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try (OutputStream os = new FileOutputStream(file)) {
            out.compress(Bitmap.CompressFormat.JPEG, 95, os);
        } catch (IOException e) {
            LogUtils.e("保存照片失败 " + e.getMessage());
            LogManager.getInstance().addExceptionLog(e);
            // On a failed write the listener is not called.
            return false;
        }
        LogManager.getInstance().addLog("保存照片 " + file.getAbsolutePath());
        OnSavePicturesListener listener = onSavePicturesListener;
        if (listener != null) {
            listener.onSaved(file.getAbsolutePath());
        }
        return true;
    }

    private void drawWatermark(Bitmap bitmap, Watermark mark) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        // Text size and margin follow the picture height: a 1080-pixel-high picture gets 36 px
        // text with a 27 px margin from the right and bottom edges.
        paint.setTextSize(bitmap.getHeight() / 30f);
        float margin = bitmap.getHeight() / 40f;
        float textWidth = paint.measureText(mark.getText());
        // RIGHT_BOTTOM
        canvas.drawText(mark.getText(), bitmap.getWidth() - textWidth - margin, bitmap.getHeight() - margin, paint);
    }
}
