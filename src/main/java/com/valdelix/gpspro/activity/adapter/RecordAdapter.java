/*
 * Binds RecordBean entries to rows of five text fields. Each value is formatted when its row is
 * bound, and the list is kept as passed, not copied.
 */
package com.valdelix.gpspro.activity.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.valdelix.gpspro.R;
import com.valdelix.gpspro.bean.RecordBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per flight record: start date and time, duration, top speed, top altitude and the
 * greatest distance from home.
 */
public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    private final List<RecordBean> list;

    public RecordAdapter(List<RecordBean> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RecordBean bean = list.get(position);
        // The time is epoch milliseconds, formatted in the device's locale and time zone, for
        // example "2021-03-04 17:05:09".
        holder.tvTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(bean.getTime())));
        // Milliseconds are truncated to whole seconds: 125,900 ms gives 125 s.
        long seconds = bean.getDuration() / 1000;
        // Minutes do not wrap at the hour: 125 s shows "02:05", and 3,700 s shows "61:40".
        holder.tvDuration.setText(String.format(Locale.ENGLISH, "%02d:%02d", seconds / 60, seconds % 60));
        // Locale.ENGLISH keeps the decimal point a dot whatever the device locale: 7.25 is printed
        // as "7.3m/s" or "7.2m/s" by Formatter rounding.
        holder.tvSpeed.setText(String.format(Locale.ENGLISH, "%.1fm/s", bean.getSpeed()));
        holder.tvAltitude.setText(String.format(Locale.ENGLISH, "%.1fm", bean.getAltitude()));
        // The distance is shown in metres with one decimal, for example 152.34 becomes "152.3m".
        holder.tvMileage.setText(String.format(Locale.ENGLISH, "%.1fm", bean.getMileage()));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return list == null ? 0 : list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvTime, tvDuration, tvSpeed, tvAltitude, tvMileage;

        ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_record_time);
            tvDuration = itemView.findViewById(R.id.tv_record_duration);
            tvSpeed = itemView.findViewById(R.id.tv_record_speed);
            tvAltitude = itemView.findViewById(R.id.tv_record_altitude);
            tvMileage = itemView.findViewById(R.id.tv_record_mileage);
        }
    }
}
