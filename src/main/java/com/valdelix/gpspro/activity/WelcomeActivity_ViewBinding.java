/*
 * Binds WelcomeActivity's views in ButterKnife's way. The constructor looks up nine clickable
 * views under the root, writes three of them into fields of the activity, and gives each a
 * debouncing listener that forwards to the activity's single onClick. It then looks up two more
 * views as plain fields with no listener. Every bound view is also kept here, so that unbind can
 * detach the listeners and null the activity's fields. Construct once, after the layout is set,
 * and unbind once; a second unbind throws.
 */
package com.valdelix.gpspro.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;

/**
 * ButterKnife binder for WelcomeActivity. Every clickable view calls the same onClick, which tells
 * them apart by view id.
 */
public class WelcomeActivity_ViewBinding implements Unbinder {
  /**
   * The bound activity; it is set to null by unbind, which is how a repeated unbind is detected.
   */
  private WelcomeActivity target;

  /**
   * These nine references exist only so that unbind can remove the listeners again.
   */
  private View viewStartBtn;

  private View viewHelpBtn;

  private View viewPhotoBtn;

  private View viewBtnIcp;

  private View viewTest;

  private View viewWelcomeBg;

  private View viewSelectGps;

  private View viewSelectNormal;

  private View viewSelectBg;

  @UiThread
  public WelcomeActivity_ViewBinding(WelcomeActivity target) {
    // Uses the window's decor view as the root, so the ids are searched across the whole window
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public WelcomeActivity_ViewBinding(final WelcomeActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is not in the layout; the text names the field and method for that error
    // message.
    view = Utils.findRequiredView(source, R.id.start_btn, "field 'startBtn' and method 'onClick'");
    // Fails if the view is not a CustomButton, rather than storing a view of the wrong type.
    target.startBtn = Utils.castView(view, R.id.start_btn, "field 'startBtn'", CustomButton.class);
    viewStartBtn = view;
    // The anonymous listener captures the activity through the final parameter target. Debouncing
    // drops a second click that arrives before the first has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Views bound only for the method get no field in the activity, just the listener and a
    // reference kept here.
    view = Utils.findRequiredView(source, R.id.help_btn, "method 'onClick'");
    viewHelpBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.photo_btn, "method 'onClick'");
    viewPhotoBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_icp, "field 'icpBtn' and method 'onClick'");
    target.icpBtn = Utils.castView(view, R.id.btn_icp, "field 'icpBtn'", TextView.class);
    viewBtnIcp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.test, "field 'test' and method 'onClick'");
    target.test = Utils.castView(view, R.id.test, "field 'test'", TextView.class);
    viewTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.welcome_bg, "method 'onClick'");
    viewWelcomeBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_gps, "method 'onClick'");
    viewSelectGps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_normal, "method 'onClick'");
    viewSelectNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.select_bg, "method 'onClick'");
    viewSelectBg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Finds and casts in one step; these two views are only fields and get no listener.
    target.selectImg = Utils.findRequiredViewAsType(source, R.id.select_img, "field 'selectImg'", LinearLayout.class);
    target.selectShow = Utils.findRequiredViewAsType(source, R.id.select_show, "field 'selectShow'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeActivity target = this.target;
    // A second call finds null here and throws instead of clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so the guard above also holds if a later step fails.
    this.target = null;

    target.startBtn = null;
    target.icpBtn = null;
    target.test = null;
    target.selectImg = null;
    target.selectShow = null;

    // The listeners hold the activity through the captured target, so removing them keeps the
    // views from holding it after unbind.
    viewStartBtn.setOnClickListener(null);
    viewStartBtn = null;
    viewHelpBtn.setOnClickListener(null);
    viewHelpBtn = null;
    viewPhotoBtn.setOnClickListener(null);
    viewPhotoBtn = null;
    viewBtnIcp.setOnClickListener(null);
    viewBtnIcp = null;
    viewTest.setOnClickListener(null);
    viewTest = null;
    viewWelcomeBg.setOnClickListener(null);
    viewWelcomeBg = null;
    viewSelectGps.setOnClickListener(null);
    viewSelectGps = null;
    viewSelectNormal.setOnClickListener(null);
    viewSelectNormal = null;
    viewSelectBg.setOnClickListener(null);
    viewSelectBg = null;
  }
}
