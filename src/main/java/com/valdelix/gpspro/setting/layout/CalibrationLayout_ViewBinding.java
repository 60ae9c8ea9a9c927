/*
 * Binds both calibration buttons of a CalibrationLayout. Each is looked up as a required view,
 * cast to TextView into the target's field, and given a debounced listener that passes the clicked
 * view to onClick, which switches on its id. unbind clears the fields and the listeners.
 */
package com.valdelix.gpspro.setting.layout;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.gpspro.R;

public class CalibrationLayout_ViewBinding implements Unbinder {
  private CalibrationLayout target;

  private View view7f090061;

  private View view7f090057;

  @UiThread
  public CalibrationLayout_ViewBinding(CalibrationLayout target, View view) {
    this.target = target;

    View view1;
    // findRequiredView throws when the id is absent, and castView throws when the view is not a
    // TextView; the quoted text names the field and method in that error.
    view1 = Utils.findRequiredView(view, R.id.btn_level_calibration, "field 'btnLevelCalibration' and method 'onClick'");
    target.btnLevelCalibration = Utils.castView(view1, R.id.btn_level_calibration, "field 'btnLevelCalibration'", TextView.class);
    view7f090061 = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view1 = Utils.findRequiredView(view, R.id.btn_guide_calibration, "field 'btnGuideCalibration' and method 'onClick'");
    target.btnGuideCalibration = Utils.castView(view1, R.id.btn_guide_calibration, "field 'btnGuideCalibration'", TextView.class);
    view7f090057 = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CalibrationLayout target = this.target;
    // Guards against a second unbind: target is nulled below, so a repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnLevelCalibration = null;
    target.btnGuideCalibration = null;

    view7f090061.setOnClickListener(null);
    view7f090061 = null;
    view7f090057.setOnClickListener(null);
    view7f090057 = null;
  }
}
