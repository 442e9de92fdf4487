/*
 * Shows resource items in a grid of COLUMN_COUNT columns, with each cell sized from the screen
 * width at construction. bindViewHolder picks an image source from the item's data source and
 * loads it with Glide at a fixed size with center crop and rounded corners. It then toggles the
 * buy layout, with item.version as its text, and the download icon. Clicks on a cell report its
 * position and item to the MoreItemClickListener. onCreateViewHolder and onBindViewHolder only
 * forward to createHolder and bindViewHolder.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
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
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能说明：更多资源页面的列表适配器
 */
public class MoreResAdapter extends RecyclerView.Adapter {
    private Context context;
    private MoreItemClickListener listener;
    private List<ResourceItem> items = new ArrayList<ResourceItem>();
    private int itemWidth, itemHeight, imageWidth, imageHeight;
    public static final int COLUMN_COUNT = 3;

    private AbsListView.LayoutParams layoutParams;

    public MoreResAdapter(Context context, List<ResourceItem> items, MoreItemClickListener listener, int ratio) {
        this.context = context;
        this.listener = listener;
        this.items = items;

        // For ratio 4, 3 or 2 each cell is taller than it is wide by 100/72: on a 1080 px wide
        // screen it is 360 wide and 360 * 100 / 72 = 500 high. Any other ratio gives a square 360
        // by 360 cell.
        if (ratio == 4 || ratio == 3 || ratio == 2) {
            itemWidth = DensityUtil.getScreenWidth(context) / COLUMN_COUNT;
            itemHeight = itemWidth * 100 / 72;
        } else {
            itemHeight = itemWidth = DensityUtil.getScreenWidth(context) / COLUMN_COUNT;
        }
        // The image is requested 12dp smaller than the cell in each direction; at 3 px per dp the
        // 360 by 500 cell loads a 324 by 464 bitmap.
        imageWidth = itemWidth - DensityUtil.dip2px(this.context, 12.0F);
        imageHeight = itemHeight - DensityUtil.dip2px(this.context, 12.0F);
    }


    /**
     * Replaces the list and redraws every row; getItemCount shows a null list as empty.
     */
    public void setItems(List<ResourceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public MoreViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_res_more, parent, false);
        return new MoreViewHolder(view);
    }

    public void bindViewHolder(MoreViewHolder holder, int position) {
        ResourceItem item = items.get(position);
        // Built on the first bind, and that same instance is set on every cell root, so the cell
        // size stays fixed for the adapter's life.
        if (layoutParams == null) {
            layoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.root.setLayoutParams(layoutParams);
        String url = item.url;
        String thumbUrl = item.thumbUrl;
        if (item.source != ResourceItem.DataSource.SAVE_STATE_DISK || url == null || url.length() <= 0) {
            if (item.source == ResourceItem.DataSource.SAVE_STATE_ASSET && url != null && url.length() > 0) {
                url = "file:///android_asset/" + url;
            } else {
                url = thumbUrl;
            }
        }
        // The request is skipped when the view already holds this url. An empty url clears the old
        // image.
        if (!TextUtils.isEmpty(url) && !url.equals(holder.image.getTag(R.id.glide_download_tag_id))) {
            holder.image.setTag(R.id.glide_download_tag_id, url);
            Glide.with(context).load(url).override(imageWidth, imageHeight)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                    new RoundedBitmapTransformation(context, 6)}).into(holder.image);
        } else if (TextUtils.isEmpty(url)) {
            Glide.clear(holder.image);
            holder.image.setTag(R.id.glide_download_tag_id, null);
            holder.image.setImageDrawable(null);
        }
        Log.e("more||||||", "" + item.version);
        // The buy layout appears only when GameAdPrefs.isAdShown is true and version is non-zero.
        if (GameAdPrefs.isAdShown(context) && item.version != 0) {
            holder.buyLayout.setVisibility(View.VISIBLE);
            holder.buyText.setText(String.valueOf(item.version));
        } else {
            holder.buyLayout.setVisibility(View.GONE);
        }
        // The download icon is hidden when the buy layout is shown or when the item's status is
        // anything other than NONE, so at most one of the two is visible.
        holder.downloadIcon.setVisibility(((GameAdPrefs.isAdShown(context) && item.version != 0) || item.status != ResourceItem.DownloadState.NONE) ? View.GONE : View.VISIBLE);
        // A new listener is made on each bind and holds the position the row had at bind time.
        holder.root.setOnClickListener(new MoreClickListener(position, item));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((MoreViewHolder) holder, position);
    }

    class MoreViewHolder extends RecyclerView.ViewHolder {

        RelativeLayout root;
        ImageView image, downloadIcon;
        TextView buyText;
        FrameLayout buyLayout;

        MoreViewHolder(View view) {
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.layout_root);
            image = (ImageView) view.findViewById(R.id.iv_image);
            downloadIcon = (ImageView)view.findViewById(R.id.iv_download);
            buyText = (TextView) view.findViewById(R.id.tv_buy);
            buyLayout = (FrameLayout) view.findViewById(R.id.fl_buy);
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
        public void onClick(View v) {
            // Clicks are dropped when no MoreItemClickListener was given.
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        }
    }

    public interface MoreItemClickListener {
        public void onItemClick(int position, ResourceItem item);
    }
}
