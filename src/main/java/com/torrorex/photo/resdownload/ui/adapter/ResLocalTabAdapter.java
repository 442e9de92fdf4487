/*
 * Binds ResTab entries to a RecyclerView tab strip in which each cell is one quarter of the screen
 * wide and shows only a name. Creation and binding go through createItemHolder and bindItemHolder.
 * The cell at selectedPosition is shown selected, and a tap reports both the bound position and
 * the tab to the listener. setSelected moves the highlight and rebinds the rows.
 */
package com.torrorex.photo.resdownload.ui.adapter;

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

/**
 * 功能描述：本地资源tab的adapter
 */

public class ResLocalTabAdapter extends RecyclerView.Adapter<ResLocalTabAdapter.LocalTabViewHolder> {

    private List<ResTab> items;
    private Context context;
    private OnLocalTabClickListener listener;
    /**
     * Defaults to 0, so the first tab shows selected until setSelected is called.
     */
    private int selectedPosition;
    private int itemWidth;

    public interface OnLocalTabClickListener {
        void onItemClick(int position, ResTab item);
    }

    public ResLocalTabAdapter(Context context, List<ResTab> items, OnLocalTabClickListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // On a 1080 px screen each tab is 270 px, so four tabs fill the width; any remainder of
        // the division is dropped.
        itemWidth = DensityUtil.getScreenWidth(context) / 4;
    }

    @Override
    public void onBindViewHolder(LocalTabViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public LocalTabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setSelected(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds every row so that both the old and the new selected tab update; the position is
        // not range-checked.
        notifyDataSetChanged();
    }

    public LocalTabViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.adapter_res_center_local_tab, parent, false);
        return new LocalTabViewHolder(view);
    }

    /**
     * Created on the first bind and then shared by every tab cell.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public void bindItemHolder(LocalTabViewHolder holder, final int position) {
        final ResTab item = items.get(position);
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        holder.layout.setLayoutParams(itemLayoutParams);
        holder.title.setText(item.name);
        holder.layout.setSelected(position == selectedPosition);

        // The position and tab are fixed into the listener at bind time, so the callback reports
        // where the row was when last bound.
        holder.layout.setOnClickListener(new LocalTabClickListener(position, item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    private class LocalTabClickListener implements View.OnClickListener {
        int position;
        ResTab item;

        LocalTabClickListener(int position, ResTab item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps do nothing.
            if (null != listener) {
                listener.onItemClick(position, item);
            }
        }
    }

    class LocalTabViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout layout;
        public TextView title;

        LocalTabViewHolder(View view) {
            super(view);
            layout = (LinearLayout) view.findViewById(R.id.layout_root);
            title = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
