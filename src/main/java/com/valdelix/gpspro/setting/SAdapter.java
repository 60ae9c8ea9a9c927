/*
 * Binds each STypeBean to an item_setting row as a square CustomButton that shows the bean's image
 * resource, sized by screen orientation at bind time. A click on the button is passed to the
 * registered onItemClickListener with the bean and its current adapter position. The listener can
 * be set after the adapter is built, because it is read only when a click happens.
 */
package com.valdelix.gpspro.setting;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.valdelix.baselibrary.widgets.CustomButton;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.utils.ScreenUtils;

import java.util.List;

public class SAdapter extends BaseQuickAdapter<STypeBean, BaseViewHolder> {

    private onItemClickListener onItemClickListener;

    public SAdapter(List<STypeBean> data) {
        super(R.layout.item_setting, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, STypeBean item) {
        CustomButton view = helper.getView(R.id.iv_setting);
        helper.setImageResource(R.id.iv_setting, item.getRes());
        // The cast assumes the button's parent in item_setting is a LinearLayout; any other parent
        // type throws ClassCastException.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
        // Compares dp width with dp height: a screen wider than it is tall gets a 60dp square,
        // otherwise 120dp.
        if (ScreenUtils.getDpWidth(mContext) > ScreenUtils.getDpHeight(mContext)) {
            lp.width = ScreenUtils.dp2px(mContext, 60);
            lp.height = ScreenUtils.dp2px(mContext, 60);
        } else {
            lp.width = ScreenUtils.dp2px(mContext, 120);
            lp.height = ScreenUtils.dp2px(mContext, 120);
        }
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.ItemClick(item, helper.getAdapterPosition());
                }
            }
        });

    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void ItemClick(STypeBean sTypeBean, int position);
    }
}
