/*
 * Backs the filter list on the edit screen. Each item is a padded white TextView showing the enum
 * constant's name. A tap passes the tapped type and its index to the one listener given to
 * setOnFilterChangeListener, and with no listener taps are ignored. The array is kept as given, so
 * its order is the list's order.
 */
package com.telletor.redcamera.magic.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seu.magicfilter.filter.helper.MagicFilterType;

/**
 * One item per filter type, showing its name; tapping item i reports types[i] and i.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {
    private final Context context;
    private final MagicFilterType[] filters;
    /**
     * Null until set. It may be set or replaced after binding, because onClick reads it at tap
     * time.
     */
    private OnFilterChangeListener onFilterChangeListener;

    public FilterAdapter(Context context, MagicFilterType[] filters) {
        this.context = context;
        this.filters = filters;
    }

    @Override
    public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView textView = new TextView(this.context);
        textView.setPadding(24, 24, 24, 24);
        textView.setTextColor(Color.WHITE);
        return new FilterHolder(textView);
    }

    @Override
    public void onBindViewHolder(final FilterHolder holder, int position) {
        ((TextView) holder.itemView).setText(this.filters[position].name());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read from the holder at tap time rather than captured in
                // onBindViewHolder, so it stays right if items move without a rebind.
                int index = holder.getAdapterPosition();
                if (onFilterChangeListener != null) {
                    onFilterChangeListener.onFilterChanged(filters[index], index);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.filters.length;
    }

    public void setOnFilterChangeListener(OnFilterChangeListener onFilterChangeListener) {
        this.onFilterChangeListener = onFilterChangeListener;
    }

    public interface OnFilterChangeListener {
        void onFilterChanged(MagicFilterType filter, int index);
    }

    static class FilterHolder extends RecyclerView.ViewHolder {
        FilterHolder(View itemView) {
            super(itemView);
        }
    }
}
