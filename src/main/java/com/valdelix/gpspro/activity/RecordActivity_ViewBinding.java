/*
 * Connects RecordActivity's list and its three summary text fields to the layout and routes
 * back-button clicks to its onClick; unbind reverses this.
 */
package com.valdelix.gpspro.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.gpspro.R;

public class RecordActivity_ViewBinding implements Unbinder {
  private RecordActivity target;

  private View viewBtnBack;

  @UiThread
  public RecordActivity_ViewBinding(RecordActivity target) {
    // Uses the window's decor view as root, so it only works after setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecordActivity_ViewBinding(final RecordActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view is of another type.
    target.rvRecord = Utils.findRequiredViewAsType(source, R.id.rv_record, "field 'rvRecord'", RecyclerView.class);
    target.tvTotalMileage = Utils.findRequiredViewAsType(source, R.id.tv_total_mileage, "field 'tvTotalMileage'", TextView.class);
    target.tvMeanSpeed = Utils.findRequiredViewAsType(source, R.id.tv_mean_speed, "field 'tvMeanSpeed'", TextView.class);
    target.tvMeanAltitude = Utils.findRequiredViewAsType(source, R.id.tv_mean_altitude, "field 'tvMeanAltitude'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    viewBtnBack = view;
    // The debouncing listener ignores clicks until the main thread runs the step it posts after
    // each click, so a burst of taps before that step calls onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecordActivity target = this.target;
    // A second unbind throws. The first clears every field and the listener so the binding holds
    // no views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvRecord = null;
    target.tvTotalMileage = null;
    target.tvMeanSpeed = null;
    target.tvMeanAltitude = null;

    viewBtnBack.setOnClickListener(null);
    viewBtnBack = null;
  }
}
