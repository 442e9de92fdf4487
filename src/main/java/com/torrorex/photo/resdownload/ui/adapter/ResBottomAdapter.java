/*
 * Binds a list of ResTab entries to a RecyclerView bar in which each cell is one fifth of the
 * screen wide and shows an icon and a name. RecyclerView's onCreateViewHolder and onBindViewHolder
 * forward to createItemHolder and bindItemHolder. Binding marks the cell at selectedPosition as
 * selected and routes taps to the listener. Callers move the highlight with setSelected, which
 * rebinds the rows.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResTab;

import java.util.List;

/**
 * 功能描述：资源tab的适配器
 */

public class ResBottomAdapter extends RecyclerView.Adapter<ResBottomAdapter.BottomViewHolder> {

    private List<ResTab> items;
    private Context context;
    private OnBottomItemClickListener listener;
    /**
     * Starts at 0, so the first item shows selected until setSelected is called.
     */
    private int selectedPosition;
    private int itemWidth;

    public interface OnBottomItemClickListener {
        void onItemClick(ResTab item);
    }

    public ResBottomAdapter(Context context, List<ResTab> items, OnBottomItemClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // Cell width is fixed at construction. On a 1080 px wide screen each cell is 216 px, so
        // five cells fill the width; integer division drops any remainder, so 1082 also gives 216.
        itemWidth = DensityUtil.getScreenWidth(context) / 5;
    }

    @Override
    public void onBindViewHolder(BottomViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public BottomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full data-set change is used because both the old and the new selected rows need
        // rebinding; the position is stored without a range check.
        notifyDataSetChanged();
    }

    public BottomViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.adapter_res_center_bottom, parent, false);
        return new BottomViewHolder(view);
    }

    /**
     * Created on the first bind and then shared by every cell, so all cells carry the same
     * LayoutParams instance and width.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public void bindItemHolder(BottomViewHolder holder, int position) {
        final ResTab item = items.get(position);
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        holder.layout.setLayoutParams(itemLayoutParams);
        holder.icon.setImageResource(item.iconResId);
        holder.title.setText(item.name);
        // The selected flag drives the root's selected drawable state.
        holder.layout.setSelected(position == selectedPosition);
        // The listener is read at click time, so with a null listener taps do nothing; the item
        // passed on is the one captured at this bind.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class BottomViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public ImageView icon;
        public TextView title;

        BottomViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout_root);
            icon = (ImageView) view.findViewById(R.id.iv_image);
            title = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
