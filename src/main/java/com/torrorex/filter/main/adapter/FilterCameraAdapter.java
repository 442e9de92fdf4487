/*
 * Binds each FilterType in the supplied array to a row showing its thumbnail and name, looked up
 * through FilterResources, and keeps one selected index. A tap on an unselected row moves
 * selectedPosition and asks the RecyclerView to rebind both the old and the new row so their name
 * backgrounds swap. It then reports the new FilterType to the listener.
 * setOnFilterSelectedListener must be called before the first such tap, because the click handler
 * calls the listener without a null check.
 */
package com.torrorex.filter.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.xcamera.filter.FilterType;

/**
 * 描述：相机内嵌滤镜的Adapter
 */
public class FilterCameraAdapter extends RecyclerView.Adapter<FilterCameraAdapter.FilterViewHolder> {
    private FilterType[] filters;
    private Context context;
    private OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first filter in the array shows as selected before any tap; it is an
     * index into filters, not a FilterType.
     */
    private int selectedPosition = 0;

    public FilterCameraAdapter(Context context, FilterType[] filters) {
        this.filters = filters;
        this.context = context;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FilterViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public FilterViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_filter_camera, parent, false);
        FilterViewHolder holder = new FilterViewHolder(view);
        holder.thumbImage = (ImageView) view.findViewById(R.id.filter_thumb_image);
        holder.nameText = (TextView) view.findViewById(R.id.filter_thumb_name);
        holder.root = (FrameLayout) view.findViewById(R.id.filter_root);
        holder.selectedMask = (FrameLayout) view.findViewById(R.id.filter_thumb_selected);
        holder.selectedBg = view.findViewById(R.id.filter_thumb_selected_bg);
        return holder;
    }

    /**
     * Row views are recycled, so each branch below sets both the mask visibility and the name
     * background; otherwise a recycled row could keep the look of its previous position.
     */
    public void bindItem(FilterViewHolder holder, final int position) {
        // 图片
        holder.thumbImage.setImageResource(FilterResources.getThumbRes(filters[position]));
        // 文字
        holder.nameText.setText(FilterResources.getNameRes(filters[position]));
        // 控制选中
        if (position == selectedPosition) {
            holder.selectedMask.setVisibility(View.INVISIBLE);
            holder.nameText.setBackgroundResource(R.drawable.filter_txt_bg_yellow);
        } else {
            holder.selectedMask.setVisibility(View.INVISIBLE);
            holder.nameText.setBackgroundResource(R.drawable.filter_txt_bg_black);
        }
        // 点击事件
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is the value captured when this row was bound; a tap on the already
                // selected row does nothing and fires no callback.
                if (selectedPosition != position) {
                    // The old index is saved because selectedPosition is overwritten before the
                    // old row is notified; both notifications rerun bindItem, which repaints each
                    // row from the new selectedPosition.
                    int tempPosition = selectedPosition;
                    selectedPosition = position;
                    notifyItemChanged(tempPosition);
                    notifyItemChanged(position);
                    // 滤镜切换的回调
                    listener.onFilterSelected(filters[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows, so bindItem never indexes into it.
        return filters == null ? 0 : filters.length;
    }

    class FilterViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbImage;
        TextView nameText;
        FrameLayout selectedMask;
        FrameLayout root;
        View selectedBg;

        public FilterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setOnFilterSelectedListener(OnFilterSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterType filterType);
    }
}
