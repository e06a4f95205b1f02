/*
 * Shows one row per FilterType, with a thumbnail and a name from FilterAdapterHelper, and tracks a
 * single selected type. Tapping a row's image marks its type as selected, reports it to the
 * listener set by setOnFilterListener, and then redraws every row so only the selected row carries
 * the marker overlay.
 */
package com.sj.baselibrary.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sj.baselibrary.R;
import com.sj.baselibrary.utils.FilterAdapterHelper;
import com.sj.baselibrary.view.FilterDialog;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

/**
 * describe：滤镜适配器
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private FilterType[] filterTypes;
    /**
     * Starts as SOURCE, so that row is marked before any tap. If SOURCE is not in the array, no
     * row is marked.
     */
    private FilterType selected = FilterType.SOURCE;
    private FilterDialog.OnFilterListener onFilterListener;

    public FilterAdapter(FilterType[] filterTypes) {
        this.filterTypes = filterTypes;
    }

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);

        return new FilterHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterHolder holder, int position) {
        final FilterType type = filterTypes[position];

        holder.imageView.setBackgroundResource(FilterAdapterHelper.getThumb(type));
        holder.nameTv.setText(FilterAdapterHelper.getName(type));
        // The thumbnail is the background and the marker is the image drawn over it. The else
        // branch clears the marker because a recycled holder may still show one from an earlier
        // row.
        if (selected == type) {
            holder.imageView.setImageResource(R.drawable.ic_filter_selected);
        } else {
            holder.imageView.setImageResource(0);
        }
        // The click listener is set again on every bind so it captures the type for this position.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = type;
                if (onFilterListener != null) {
                    onFilterListener.onSelected(type);
                }
                // Rebinds every row so the previously selected row loses its marker. The listener
                // has already been told before this redraw.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array passed to the constructor gives an empty list instead of an exception.
        return filterTypes == null ? 0 : filterTypes.length;
    }

    class FilterHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;
        private TextView nameTv;

        FilterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
        }
    }

    public void setOnFilterListener(FilterDialog.OnFilterListener onFilterListener) {
        this.onFilterListener = onFilterListener;
    }
}
