/*
 * Adapts a list of MoreBean entries to RecyclerView cells. Each bind sets the icon, text,
 * selection state, background and text colour from the bean. It also installs a click listener
 * that reports the entry and its current position to an optional listener set by the caller.
 */
package com.valdelix.gpspro.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gpspro.R;
import com.valdelix.gpspro.more.MoreBean;

import java.util.List;

/**
 * Icon grid of the More popup. Each cell shows the entry's icon and text; a selected entry is
 * drawn highlighted. A tap reports the entry and its position.
 */
public class MoreAdapter extends RecyclerView.Adapter<MoreAdapter.ViewHolder> {

    /**
     * Kept as passed, not copied, so changes made by the caller show on the next bind.
     */
    private final List<MoreBean> list;
    private final Context context;
    /**
     * May be null; clicks are then ignored.
     */
    private onItemClickListener onItemClickListener;

    public MoreAdapter(List<MoreBean> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_more, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MoreBean bean = list.get(position);
        holder.ivIcon.setImageResource(bean.getIcon());
        holder.tvText.setText(bean.getText());
        holder.ivIcon.setSelected(bean.isSelected());
        // Background 0 clears the highlight, which matters because a recycled cell may still carry
        // it from a selected entry.
        holder.ivIcon.setBackgroundResource(bean.isSelected() ? R.drawable.draw_more_selected_bg : 0);
        holder.tvText.setTextColor(context.getResources().getColor(bean.isSelected() ? R.color.more_text_selected : R.color.more_text_normal));
        // The listener field is read at click time, so a listener set after binding still receives
        // taps.
        holder.itemView.setOnClickListener(v -> {
            if (onItemClickListener != null) {
                // Uses the holder's position at click time instead of the bound position, which
                // may be stale after items move.
                int pos = holder.getAdapterPosition();
                onItemClickListener.ItemClick(list.get(pos), pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface onItemClickListener {
        void ItemClick(MoreBean moreBean, int pos);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcon;
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_more_icon);
            tvText = itemView.findViewById(R.id.tv_more_text);
        }
    }
}
