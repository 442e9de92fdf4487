/*
 * Shows category tabs from a list of ResTab entries, each a quarter of the screen wide, and
 * reports taps to a listener. The adapter keeps one selected index; setSelectedIndex stores it and
 * rebinds every item so only the tab at that position is marked selected. Item views are inflated
 * once per holder and rebound per position, with a click listener that captures the position and
 * item at bind time.
 */
package com.torrorex.game.ad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResTab;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter {

    private int itemWidth;
    private List<ResTab> items;
    private Context context;
    private OnCategorySelectedListener listener;
    private AbsListView.LayoutParams itemLayoutParams;
    /**
     * Starts at 0 as an int default, so the first tab shows as selected until setSelectedIndex is
     * called.
     */
    private int selectedIndex;

    public CategoryAdapter(Context context, List<ResTab> items, OnCategorySelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Integer division of the screen width in pixels: a 1080 px screen gives 270 px tabs, so
        // four tabs fill the width.
        itemWidth = DensityUtil.getScreenWidth(context) / 4;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((CategoryViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before data arrives.
        return null == items ? 0 : items.size();
    }

    public CategoryViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_res_center_local_tab, parent, false);
        return new CategoryViewHolder(itemView);
    }

    public void bindItemViewHolder(CategoryViewHolder holder, int position) {
        ResTab item = items.get(position);
        // One layout params object is built lazily and shared by every bound item, since all tabs
        // have the same width and full parent height.
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        }
        holder.root.setLayoutParams(itemLayoutParams);
        holder.name.setText(item.name);
        holder.root.setSelected(position == selectedIndex);
        // A new listener is made on each bind so a recycled view reports its current position and
        // item, not the one it first showed.
        holder.root.setOnClickListener(new CategoryClickListener(position, item));
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout root; // 根布局
        public TextView name; // 分类名称

        CategoryViewHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView.findViewById(R.id.layout_root);
            name = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }

    private class CategoryClickListener implements View.OnClickListener {
        int position;
        ResTab category;

        CategoryClickListener(int position, ResTab category) {
            this.position = position;
            this.category = category;
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored when no listener was supplied.
            if (null != listener) {
                listener.onCategorySelected(position, category);
            }
        }
    }

    public interface OnCategorySelectedListener {
        void onCategorySelected(int position, ResTab category);
    }
}
