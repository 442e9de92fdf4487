/*
 * Shows ResourceItem thumbnails in a grid with two modes: in normal mode taps go to the listener,
 * and in edit mode taps flip each item's hidden flag in place. Cell and image sizes are worked out
 * once in the constructor. bindItemHolder picks a load address per item, loads it with Glide, and
 * sets the collect badge from editMode and hidden. setItems swaps the list and setEditMode
 * switches modes, each followed by a full rebind.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述：资源中心更多的adapter
 */

public class ResMoreAdapter extends RecyclerView.Adapter<ResMoreAdapter.MoreViewHolder> {

    private List<ResourceItem> items = new ArrayList<>();
    private Context context;
    private OnMoreItemClickListener listener;

    /**
     * Sizing divides the screen by this constant, not by the spanCount passed to the constructor.
     */
    public final static int SPAN_COUNT = 3;

    public interface OnMoreItemClickListener {
        void onItemClick(int position, ResourceItem item);
    }

    public ResMoreAdapter(Context context, List<ResourceItem> items, OnMoreItemClickListener listener, int spanCount) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // spanCount only picks the cell shape. A value of 2, 3 or 4 gives a portrait cell 100/72
        // as tall as it is wide: on a 1080 px screen, 1080 / 3 = 360 px wide and 360 * 100 / 72 =
        // 500 px tall. Any other value gives a 360 by 360 square.
        if (spanCount == 4 || spanCount == 3 || spanCount == 2) {
            itemWidth = DensityUtil.getScreenWidth(context) / SPAN_COUNT;
            itemHeight = itemWidth * 100 / 72;
        } else {
            itemWidth = itemHeight = DensityUtil.getScreenWidth(context) / SPAN_COUNT;
        }

        // Images are 12 dp smaller than the cell in each dimension; at density 3 that is 360 - 36
        // = 324 by 500 - 36 = 464 px.
        imageWidth = itemWidth - DensityUtil.dip2px(this.context, 12.0F);
        imageHeight = itemHeight - DensityUtil.dip2px(this.context, 12.0F);
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list by reference; a null list shows zero rows.
     */
    public void setItems(List<ResourceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MoreViewHolder holder, int position) {
        bindItemHolder(holder, position);
    }

    @Override
    public MoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public MoreViewHolder createItemHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflate = LayoutInflater.from(context);
        View view = inflate.inflate(R.layout.adapter_res_more, parent, false);
        return new MoreViewHolder(view);
    }

    private int itemWidth;
    private int itemHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * Built on the first bind and shared by every cell, so the cell size stays fixed after that.
     */
    private AbsListView.LayoutParams itemLayoutParams;

    public void bindItemHolder(MoreViewHolder holder, int position) {
        final ResourceItem item = items.get(position);
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.layout.setLayoutParams(itemLayoutParams);
        String url = item.url;
        String thumbUrl = item.thumbUrl;
        // A DISK item with a non-empty url loads it unchanged, and an ASSET item gets the asset
        // URI prefix. Every other item, or one with an empty url, uses thumbUrl.
        if (item.source == ResourceItem.DataSource.SAVE_STATE_DISK && null != url && url.length() > 0) {
            // a saved file is loaded from its local path as is
        } else if (item.source == ResourceItem.DataSource.SAVE_STATE_ASSET && null != url && url.length() > 0) {
            url = "file:///android_asset/" + url;
        } else {
            url = thumbUrl;
        }

        // The tag holds the address last loaded into this recycled view. Rebinding the same item,
        // for example after the edit-mode toggle calls notifyItemChanged, therefore skips a new
        // Glide request.
        if (!TextUtils.isEmpty(url) && !url.equals(holder.image.getTag(R.id.glide_download_tag_id))) {
            holder.image.setTag(R.id.glide_download_tag_id, url);
            Glide.with(context)
                    .load(url)
                    .override(imageWidth, imageHeight)
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedBitmapTransformation(context, 6)})
                    .into(holder.image);
        } else if (TextUtils.isEmpty(url)) {
            // With no address, the view's earlier request, tag and drawable are all cleared, so a
            // recycled cell does not keep another item's picture.
            Glide.clear(holder.image);
            holder.image.setTag(R.id.glide_download_tag_id, null);
            holder.image.setImageDrawable(null);
        }

        // In edit mode the badge is always visible and its icon shows whether the item is hidden
        // (the _p icon) or not. Outside edit mode only hidden items show the badge, always with
        // the _p icon.
        if (editMode) {
            holder.collect.setVisibility(View.VISIBLE);
            holder.collect.setImageResource(item.hidden ? R.mipmap.res_center_common_p : R.mipmap.res_center_common);
        } else {
            holder.collect.setImageResource(R.mipmap.res_center_common_p);
            holder.collect.setVisibility(item.hidden ? View.VISIBLE : View.GONE);
        }

        // The download badge is never shown in this grid.
        holder.download.setVisibility(View.GONE);
        holder.layout.setOnClickListener(new MoreClickListener(position, item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * False until setEditMode(true). It is read both when binding and when a tap arrives.
     */
    private boolean editMode;

    class MoreViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        ImageView image;
        ImageView download;
        ImageView collect;

        MoreViewHolder(View view) {
            super(view);
            layout = (RelativeLayout) view.findViewById(R.id.layout_root);
            image = (ImageView) view.findViewById(R.id.iv_image);
            download = (ImageView) view.findViewById(R.id.iv_download);
            collect = (ImageView) view.findViewById(R.id.iv_collect);
        }
    }

    private class MoreClickListener implements View.OnClickListener {
        private int position;
        private ResourceItem item;

        public MoreClickListener(int position, ResourceItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            if (null != listener) {
                // Edit mode is checked at click time, and nothing happens when listener is null,
                // not even the toggle. Toggling changes the shared ResourceItem and rebinds only
                // the row at the position captured at the last bind.
                if (editMode) {
                    item.hidden = !item.hidden;
                    notifyItemChanged(position);
                } else {
                    listener.onItemClick(position, item);
                }
            }
        }
    }
}
