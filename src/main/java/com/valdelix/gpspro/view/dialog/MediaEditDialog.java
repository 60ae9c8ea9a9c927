/*
 * Bottom action bar built as a plain Dialog. The constructor sets up the window and wires three
 * text buttons to one click listener that forwards to OnMediaEditListener, and dismissing the
 * dialog forwards onDismiss. Back is handed to the owning activity instead of closing the dialog
 * here.
 */
package com.valdelix.gpspro.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.valdelix.gpspro.R;

/**
 * Bar of media edit actions (delete, select all, share) shown at the bottom while a media page is
 * in edit mode. It does not block the page behind it, so files can still be tapped to select them.
 */
public class MediaEditDialog extends Dialog {

    private OnMediaEditListener onMediaEditListener;

    public MediaEditDialog(Context context) {
        super(context);
        // The context has to be an Activity, since any other context fails this cast.
        setOwnerActivity((Activity) context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_media_edit);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // There is no dimming, and FLAG_NOT_TOUCH_MODAL passes touches outside the bar to the
            // window behind, which keeps the page usable during edit mode.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        }
        // clickListener is a field initializer, which runs before this constructor body, so it is
        // already set here.
        findViewById(R.id.tv_media_delete).setOnClickListener(clickListener);
        findViewById(R.id.tv_media_all).setOnClickListener(clickListener);
        findViewById(R.id.tv_media_share).setOnClickListener(clickListener);
        setOnDismissListener(dialog -> {
            if (onMediaEditListener != null) {
                onMediaEditListener.onDismiss();
            }
        });
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a listener, taps are ignored and the bar stays open.
            if (onMediaEditListener == null) {
                return;
            }
            int id = view.getId();
            if (id == R.id.tv_media_delete) {
                onMediaEditListener.onDelete();
            } else if (id == R.id.tv_media_all) {
                onMediaEditListener.onAll();
            } else if (id == R.id.tv_media_share) {
                onMediaEditListener.onShare();
            }
        }
    };

    /** Back is the media screen's Back, which ends edit mode on its pages. */
    @Override
    public void onBackPressed() {
        // This does not dismiss the dialog; getOwnerActivity returns the activity set in the
        // constructor.
        getOwnerActivity().onBackPressed();
    }

    public void setOnMediaEditListener(OnMediaEditListener onMediaEditListener) {
        this.onMediaEditListener = onMediaEditListener;
    }

    public interface OnMediaEditListener {
        void onDelete();

        void onAll();

        void onShare();

        void onDismiss();
    }
}
