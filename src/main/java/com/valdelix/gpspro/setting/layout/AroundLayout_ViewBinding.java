/*
 * Wires an AroundLayout to its inflated view. The constructor looks up four required views into
 * the target's fields and attaches a debounced click listener to btn_save that calls onClick;
 * unbind clears those fields and the listener.
 */
package com.valdelix.gpspro.setting.layout;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.valdelix.gpspro.R;

public class AroundLayout_ViewBinding implements Unbinder {
  private AroundLayout target;

  private View view7f090060;

  @UiThread
  public AroundLayout_ViewBinding(AroundLayout target, View view) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is of another type, so the layout must
    // contain all four views.
    target.tvAroundLabel = Utils.findRequiredViewAsType(view, R.id.tv_around_label, "field 'tvAroundLabel'", TextView.class);
    target.tvAroundDefault = Utils.findRequiredViewAsType(view, R.id.tv_around_default, "field 'tvAroundDefault'", TextView.class);
    target.sbAround = Utils.findRequiredViewAsType(view, R.id.sb_around, "field 'sbAround'", SeekBar.class);
    target.tvAroundValue = Utils.findRequiredViewAsType(view, R.id.tv_around_value, "field 'tvAroundValue'", TextView.class);
    View view1;
    view1 = Utils.findRequiredView(view, R.id.btn_save, "method 'onClick'");
    view7f090060 = view1;
    // DebouncingOnClickListener drops rapid repeat clicks, so one tap saves once.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AroundLayout target = this.target;
    // A second unbind throws, because target was nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAroundLabel = null;
    target.tvAroundDefault = null;
    target.sbAround = null;
    target.tvAroundValue = null;

    view7f090060.setOnClickListener(null);
    view7f090060 = null;
  }
}
