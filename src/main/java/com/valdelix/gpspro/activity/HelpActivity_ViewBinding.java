/*
 * Connects HelpActivity's annotated fields to views in its layout and sends clicks on the help
 * picture and the back button to its onClick; unbind undoes all of it.
 */
package com.valdelix.gpspro.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.gpspro.R;

public class HelpActivity_ViewBinding implements Unbinder {
  private HelpActivity target;

  private View viewHelpImg;

  private View viewIvBack;

  @UiThread
  public HelpActivity_ViewBinding(HelpActivity target) {
    // Without a root, views come from the window's decor view, so setContentView must already have
    // run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public HelpActivity_ViewBinding(final HelpActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is absent from the layout.
    view = Utils.findRequiredView(source, R.id.help_img, "field 'helpImg' and method 'onClick'");
    target.helpImg = Utils.castView(view, R.id.help_img, "field 'helpImg'", ImageView.class);
    viewHelpImg = view;
    // Clicks that arrive before the main thread runs the re-enable step posted by the previous
    // click are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.problemsTv = Utils.findRequiredViewAsType(source, R.id.problems_tv, "field 'problemsTv'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewIvBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpActivity target = this.target;
    // Calling unbind twice throws. Otherwise it nulls the fields and listeners so the binding no
    // longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.helpImg = null;
    target.problemsTv = null;

    viewHelpImg.setOnClickListener(null);
    viewHelpImg = null;
    viewIvBack.setOnClickListener(null);
    viewIvBack = null;
  }
}
