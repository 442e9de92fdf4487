/*
 * Shows a list of stickers as thumbnails in a RecyclerView and reports taps and long presses to an
 * OnStickerActionListener. setStickers copies the given items into the adapter's own list and
 * triggers a full rebind. Each bind gets the thumbnail bitmap from StickerLoader.loadBitmap using
 * the sticker's author name, which StickerLoader fills with the thumbnail path. Clicks go through
 * per-view listener objects that are refreshed with the current position and sticker on every
 * bind.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorex.filter.R;

import java.util.ArrayList;
import java.util.List;

public class StickerAdapter2 extends RecyclerView.Adapter {
    /**
     * Callbacks receive the adapter position captured at the last bind, together with the sticker
     * bound there.
     */
    public static interface OnStickerActionListener {
        void onItemClick(int position, StickerInfo sticker);

        void onItemLongClick(int position, StickerInfo sticker);
    }

    public class StickerViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumb;

        public StickerViewHolder(View itemView) {
            super(itemView);
            thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }

    private OnStickerActionListener listener;
    private StickerLoader stickerLoader;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Owned by the adapter, because setStickers adds the items to it. Later changes to the
     * caller's list do not show until setStickers is called again.
     */
    private List<StickerInfo> stickers;

    public StickerAdapter2(Context context, StickerLoader stickerLoader, OnStickerActionListener listener) {
        this.context = context;
        this.stickerLoader = stickerLoader;
        this.listener = listener;
        inflater = LayoutInflater.from(this.context);
        stickers = new ArrayList<>();
    }

    public void setStickers(List<StickerInfo> stickers) {
        // Clearing first means a null argument empties the adapter rather than leaving the old
        // items in place.
        this.stickers.clear();
        if (stickers != null)
            this.stickers.addAll(stickers);
        notifyDataSetChanged();
    }

    public StickerViewHolder createStickerViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_sticker_camera, parent, false);
        return new StickerViewHolder(view);
    }

    public void bindSticker(StickerViewHolder vh, int position) {
        StickerInfo sticker = stickers.get(position);
        // loadBitmap can return null when the thumbnail cannot be decoded, and
        // setImageBitmap(null) then leaves the view with no image.
        vh.thumb.setImageBitmap(stickerLoader.loadBitmap(sticker.getAuthorName()));
        bindListeners(vh, position, sticker);
    }

    // Listeners are cached in the view's tags and reused across binds
    private void bindListeners(StickerViewHolder vh, int position, StickerInfo sticker) {
        LongClickListener lclTag = (LongClickListener) vh.thumb.getTag(R.id.decorate_tag_long_click_listener);
        if (lclTag == null) {
            lclTag = new LongClickListener();
            vh.thumb.setTag(R.id.decorate_tag_long_click_listener, lclTag);
        }
        // A recycled holder keeps its old listener objects, so update must run on every bind or
        // taps would report the previous item.
        lclTag.update(position, sticker);
        vh.thumb.setOnLongClickListener(lclTag);
        ClickListener clTag = (ClickListener) vh.thumb.getTag(R.id.decorate_tag_listener);
        if (clTag == null) {
            clTag = new ClickListener();
            vh.thumb.setTag(R.id.decorate_tag_listener, clTag);
        }
        clTag.update(position, sticker);
        vh.thumb.setOnClickListener(clTag);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createStickerViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every holder comes from createStickerViewHolder.
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSticker((StickerViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return stickers.size();
    }

    private class LongClickListener implements View.OnLongClickListener {

        private int position;
        private StickerInfo sticker;

        private void update(int position, StickerInfo sticker) {
            this.position = position;
            this.sticker = sticker;
        }

        @Override
        public boolean onLongClick(View v) {
            // Returning true only when a listener exists marks the long press as handled. With no
            // listener, the event is left unconsumed.
            boolean result = false;
            if (listener != null) {
                listener.onItemLongClick(this.position, this.sticker);
                result = true;
            }
            return result;
        }
    }

    private class ClickListener implements View.OnClickListener {

        private int position;
        private StickerInfo sticker;

        private void update(int position, StickerInfo sticker) {
            this.position = position;
            this.sticker = sticker;
        }

        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onItemClick(this.position, this.sticker);
        }
    }
}
