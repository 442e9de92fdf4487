/*
 * Fills home-screen function cards, sized for SPAN_COUNT columns, from a list of FilterItem
 * objects; each card shows the item's background, image, name and shadow. The constructor fixes
 * one width and one height for every card. bindItem applies them through a single LayoutParams
 * object that is created on the first bind and then shared by all cards. Taps go to the
 * OnItemClickListener given to the constructor, together with the FilterItem bound to that card.
 */
package com.torrorex.filter.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.main.model.FilterItem;
import com.torrorex.photo.resdownload.ui.view.DownloadFrameView;

import java.util.List;

/**
 * 描述：首页功能列表Adapter
 */
public class MainFunctionAdapter extends RecyclerView.Adapter<MainFunctionAdapter.FunctionViewHolder> {
    private Context context;
    private List<FilterItem> items;
    private OnItemClickListener listener;

    public static final int SPAN_COUNT = 2;
    private int itemWidth;
    private int itemHeight;
    private AbsListView.LayoutParams layoutParams;

    public MainFunctionAdapter(Context context, List<FilterItem> items, int screenHeight, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        // Splits the screen width, less 40 dp, between SPAN_COUNT columns with integer division:
        // if getScreenWidth returns 1080 and dip2px returns 120, each card is (1080 - 120) / 2 =
        // 480 pixels wide.
        itemWidth = (DensityUtil.getScreenWidth(context) - DensityUtil.dip2px(context, 40))
                / SPAN_COUNT;
        // A third of the height passed in by the caller, e.g. 1920 gives 640; it does not depend
        // on the number of items.
        itemHeight = screenHeight / 3;
    }

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public FunctionViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_function, parent, false);
        return new FunctionViewHolder(view);
    }

    public void bindItem(FunctionViewHolder holder, int position) {
        final FilterItem item = items.get(position);

        // Built once and reused for every row, so itemWidth and itemHeight are read only on the
        // first bind.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.rootView.setLayoutParams(layoutParams);

        holder.backgroundFrame.setImageResource(item.backgroundRes);
        holder.imageView.setImageResource(item.imageRes);
        holder.nameText.setText(item.name);
        holder.shadowImage.setImageResource(item.shadowRes);
        // A new listener captures this row's item, so a recycled card reports the item it was last
        // bound to.
        holder.rootView.setOnClickListener(new ItemClickListener(item));
    }

    @Override
    public int getItemCount() {
        // items must be non-null; an empty list simply shows no cards.
        return items.size();
    }

    public class FunctionViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        DownloadFrameView backgroundFrame;
        ImageView imageView;
        TextView nameText;
        ImageView shadowImage;

        FunctionViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.layout_root);
            backgroundFrame = (DownloadFrameView) itemView.
                    findViewById(R.id.iv_background);
            imageView = (ImageView) itemView.findViewById(R.id.iv_image);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            shadowImage = (ImageView) itemView.findViewById(R.id.iv_bg_shadow);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        private FilterItem item;

        ItemClickListener(FilterItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(item);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FilterItem item);
    }
}
