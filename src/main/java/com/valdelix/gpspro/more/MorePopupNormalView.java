/*
 * Backs the grid with one MoreNormalBean per function. The beans are built once in the constructor
 * from three parallel arrays and kept in mList, which outlives the adapter. onCreate builds the
 * RecyclerView and its adapter, and each bind reads the bean's current icon, text and selection.
 * setUiSelected and setUiIcon change the beans and notify the adapter only if it exists. So
 * changes made before the adapter is created appear at the first bind. The grid follows the
 * arrays' order, starting with REV, not the enum's order.
 */
package com.valdelix.gpspro.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lxj.xpopup.core.CenterPopupView;
import com.valdelix.gpspro.R;
import com.valdelix.gpspro.rx.RxBus;

import java.util.ArrayList;
import java.util.List;

/**
 * More popup of the normal control screen: an icon grid of the MoreNormalType functions. A tap
 * posts the entry's MoreNormalBean on RxBus; ControlNormalActivity acts on it and updates the
 * entries through setUiSelected / setUiIcon (which also work before the popup was first shown).
 */
public class MorePopupNormalView extends CenterPopupView {

    /**
     * icons, texts and types are read by the same index. They must stay the same length and order,
     * or the constructor throws ArrayIndexOutOfBoundsException or pairs the wrong icon and text.
     */
    private final int[] icons = {R.drawable.ic_more_rev, R.drawable.ic_more_3d, R.drawable.ic_more_ges, R.drawable.ic_more_rocker,
            R.drawable.ic_more_speed_1, R.drawable.ic_more_gravity, R.drawable.ic_more_track, R.drawable.ic_more_roll,
            R.drawable.ic_headless, R.drawable.ic_more_switch_camera, R.drawable.ic_more_camera_adjust, R.drawable.ic_more_vision_obstacle};
    private final int[] texts = {R.string.more_reverse, R.string.more_3d, R.string.more_gestures, R.string.more_rocker,
            R.string.more_speed, R.string.more_gravity, R.string.more_track, R.string.more_roll,
            R.string.text_headless, R.string.more_switch_camera, R.string.more_camera_adjust, R.string.more_vision_obstacle};
    private final MoreNormalType[] types = {MoreNormalType.REV, MoreNormalType._3D, MoreNormalType.GESTURE, MoreNormalType.ROCKER,
            MoreNormalType.SPEED, MoreNormalType.GRAVITY, MoreNormalType.TRACK, MoreNormalType.ROLL,
            MoreNormalType.HEADLESS, MoreNormalType.SWITCH_CAMERA, MoreNormalType.CAMERA_ADJUST, MoreNormalType.VISION_OBSTACLE};

    /**
     * Holds the only UI state. Rebinding always reads from here, so a change survives view
     * recycling.
     */
    private final List<MoreNormalBean> mList = new ArrayList<>();
    private MoreNormalAdapter adapter;

    public MorePopupNormalView(@NonNull Context context) {
        super(context);
        for (int i = 0; i < types.length; i++) {
            MoreNormalBean bean = new MoreNormalBean();
            bean.setIcon(icons[i]);
            bean.setText(texts[i]);
            bean.setType(types[i]);
            // The back-reference lets the subscriber that receives a posted bean update this
            // popup.
            bean.setPopupView(this);
            mList.add(bean);
        }
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.dialog_more_normal_layout;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        RecyclerView rv = findViewById(R.id.rv_more_normal);
        // Four columns, so the twelve entries fill three rows.
        rv.setLayoutManager(new GridLayoutManager(getContext(), 4));
        adapter = new MoreNormalAdapter();
        rv.setAdapter(adapter);
    }

    public void setUiSelected(MoreNormalType type, boolean isSelected) {
        for (int i = 0; i < mList.size(); i++) {
            MoreNormalBean bean = mList.get(i);
            // Only beans whose state actually differs are changed and redrawn, so repeated calls
            // with the same value cost nothing.
            if (bean.getType() == type && bean.isSelected() != isSelected) {
                bean.setSelected(isSelected);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    public void setUiIcon(MoreNormalType type, int iconDrawableId) {
        for (int i = 0; i < mList.size(); i++) {
            MoreNormalBean bean = mList.get(i);
            // Unlike setUiSelected, this redraws even if the icon is unchanged.
            if (bean.getType() == type) {
                bean.setIcon(iconDrawableId);
                if (adapter != null) {
                    adapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Non-static inner class, so it reads mList of the popup directly and needs no copy of the
     * list.
     */
    private class MoreNormalAdapter extends RecyclerView.Adapter<MoreNormalAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final ImageView icon;
            final TextView text;

            Holder(View itemView) {
                super(itemView);
                icon = itemView.findViewById(R.id.iv_more_normal_icon);
                text = itemView.findViewById(R.id.tv_more_normal_text);
            }
        }

        @NonNull
        @Override
        public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_normal, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull Holder holder, int position) {
            MoreNormalBean bean = mList.get(position);
            holder.icon.setImageResource(bean.getIcon());
            holder.text.setText(bean.getText());
            // A selected entry shows its icon and text highlighted.
            holder.itemView.setSelected(bean.isSelected());
            // Resource 0 clears the background. A recycled view that showed a selected entry would
            // otherwise keep the highlight.
            holder.itemView.setBackgroundResource(bean.isSelected() ? R.drawable.draw_more_normal_selected : 0);
            // The listener is set again on every bind, so a recycled view posts the bean now at
            // its position, not the one it showed before.
            holder.itemView.setOnClickListener(v -> RxBus.getInstance().post(bean));
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }
}
