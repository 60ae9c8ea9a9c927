/*
 * Horizontal bar of text items, one per entry of TYPES, that keeps a single selected filter type.
 * Each item carries its type as its tag. A tap calls select, which stores the type, recolours all
 * items through updateItems and notifies the listener, while reset picks SOURCE without notifying.
 * The bar starts hidden, and show makes it visible.
 */
package com.valdelix.gpspro.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.gpspro.helper.FilterTypeHelper;

/**
 * 滤镜选择条（布局中的一个 View，初始隐藏）：原画 + 四个实时滤镜，点选后回调 onFilterChanged。
 */
public class FilterDialog extends LinearLayout {

    public interface onFilterChangeListener {
        void onFilterChanged(FilterType type);
    }

    private static final FilterType[] TYPES = {
            FilterType.SOURCE, FilterType.CYBERPUNK, FilterType.FILM, FilterType.RAINBOW, FilterType.THERMAL_VISION
    };

    private onFilterChangeListener onFilterChangeListener;
    private FilterType selected = FilterType.SOURCE;

    public FilterDialog(Context context) {
        this(context, null);
    }

    public FilterDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0x66000000);
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // select and updateItems read the tag back, so every child of this layout has to be one of
        // these TextViews with a FilterType tag.
        for (FilterType type : TYPES) {
            TextView item = new TextView(context);
            item.setText(FilterTypeHelper.FilterType2Name(type));
            item.setTag(type);
            item.setPadding(pad, pad, pad, pad);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // A tap notifies the listener even when the tapped type is already selected.
            item.setOnClickListener(v -> select((FilterType) v.getTag(), true));
            addView(item);
        }
        updateItems();
        setVisibility(GONE);
    }

    public void setOnFilterChangeListener(onFilterChangeListener listener) {
        this.onFilterChangeListener = listener;
    }

    public void show() {
        setVisibility(VISIBLE);
    }

    /**
     * Hides the bar and marks the original picture as chosen again (the listener is not told).
     */
    public void reset() {
        setVisibility(GONE);
        select(FilterType.SOURCE, false);
    }

    public FilterType getSelected() {
        return selected;
    }

    private void select(FilterType type, boolean notify) {
        selected = type;
        updateItems();
        if (notify && onFilterChangeListener != null) {
            onFilterChangeListener.onFilterChanged(type);
        }
    }

    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView item = (TextView) getChildAt(i);
            FilterType type = (FilterType) item.getTag();
            // The selected item takes the colour string from FilterTypeHelper's string resource,
            // parsed by Color.parseColor, which throws on a string it cannot parse. The other
            // items are light grey.
            item.setTextColor(type == selected
                    ? Color.parseColor(getContext().getString(FilterTypeHelper.FilterType2Color(type)))
                    : Color.LTGRAY);
        }
    }
}
