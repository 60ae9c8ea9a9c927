package com.valdelix.gpspro.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.cache.ACache;

import butterknife.ButterKnife;

/**
 * A page of the settings popup. It is not a View itself (pages declare their own
 * setEnabled(boolean)); it holds the page's view, inflated from getResId() and bound (the page's
 * _ViewBinding) in the constructor, which SettingFactory puts into the popup's frame.
 * SettingFactory.add calls initData() once, after the subclass is fully constructed. The page
 * lives as long as its popup: onDestroy() runs on every close and must leave the page usable for
 * the next open.
 */
public abstract class BaseLayout {

    /** The popup holding the page, or null for pages built with (Context). */
    protected CenterPopupView mPView;
    protected ACache mACache;

    private final Context context;
    private final View mView;

    public BaseLayout(@NonNull Context context) {
        this(context, null);
    }

    public BaseLayout(@NonNull Context context, CenterPopupView p) {
        this.context = context;
        mPView = p;
        mACache = ACache.get(context);
        // A parent only for the root's layout params; the page is attached by SettingFactory.
        mView = LayoutInflater.from(context).inflate(getResId(), new FrameLayout(context), false);
        ButterKnife.bind(this, mView);
    }

    public abstract int getResId();

    /** Fills the bound views; called once by SettingFactory.add. */
    public void initData() {
    }

    /** The page was put into the popup's frame. */
    public void onResume() {
    }

    /** The popup closes. */
    public void onDestroy() {
    }

    /** A status from the device (SettingPopupView.setNotifyStatus), e.g. 4 = settings ack. */
    public <T> void onNotifyStatus(int status, T data) {
    }

    public Context getContext() {
        return context;
    }

    /** The page's root view. */
    public View getView() {
        return mView;
    }

    public String getString(int resId) {
        return context.getString(resId);
    }
}
