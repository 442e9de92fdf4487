package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorex.filter.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.StickerViewHolder> {

    private Context context;
    private List<StickerResource> items;
    private LayoutInflater inflater;
    private StickerActionListener listener;
    private int layoutRes = R.layout.item_sticker_res;

    public StickerAdapter(final Context context, final List<StickerResource> items, final StickerActionListener listener) {
        this.context = context;
        // The caller's list is kept as is, so outside changes show up after notifyDataSetChanged.
        // Null becomes an empty list so that getItemCount and onBindViewHolder never meet null.
        this.items = items;
        this.listener = listener;

        this.inflater = LayoutInflater.from(this.context);
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Follows the same null rule as the constructor, then redraws every row.
     */
    public void setItems(final List<StickerResource> items) {
        this.items = items;
        if (this.items == null) {
            this.items = new ArrayList<>();
        }

        notifyDataSetChanged();
    }

    /**
     * 设置item的layout.
     *
     * @param layoutRes
     */
    public void setLayoutRes(final int layoutRes) {
        // Only views created after this call use the new layout; holders that already exist keep
        // theirs.
        this.layoutRes = layoutRes;
    }

    @Override
    public StickerViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = this.inflater.inflate(layoutRes, parent, false);
        return new StickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StickerViewHolder holder, final int position) {
        final StickerResource item = this.items.get(position);
        // Rows with a null or empty path, or with the NET source, load nothing here and keep
        // whatever image the recycled view last showed.
        if (!TextUtils.isEmpty(item.path) && item.source == StickerResource.ResourceSource.DISK) {
            // The tag holds the last requested source, so rebinding the same row does not reload
            // the image. equals returns false for a null tag, so a fresh view always loads.
            if (!item.path.equals(holder.thumbView.getTag(R.id.glide_download_tag_id))) {
                holder.thumbView.setTag(R.id.glide_download_tag_id, item.path);
                Glide.with(this.context).load(item.path).into(holder.thumbView);
            }
        } else if (!TextUtils.isEmpty(item.path) && item.source == StickerResource.ResourceSource.LOCAL) {
            String fileName = "file:///android_asset/" + item.path;
            if (!fileName.equals(holder.thumbView.getTag(R.id.glide_download_tag_id))) {
                holder.thumbView.setTag(R.id.glide_download_tag_id, fileName);
                Glide.with(this.context).load(fileName).into(holder.thumbView);
            }
        } else if (!TextUtils.isEmpty(item.path) && item.source == StickerResource.ResourceSource.MORE) {
            // All MORE rows share one constant tag, so the download icon loads once per view,
            // whichever MORE item it holds.
            if (!"download".equals(holder.thumbView.getTag(R.id.glide_download_tag_id))) {
                holder.thumbView.setTag(R.id.glide_download_tag_id, "download");
                Glide.with(this.context).load(Integer.valueOf(R.mipmap.res_download)).into(holder.thumbView);
            }
        }

        // Runs on every bind, even when the image load was skipped, so the handlers always point
        // at this position and item.
        this.bindListeners(holder, position, item);
    }

    private void bindListeners(final StickerViewHolder holder, final int position,
                               final StickerResource item) {
        // Keeping handlers in view tags gives each recycled view one instance instead of a new one
        // per bind.
        StickerLongClickHandler longClickHandler = (StickerLongClickHandler) holder.thumbView
                .getTag(R.id.decorate_tag_long_click_listener);
        if (longClickHandler == null) {
            longClickHandler = new StickerLongClickHandler();
            holder.thumbView.setTag(R.id.decorate_tag_long_click_listener, longClickHandler);
        }
        longClickHandler.bind(position, item);
        holder.thumbView.setOnLongClickListener(longClickHandler);

        StickerClickHandler clickHandler = (StickerClickHandler) holder.thumbView
                .getTag(R.id.decorate_tag_listener);
        if (clickHandler == null) {
            clickHandler = new StickerClickHandler();
            holder.thumbView.setTag(R.id.decorate_tag_listener, clickHandler);
        }
        clickHandler.bind(position, item);
        holder.thumbView.setOnClickListener(clickHandler);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public StickerViewHolder(final View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }

    private class StickerLongClickHandler implements View.OnLongClickListener {
        private int position;
        private StickerResource item;

        private void bind(final int position, final StickerResource item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public boolean onLongClick(final View view) {
            // Returns true only when a listener took the press. With no listener it returns false,
            // so the view treats the press as unhandled.
            if (StickerAdapter.this.listener != null) {
                StickerAdapter.this.listener.onItemLongClick(this.position, this.item);
                return true;
            }
            return false;
        }
    }

    private class StickerClickHandler implements View.OnClickListener {
        private int position;
        private StickerResource item;

        private void bind(final int position, final StickerResource item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            if (StickerAdapter.this.listener != null) {
                StickerAdapter.this.listener.onItemClick(this.position, this.item);
            }
        }
    }

    /**
     * Both methods receive the position and item saved when the row was last bound.
     */
    public interface StickerActionListener {
        /**
         * item 点击的处理逻辑
         *
         * @param position
         * @param info
         */
        void onItemClick(int position, StickerResource info);

        /**
         * item 长按点击的处理逻辑
         *
         * @param position
         * @param info
         */
        void onItemLongClick(int position, StickerResource info);
    }
}
