/*
 * Builds a RecyclerView list of RecommendItem rows, where position 0 uses a taller top layout and
 * every other position uses the normal layout. Row heights are converted from dp once in the
 * constructor. Each height is wrapped in a LayoutParams object that is created on first use and
 * shared by all rows of that type. Binding loads the image with Glide, fills the texts, and
 * toggles the install icon. It also attaches a listener that passes the row's position and item to
 * OnItemClickListener. The list is held by reference and may be null, which counts as zero rows.
 */
package com.torrorex.filter.recommend.adapter;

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
import com.torrorex.filter.R;
import com.torrorex.filter.recommend.RecommendItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 多种类型的推荐列表适配器
 */
public class RecommendAdapter extends RecyclerView.Adapter {
    public static final int VIEW_TYPE_TOP = 1;
    public static final int VIEW_TYPE_ITEM = 2;

    private Context context;
    private List<RecommendItem> items;
    private OnItemClickListener listener;
    /**
     * Created lazily on first bind and shared by every normal row.
     */
    private AbsListView.LayoutParams normalParams;//普通 内容 item
    private AbsListView.LayoutParams topParams;//顶部 内容 item
    private int smallItemHeight = 0;
    private int itemHeight = 0;
    private int topItemHeight = 0;

    public RecommendAdapter(Context context, List<RecommendItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Fixed dp sizes are converted to pixels once here: 110 for normal rows and 208 for the
        // top row.
        smallItemHeight = DensityUtil.dip2px(context, 78);
        itemHeight = DensityUtil.dip2px(context, 110);
        topItemHeight = DensityUtil.dip2px(context, 208);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because inflateViewHolder creates only ItemViewHolder instances.
        bindItem((ItemViewHolder) holder, position);
    }

    /**
     * 加载 ViewHolder
     */
    public ItemViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_TOP) {
            // Inflated with a null parent, so the XML root's layout params are not applied;
            // bindItem sets the row height explicitly instead.
            view = LayoutInflater.from(context).inflate(R.layout.item_common_recommend_top, null);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.item_common_recommend, null);
        }
        return new ItemViewHolder(view);
    }

    /**
     * 绑定数据
     */
    public void bindItem(ItemViewHolder holder, int position) {
        RecommendItem item = items.get(position);
        // The top layout is chosen by position alone, so the first item always gets the tall row.
        if(getItemViewType(position)==VIEW_TYPE_TOP){
            // 顶部推荐
            if(topParams==null){
                topParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, topItemHeight);
            }
            holder.rootLayout.setLayoutParams(topParams);
        }else {
            if(normalParams==null){
                normalParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            }
            holder.rootLayout.setLayoutParams(normalParams);
        }
        // The Glide load is skipped only when the URL is non-null and equals the image view's tag;
        // a null URL is always handed to Glide.
        if (item.imageUrl == null || !item.imageUrl.equals(holder.imageView.getTag())) {
            Glide.with(context).load(item.imageUrl).into(holder.imageView);
        }
        holder.nameView.setText(item.name);
        holder.contentView.setText(item.content);
        if (item.installed) {
            holder.installIcon.setVisibility(View.GONE);
        } else {
            holder.installIcon.setVisibility(View.VISIBLE);
        }
        // A new listener is made on each bind and captures the position and item as they were at
        // bind time.
        holder.rootLayout.setOnClickListener(new ItemClickListener(position, item));
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is a top row; an empty list asks for no types at all.
        if (position == 0) {
            return VIEW_TYPE_TOP;
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Both row layouts must contain all five ids, because bindItem uses every one of these views
     * without a null check.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        LinearLayout rootLayout;
        ImageView imageView;
        TextView nameView;
        ImageView installIcon;
        TextView contentView;

        ItemViewHolder(View view) {
            super(view);
            // The root view must be a LinearLayout or this cast throws.
            rootLayout = (LinearLayout) view.findViewById(R.id.layout_root);
            imageView = (ImageView) view.findViewById(R.id.iv_image);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            installIcon = (ImageView) view.findViewById(R.id.iv_install);
            contentView = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    private class ItemClickListener implements View.OnClickListener {
        int position;
        RecommendItem item;

        ItemClickListener(int position, RecommendItem item) {
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // With no listener, clicks are ignored.
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        }
    }

    /**
     * Receives the position captured at bind time and the RecommendItem of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(int p, RecommendItem item);
    }
}
