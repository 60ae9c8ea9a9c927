/*
 * Connects a MediaFragment to the views in its inflated layout. The constructor looks up six views
 * by id, stores each in a field of the fragment, and sends clicks on the three buttons to the
 * fragment's onClick. unbind undoes this once: it clears the fragment fields and then detaches the
 * click listeners from the button views that the binding kept.
 */
package com.valdelix.gpspro.fragment;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.flyco.tablayout.SlidingTabLayout;
import com.photoalbum.view.CustomViewPager;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;

public class MediaFragment_ViewBinding implements Unbinder {
    private MediaFragment target;

    /**
     * The three button views are kept here as well as in the fragment, so unbind can still remove
     * their listeners after it has nulled the fragment fields.
     */
    private View viewBtnEdit;
    private View viewBtnBack;
    private View viewBtnRemote;

    public MediaFragment_ViewBinding(final MediaFragment target, View source) {
        this.target = target;

        View view;
        // If a view id is missing or the view has another type, the lookup throws and the quoted
        // text names the field in the error.
        target.slidingLayout = Utils.findRequiredViewAsType(source, R.id.sliding_layout, "field 'slidingLayout'", SlidingTabLayout.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", CustomViewPager.class);
        view = Utils.findRequiredView(source, R.id.btn_edit, "field 'btnEdit' and method 'onClick'");
        target.btnEdit = Utils.castView(view, R.id.btn_edit, "field 'btnEdit'", CustomButton.class);
        viewBtnEdit = view;
        // The debouncing listener ignores a click that arrives before an earlier debounced click
        // has been handled on the main thread.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_back, "field 'btnBack' and method 'onClick'");
        target.btnBack = Utils.castView(view, R.id.btn_back, "field 'btnBack'", CustomButton.class);
        viewBtnBack = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.ivHead = Utils.findRequiredViewAsType(source, R.id.iv_head, "field 'ivHead'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.btn_remote, "field 'btnRemote' and method 'onClick'");
        target.btnRemote = Utils.castView(view, R.id.btn_remote, "field 'btnRemote'", CustomButton.class);
        viewBtnRemote = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
    }

    @Override
    public void unbind() {
        MediaFragment target = this.target;
        // A second call to unbind throws, because the first call nulls target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.slidingLayout = null;
        target.viewPager = null;
        target.btnEdit = null;
        target.btnBack = null;
        target.ivHead = null;
        target.btnRemote = null;

        // Each listener captures the fragment, so the views would keep the fragment reachable
        // until their listeners are cleared.
        viewBtnEdit.setOnClickListener(null);
        viewBtnEdit = null;
        viewBtnBack.setOnClickListener(null);
        viewBtnBack = null;
        viewBtnRemote.setOnClickListener(null);
        viewBtnRemote = null;
    }
}
