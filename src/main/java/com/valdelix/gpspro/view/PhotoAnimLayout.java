package com.valdelix.gpspro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Overlay shown while a large photo is received from the camera: it shows a progress message. The
 * screen hands it the listener that shows, updates and hides it (onStartAnim, onProgress,
 * onComplete).
 */
public class PhotoAnimLayout extends FrameLayout {

    public interface OnPicturesAnimListener {
        void onStartAnim();

        void onProgress(int progress);

        void onComplete();
    }

    private OnPicturesAnimListener onPicturesAnimListener;
    private final TextView messageView;

    public PhotoAnimLayout(Context context) {
        this(context, null);
    }

    public PhotoAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        messageView.setGravity(Gravity.CENTER);
        addView(messageView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setMessage(String message) {
        messageView.setText(message);
    }

    public void setPicturesAnimListener(OnPicturesAnimListener listener) {
        this.onPicturesAnimListener = listener;
    }
}
