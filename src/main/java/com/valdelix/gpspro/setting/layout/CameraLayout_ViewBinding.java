/*
 * Wires the views of a CameraLayout's inflated layout into its fields and sends clicks back to it.
 * The constructor looks up each required view by id in the source view, casts it to the field's
 * type and stores it on the target. Six buttons also get a debouncing click listener, and each
 * listener forwards the clicked view to the target's single onClick(View). unbind reverses all of
 * this once: it clears the target's fields, detaches those listeners and drops every held
 * reference, so it must follow construction and cannot be called twice.
 */
package com.valdelix.gpspro.setting.layout;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.gpspro.R;

public class CameraLayout_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null, and a second unbind detects that to refuse.
   */
  private CameraLayout target;

  /**
   * The clickable views are kept here only so unbind can remove their listeners; the layout bound
   * without a listener needs no such field.
   */
  private View cameraClearView;
  private View cameraFluencyView;
  private View cameraAutoView;
  private View line1View;
  private View line2View;
  private View line3View;

  public CameraLayout_ViewBinding(final CameraLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails with the quoted description when the id is absent from source, so a
    // layout missing any of these ids cannot be bound at all.
    view = Utils.findRequiredView(source, R.id.camera_clear, "field 'cameraClear' and method 'onClick'");
    target.cameraClear = Utils.castView(view, R.id.camera_clear, "field 'cameraClear'", Button.class);
    cameraClearView = view;
    // Each listener passes the view itself to onClick, so the target tells the six buttons apart
    // by that view, for example by its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_fluency, "field 'cameraFluency' and method 'onClick'");
    target.cameraFluency = Utils.castView(view, R.id.camera_fluency, "field 'cameraFluency'", Button.class);
    cameraFluencyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.camera_auto, "field 'cameraAuto' and method 'onClick'");
    target.cameraAuto = Utils.castView(view, R.id.camera_auto, "field 'cameraAuto'", Button.class);
    cameraAutoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound with a type check but no listener, so no view reference is kept for it.
    target.videoResolutionLayout = Utils.findRequiredViewAsType(source, R.id.video_resolution, "field 'videoResolutionLayout'", LinearLayout.class);
    // The ids line1, line2 and line3 fill btnCross, btnWell and btnPlusSign in that order.
    view = Utils.findRequiredView(source, R.id.line1, "field 'btnCross' and method 'onClick'");
    target.btnCross = Utils.castView(view, R.id.line1, "field 'btnCross'", Button.class);
    line1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line2, "field 'btnWell' and method 'onClick'");
    target.btnWell = Utils.castView(view, R.id.line2, "field 'btnWell'", Button.class);
    line2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.line3, "field 'btnPlusSign' and method 'onClick'");
    target.btnPlusSign = Utils.castView(view, R.id.line3, "field 'btnPlusSign'", Button.class);
    line3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    CameraLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the work below, so the check above throws on any later call.
    this.target = null;

    target.cameraClear = null;
    target.cameraFluency = null;
    target.cameraAuto = null;
    target.videoResolutionLayout = null;
    target.btnCross = null;
    target.btnWell = null;
    target.btnPlusSign = null;

    // Removing each listener drops the anonymous listener's captured reference to the target.
    cameraClearView.setOnClickListener(null);
    cameraClearView = null;
    cameraFluencyView.setOnClickListener(null);
    cameraFluencyView = null;
    cameraAutoView.setOnClickListener(null);
    cameraAutoView = null;
    line1View.setOnClickListener(null);
    line1View = null;
    line2View.setOnClickListener(null);
    line2View = null;
    line3View.setOnClickListener(null);
    line3View = null;
  }
}
