/*
 * Fills a three-column grid of resource thumbnails, sizing cells from the screen width and
 * choosing each image source from where the item is stored. Binding decides the price badge, the
 * download icon and the hide marker from the item's version, status and hidden flag. An edit mode,
 * switched by setEditMode, changes how the hide marker is drawn and turns taps on downloaded items
 * into a hidden toggle instead of a callback to OnResItemClickListener. setItems and setEditMode
 * both rebind the whole list.
 */
package com.torrorex.game.ad.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class ResGridAdapter extends RecyclerView.Adapter {

    public static final int COLUMN_COUNT = 3;

    private boolean editMode;
    private int itemWidth;
    private int itemHeight;
    private List<ResourceItem> items = new ArrayList<>();
    private Context context;
    private OnResItemClickListener listener;
    private AbsListView.LayoutParams itemLayoutParams;
    private int imageWidth;
    private int imageHeight;

    public ResGridAdapter(Context context, List<ResourceItem> items, OnResItemClickListener
            listener, int htag) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        // For htag 2, 3 or 4 the cell is taller than wide: on a 1080 px screen the width is 360
        // and the height 360 * 100 / 72 = 500; every other htag gives a 360 by 360 square.
        if (htag == 2 || htag == 3 || htag == 4) {
            // 这几类条目按 72:100 的比例显示
            itemWidth = DensityUtil.getScreenWidth(context) / COLUMN_COUNT;
            itemHeight = itemWidth * 100 / 72;
        } else {
            itemHeight = itemWidth = DensityUtil.getScreenWidth(context) / COLUMN_COUNT;
        }
        // The image is 12dp smaller than the cell in each direction, and these sizes go to Glide's
        // override so bitmaps are decoded at that size.
        imageWidth = itemWidth - DensityUtil.dip2px(this.context, 12.0F);
        imageHeight = itemHeight - DensityUtil.dip2px(this.context, 12.0F);
    }

    public void setEditMode(boolean isEdit) {
        editMode = isEdit;
        notifyDataSetChanged();
    }

    public void setItems(List<ResourceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemViewHolder((ResViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return null == items ? 0 : items.size();
    }

    public ResViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.adapter_res_more, parent, false);
        return new ResViewHolder(itemView);
    }

    public void bindItemViewHolder(final ResViewHolder holder, final int position) {
        final ResourceItem item = items.get(position);
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.root.setLayoutParams(itemLayoutParams);
        String url = item.url;
        String thumbUrl = item.thumbUrl;
        if (item.source == ResourceItem.DataSource.SAVE_STATE_DISK && url != null && url.length() > 0) {
            // 从本地加载图片
            thumbUrl = url;
        } else if (item.source == ResourceItem.DataSource.SAVE_STATE_ASSET && url != null && url.length() > 0) {
            // 从资源加载图片
            thumbUrl = "file:///android_asset/" + url;
        }
        if (!TextUtils.isEmpty(thumbUrl)) {
            // The URL is stored as a tag on the ImageView, so rebinding a recycled view with the
            // same URL skips a new Glide load and the image does not flicker.
            if (!thumbUrl.equals(holder.image.getTag(R.id.glide_download_tag_id))) {
                holder.image.setTag(R.id.glide_download_tag_id, thumbUrl);
                // 加载图片
                Glide.with(context).load(thumbUrl).override(imageWidth, imageHeight)
                        .centerCrop().into(holder.image);
            }
        } else {
            // With no URL, any pending load, the tag and the drawable are cleared so a recycled
            // view does not keep showing the previous item's picture.
            Glide.clear(holder.image);
            holder.image.setTag(R.id.glide_download_tag_id, null);
            holder.image.setImageDrawable(null);
        }

        // A nonzero version is shown as the price text inside the badge; zero hides the badge.
        if (item.version != 0) {
            // 显示金额
            holder.buyContainer.setVisibility(View.VISIBLE);
            // 需要显示价钱的
            holder.buyText.setText(String.valueOf(item.version));
        } else {
            holder.buyContainer.setVisibility(View.GONE);
        }

        // In edit mode the marker is always visible and its drawable shows whether the item is
        // hidden; outside edit mode only hidden items show it, always with the same drawable.
        if (editMode) {
            // 编辑模式中隐藏和显示状态不同
            holder.collectIcon.setVisibility(View.VISIBLE);
            holder.collectIcon.setImageResource(item.hidden ? R.mipmap.res_center_common_p : R.mipmap.res_center_common);
        } else{
            // 正常显示模式
            holder.collectIcon.setImageResource(R.mipmap.res_center_common_p);
            holder.collectIcon.setVisibility(item.hidden ? View.VISIBLE : View.GONE);
        }
        if (item.version == 0 && item.status == ResourceItem.DownloadState.NONE) {
            // 免费且未下载的显示下载icon
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }
        // The listener keeps the bind-time position, which onClick later passes to
        // notifyItemChanged.
        holder.root.setOnClickListener(new ResItemClickListener(position, item));
    }

    class ResViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout root; // 根布局
        ImageView image; // 图标
        ImageView downloadIcon; // 下载图标
        FrameLayout buyContainer; // 免费或者显示金额
        TextView buyText; // 显示价格
        ImageView collectIcon; // 收藏图标

        ResViewHolder(View itemView) {
            super(itemView);
            root = (RelativeLayout) itemView.findViewById(R.id.layout_root);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_download);
            buyContainer = (FrameLayout) itemView.findViewById(R.id.fl_buy);
            buyText = (TextView) itemView.findViewById(R.id.tv_buy);
            collectIcon = (ImageView) itemView.findViewById(R.id.iv_collect);
        }
    }

    private class ResItemClickListener implements View.OnClickListener {
        private int position;
        private ResourceItem item;

        public ResItemClickListener(int position, ResourceItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // Nothing happens without a listener, even in edit mode, because the null check wraps
            // both branches.
            if (null != listener) {
                if (editMode) {
                    // Only downloaded items can be toggled; the flag is flipped on the item object
                    // itself and only that row is rebound, without calling the listener.
                    if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
                        item.hidden = !item.hidden;
                        notifyItemChanged(position);
                    }

                } else {
                    // 非编辑模式回调点击
                    listener.onItemClick(position, item);
                }
            }
        }
    }

    public interface OnResItemClickListener {
        void onItemClick(int position, ResourceItem item);
    }
}
