/*
 * Shows downloadable resources in cells a third of the screen wide, with layout sizes fixed by the
 * ResourceType's model at construction. onCreateViewHolder applies the cell size. onBindViewHolder
 * places the image, name, diamonds layout and two progress views from the precomputed values and
 * chooses which are visible, and what they say, from the model, status and sortIndex. It then
 * loads the image with Glide and wires a reused click listener. The center model shows only the
 * big progress view; the other models show either the diamonds layout or the small progress bar.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig.ModelState;
import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.view.DownloadProcessView;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 类功能说明：资源下载列表适配器
 */
public class ResDownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ItemClickListener listener;
    private List<ResourceItem> items = new ArrayList<ResourceItem>();
    /**
     * All sizes are in pixels and computed once in the constructor, so existing cells are not
     * resized later.
     */
    private int itemWidth, itemHeight, imageWidth, imageHeight, titleHeight, margin, spacing, progressTop, titleTop, centerPadding;
    private ResourceType config;

    public ResDownloadAdapter(Context context, List<ResourceItem> items, ItemClickListener listener, ResourceType config) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.config = config;
        // On a 1080 px screen where 10dp is 30 px, itemWidth is 360 and imageWidth is 300. The two
        // 1.38 models make the image 1.38 times as high as it is wide; the other models keep it
        // square.
        itemWidth = DensityUtil.getScreenWidth(context) / 3;
        imageWidth = itemWidth - 2 * DensityUtil.dip2px(context, 10.0F);
        if (config.model == ModelState.MODEL_1X1_38_NAME_STATE || config.model == ModelState.MODEL_1X1_38_STATE) {
            imageHeight = (int) (imageWidth * 1.38);
        } else {
            imageHeight = imageWidth;
        }
        margin = DensityUtil.dip2px(context, 10.0F);
        // The title starts below the image and its top and bottom margins: 300 + 60 = 360 for a
        // square 300 px image.
        titleTop = imageHeight + 2 * margin;
        titleHeight = DensityUtil.dip2px(context, 20.0F);
        spacing = DensityUtil.dip2px(context, 15.0F);
        // State-only models put the progress row where the title would be, and name models put it
        // one title height lower. With a square 300 px image and 20dp as 60 px, progressTop is 360
        // or 420, and adding 15dp (45 px) gives an itemHeight of 405 or 465.
        if (config.model == ModelState.MODEL_1X1_38_STATE || config.model == ModelState.MODEL_1X1_CENTER_STATE || config.model == ModelState.MODEL_1X1_STATE) {
            progressTop = titleTop;
            itemHeight = progressTop + spacing;
        } else {
            progressTop = titleTop + titleHeight;
            itemHeight = progressTop + spacing;
        }
        // The center model replaces the height computed above, and its 20 is added in pixels, not
        // converted from dp: for a square 300 px image, 300 + 72 + 60 + 20 = 452.
        if (config.model == ModelState.MODEL_1X1_CENTER_STATE) {
            centerPadding = DensityUtil.dip2px(context, 24.0F);
            itemHeight = imageHeight + centerPadding + 2 * margin + 20;
        }
    }


    public void setItems(List<ResourceItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_download_res_layout, parent, false);
        // Every cell gets the same size; binding only adjusts the child views inside it.
        view.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        return new ResViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ResourceItem item = items.get(position);
        bindItemView((ResViewHolder) holder, item);
        bindClickListener((ResViewHolder) holder, position, item);
    }

    private void bindItemView(ResViewHolder holder, ResourceItem item) {
        //frame
        RelativeLayout.LayoutParams rel = (RelativeLayout.LayoutParams) holder.frameView.getLayoutParams();
        rel.width = imageWidth;
        rel.height = imageHeight;
        rel.setMargins(margin, margin, margin, margin);
        //title
        rel = (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        rel.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        rel.height = titleHeight;
        rel.topMargin = titleTop;
        rel.leftMargin = margin;
        holder.nameView.setGravity(Gravity.START | Gravity.TOP);
        //title diamonds
        rel = (RelativeLayout.LayoutParams) holder.diamondsLayout.getLayoutParams();
        rel.width = FrameLayout.LayoutParams.WRAP_CONTENT;
        rel.height = titleHeight;
        // The diamonds layout shares progressTop with the small progress bar; only one of the two
        // is made visible below.
        rel.topMargin = progressTop;
        rel.leftMargin = margin;
        holder.diamondsLayout.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        //smallProgress
        rel = (RelativeLayout.LayoutParams) holder.smallProgress.getLayoutParams();
        rel.width = FrameLayout.LayoutParams.MATCH_PARENT;
        rel.height = DensityUtil.dip2px(context, 4.0F);
        // Both progress views sit 4dp below progressTop. The big one is 24dp high and inset by
        // twice the margin on each side.
        rel.topMargin = progressTop + DensityUtil.dip2px(context, 4.0F);
        rel.leftMargin = margin;
        rel.rightMargin = margin;
        //bigProgress
        rel = (RelativeLayout.LayoutParams) holder.bigProgress.getLayoutParams();
        rel.width = FrameLayout.LayoutParams.MATCH_PARENT;
        rel.height = DensityUtil.dip2px(context, 24.0F);
        rel.topMargin = progressTop + DensityUtil.dip2px(context, 4.0F);
        rel.leftMargin = margin * 2;
        rel.rightMargin = margin * 2;
        // Only the two name models show the title, and the center branch below hides it again.
        if (config.model == ModelState.MODEL_1X1_NAME_STATE || config.model == ModelState.MODEL_1X1_38_NAME_STATE) {
            holder.nameView.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setVisibility(View.GONE);
        }
        if (config.model == ModelState.MODEL_1X1_CENTER_STATE) {
            holder.bigProgress.setVisibility(View.VISIBLE);
            holder.smallProgress.setVisibility(View.GONE);
            holder.nameView.setVisibility(View.GONE);
            holder.diamondsLayout.setVisibility(View.GONE);
            // With status NONE the big progress view's text depends on item.selected. For any
            // other status only its text color changes, because setDownloadText is not called.
            if (item.status == ResourceItem.DownloadState.NONE) {
                if (item.selected) {
                    holder.bigProgress.setDownloadText("VIP");
                    holder.bigProgress.setDownloadTextColor(0xFFF65944);
                } else {
                    holder.bigProgress.setDownloadText(context.getString(R.string.txt_download_free));
                    holder.bigProgress.setDownloadTextColor(0x4CFFFFFF);
                }
            } else {
                holder.bigProgress.setDownloadTextColor(0x9047C2FF);
            }
            // sortIndex is passed as the progress value in both branches.
            holder.bigProgress.setProcess(item.sortIndex);
        } else {
            holder.bigProgress.setVisibility(View.GONE);
            // A sortIndex of 0 or 100 shows the diamonds layout; any other value shows the small
            // progress bar instead.
            if (item.sortIndex == 0 || item.sortIndex == 100) { //未下载或者下载完成
                holder.diamondsLayout.setVisibility(View.VISIBLE);
                holder.smallProgress.setVisibility(View.GONE);
            } else {
                holder.diamondsLayout.setVisibility(View.GONE);
                holder.smallProgress.setVisibility(View.VISIBLE);
            }
            // Statuses other than NONE and DOWNLOADED leave the state text and color unchanged.
            if (item.status == ResourceItem.DownloadState.NONE) {
                holder.stateView.setText(context.getString(R.string.txt_download_free));
                holder.stateView.setTextColor(0x4CFFFFFF);
            } else if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
                holder.stateView.setText(R.string.txt_download_downloaded);
                holder.stateView.setTextColor(0x9047C2FF);
            }
            holder.smallProgress.setProcess(item.sortIndex);
        }
        String url = item.url;
        String thumbUrl = item.thumbUrl;
        if (item.source != ResourceItem.DataSource.SAVE_STATE_DISK || url == null || url.length() <= 0) {
            if (item.source == ResourceItem.DataSource.SAVE_STATE_ASSET && url != null && url.length() > 0) {
                url = "file:///android_asset/" + url;
            } else {
                url = thumbUrl;
            }
        }
        // The url is stored on the view under glide_download_tag_id, so a recycled view already
        // holding the same url skips the request. An empty url clears the image the view already
        // had.
        if (!TextUtils.isEmpty(url) && !url.equals(holder.frameView.getTag(R.id.glide_download_tag_id))) {
            holder.frameView.setTag(R.id.glide_download_tag_id, url);
            // No override size is given, so Glide sizes the bitmap from the image view.
            Glide.with(context).load(url)
                    .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(context),
                    new RoundedBitmapTransformation(context, 2)}).into(holder.frameView);
        } else if (TextUtils.isEmpty(url)) {
            Glide.clear(holder.frameView);
            holder.frameView.setTag(R.id.glide_download_tag_id, null);
            holder.frameView.setImageDrawable(null);
        }
    }

    private void bindClickListener(ResViewHolder holder, int position, ResourceItem item) {
        // Each row root keeps one listener under its own tag id and refreshes it with the current
        // position and item on every bind.
        DownloadClickListener listener = (DownloadClickListener) holder.rootLayout.getTag(R.id.tag_download_listener);
        if (listener == null) {
            listener = new DownloadClickListener();
            holder.rootLayout.setTag(R.id.tag_download_listener, listener);
        }
        listener.set(position, item);
        holder.rootLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }


    private class ResViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout rootLayout;
        ImageView frameView;
        TextView nameView, stateView;
        DownloadProcessView smallProgress, bigProgress;
        LinearLayout diamondsLayout;

        ResViewHolder(View view) {
            super(view);
            rootLayout = (RelativeLayout) view.findViewById(R.id.root_layout);
            frameView = (ImageView) view.findViewById(R.id.frame_view);
            nameView = (TextView) view.findViewById(R.id.tv_res_name);
            stateView = (TextView) view.findViewById(R.id.tv_res_download_state);
            smallProgress = (DownloadProcessView) view.findViewById(R.id.small_process_view);
            bigProgress = (DownloadProcessView) view.findViewById(R.id.big_process_view);
            diamondsLayout = (LinearLayout) view.findViewById(R.id.layout_diamonds);
        }
    }

    private class DownloadClickListener implements View.OnClickListener {
        private int position;
        private ResourceItem item;

        public void set(int position, ResourceItem item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // With no ItemClickListener the click is ignored.
            if (listener != null) {
                listener.onItemClick(position, item);
            }
        }
    }

    public interface ItemClickListener {
        public void onItemClick(int position, ResourceItem item);
    }
}
