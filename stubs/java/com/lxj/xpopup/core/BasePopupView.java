/*
 * Replacement for XPopup's BasePopupView (XPopup is not served): a popup laid over the activity's
 * window. show() adds it to the decor view (on the first show the subclass layout is inflated and
 * onCreate() runs), dismiss() removes it and calls onDismiss(). A tap on the backdrop or Back
 * closes it when the options allow.
 */
package com.lxj.xpopup.core;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lxj.xpopup.enums.PopupAnimation;

public abstract class BasePopupView extends FrameLayout {

    public PopupInfo popupInfo = new PopupInfo();
    protected FrameLayout contentContainer;
    private boolean created;
    private boolean showing;

    public BasePopupView(Context context) {
        super(context);
        setClickable(true);
        setFocusableInTouchMode(true);
        contentContainer = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                int maxW = getMaxWidth();
                int maxH = popupInfo.maxHeight > 0 ? popupInfo.maxHeight : getMaxHeight();
                if (maxW > 0) widthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxW, MeasureSpec.getSize(widthMeasureSpec)), MeasureSpec.AT_MOST);
                if (maxH > 0) heightMeasureSpec = MeasureSpec.makeMeasureSpec(Math.min(maxH, MeasureSpec.getSize(heightMeasureSpec)), MeasureSpec.AT_MOST);
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        contentContainer.setClickable(true);
        addView(contentContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, getContentGravity()));
        setOnClickListener(v -> {
            if (popupInfo.dismissOnTouchOutside) dismiss();
        });
    }

    protected int getContentGravity() {
        return Gravity.CENTER;
    }

    /** The subclass layout, inflated into the content on the first show; 0 for none. */
    protected int getImplLayoutId() {
        return 0;
    }

    protected int getMaxWidth() {
        return 0;
    }

    protected int getMaxHeight() {
        return 0;
    }

    protected void onCreate() {
    }

    protected void onShow() {
    }

    protected void onDismiss() {
    }

    private Activity findActivity() {
        Context c = getContext();
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /**
     * Adds the popup and calls onShow() at once, with no show animation, unlike XPopup, which
     * first runs the animation chosen by popupAnimation and calls onShow() when it ends.
     */
    public BasePopupView show() {
        if (showing) return this;
        Activity activity = findActivity();
        if (activity == null || activity.isFinishing()) return this;
        if (!created) {
            created = true;
            if (getImplLayoutId() != 0)
                LayoutInflater.from(getContext()).inflate(getImplLayoutId(), contentContainer, true);
            onCreate();
        }
        setBackgroundColor(popupInfo.hasShadowBg ? Color.parseColor("#7F000000") : Color.TRANSPARENT);
        contentContainer.setTranslationX(popupInfo.offsetX);
        // TranslateFromRight only pins the content to the right edge here, and nothing slides in.
        if (popupInfo.popupAnimation == PopupAnimation.TranslateFromRight) {
            ((LayoutParams) contentContainer.getLayoutParams()).gravity = Gravity.END | Gravity.CENTER_VERTICAL;
        }
        ((ViewGroup) activity.getWindow().getDecorView()).addView(this,
                new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        showing = true;
        requestFocus();
        onShow();
        return this;
    }

    /**
     * Removes the popup and calls onDismiss() at once, unlike XPopup, which first runs a dismiss
     * animation.
     */
    public void dismiss() {
        if (!showing) return;
        showing = false;
        if (getParent() instanceof ViewGroup) ((ViewGroup) getParent()).removeView(this);
        onDismiss();
    }

    public boolean isShow() {
        return showing;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && showing) {
            if (popupInfo.dismissOnBackPressed) dismiss();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
