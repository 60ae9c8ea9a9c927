/*
 * Keeps the popup's texts, picture and slider visibility in fields, so setters can run before the
 * views exist. onCreate binds the views, installs the slider handler and calls apply, and every
 * setter calls apply again, which writes to the views only once they are bound. The slider acts
 * only on release: at its maximum it calls the unlock listener and dismisses, and otherwise it is
 * returned to 0.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;

/**
 * Slide-to-confirm popup: a title, a message, a hint and a slider. Sliding all the way to the end
 * calls the unlock listener and closes the popup; letting go earlier sends the slider back.
 * The flight variant (constructor flag true) also shows a picture and starts with the take-off
 * texts, which setRes / setTitle / setMessage / setHint replace. Setters may be called before
 * show(); they are applied when the popup is built.
 */
public class SlidePopupView extends CenterPopupView {

    public interface OnUnLockListener {
        void onSuccess();
    }

    /**
     * Fixed at construction, this flag decides the picture's visibility and whether the take-off
     * texts are preset. Without it, title, message and hint start as null until they are set.
     */
    private final boolean isFlight;
    private OnUnLockListener onUnLockListener;
    private int res = R.drawable.ic_popu_fly;
    private CharSequence title;
    private CharSequence message;
    private CharSequence hint;
    private boolean slideVisible = true;

    private ImageView ivRes;
    private TextView tvTitle;
    private TextView tvMessage;
    private TextView tvHint;
    private SeekBar sbSlide;

    public SlidePopupView(@NonNull Context context) {
        this(context, false);
    }

    public SlidePopupView(@NonNull Context context, boolean isFlight) {
        super(context);
        this.isFlight = isFlight;
        if (isFlight) {
            title = context.getString(R.string.slide_fly_title);
            message = context.getString(R.string.slide_fly_message);
            hint = context.getString(R.string.slide_fly_hint);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_slide_layout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ivRes = findViewById(R.id.iv_slide_res);
        tvTitle = findViewById(R.id.tv_slide_title);
        tvMessage = findViewById(R.id.tv_slide_message);
        tvHint = findViewById(R.id.tv_slide_hint);
        sbSlide = findViewById(R.id.sb_slide);
        sbSlide.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Only a release at the very end counts: with max 100, a release at 99 just snaps
                // back.
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    if (onUnLockListener != null) {
                        // The listener runs before dismiss, so it sees the popup still showing.
                        onUnLockListener.onSuccess();
                    }
                    dismiss();
                }
                // Runs in both cases, so a reused popup starts with the slider at 0.
                seekBar.setProgress(0);
            }
        });
        apply();
    }

    private void apply() {
        // tvTitle is bound in onCreate, so before that the values are only stored and this call
        // does nothing.
        if (tvTitle == null) {
            return;
        }
        ivRes.setVisibility(isFlight ? View.VISIBLE : View.GONE);
        ivRes.setImageResource(res);
        tvTitle.setText(title);
        tvMessage.setText(message);
        // A null or empty message hides its line, while the title is shown even when empty.
        tvMessage.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        tvHint.setText(hint);
        // Hint and slider share one flag, so hiding the slider also hides the hint.
        tvHint.setVisibility(slideVisible ? View.VISIBLE : View.GONE);
        sbSlide.setVisibility(slideVisible ? View.VISIBLE : View.GONE);
    }

    public void setOnUnLockListener(OnUnLockListener listener) {
        this.onUnLockListener = listener;
    }

    public void setTitle(String title) {
        this.title = title;
        apply();
    }

    /**
     * Takes any CharSequence, so styled text keeps its spans, unlike setMessage, which takes a
     * String.
     */
    public void setCharMessage(CharSequence message) {
        this.message = message;
        apply();
    }

    public void setMessage(String message) {
        this.message = message;
        apply();
    }

    public void setHint(String hint) {
        this.hint = hint;
        apply();
    }

    public void setRes(@DrawableRes int res) {
        this.res = res;
        apply();
    }

    public void setSlideVisible(boolean visible) {
        this.slideVisible = visible;
        apply();
    }
}
