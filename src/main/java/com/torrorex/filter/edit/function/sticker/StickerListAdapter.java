/*
 * Shows StickerInfo entries in a RecyclerView, taking each thumbnail bitmap from a StickerLoader
 * keyed by the entry's author name. Taps and long presses go to an ItemActionListener. The adapter
 * owns its list: setItems copies the given entries into it, so later changes to the caller's list
 * are not seen. Click handlers are cached in view tags and rebound to the current position and
 * item on every bind.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorex.filter.R;

import java.util.ArrayList;
import java.util.List;

public class StickerListAdapter extends RecyclerView.Adapter<StickerListAdapter.StickerListViewHolder> {

    private Context context;
    private List<StickerInfo> items;
    private LayoutInflater inflater;
    private ItemActionListener listener;
    private StickerLoader thumbProvider;

    public StickerListAdapter(final Context context, final StickerLoader thumbProvider, final ItemActionListener listener) {
        this.context = context;
        this.thumbProvider = thumbProvider;
        this.listener = listener;

        this.inflater = LayoutInflater.from(this.context);
        // This list is never replaced, so setItems can clear and refill it in place.
        this.items = new ArrayList<>();
    }

    public void setItems(final List<StickerInfo> items) {
        // Clearing first means a null argument empties the list instead of keeping the old rows.
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public StickerListViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        final View view = this.inflater.inflate(R.layout.item_sticker_res, parent, false);
        return new StickerListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StickerListViewHolder holder, final int position) {
        final StickerInfo item = this.items.get(position);
        // The bitmap is fetched from thumbProvider on every bind, with no caching in this adapter,
        // and set directly on the view.
        Bitmap bitmap = thumbProvider.loadBitmap(item.getAuthorName());
        holder.thumbView.setImageBitmap(bitmap);
        this.bindListeners(holder, position, item);
    }

    private void bindListeners(final StickerListViewHolder holder, final int position,
                               final StickerInfo item) {
        // Tag-cached handlers keep one listener per view across recycling, and bind updates their
        // position and item each time.
        StickerListLongClickHandler longClickHandler = (StickerListLongClickHandler) holder.thumbView
                .getTag(R.id.decorate_tag_long_click_listener);
        if (longClickHandler == null) {
            longClickHandler = new StickerListLongClickHandler();
            holder.thumbView.setTag(R.id.decorate_tag_long_click_listener, longClickHandler);
        }
        longClickHandler.bind(position, item);
        holder.thumbView.setOnLongClickListener(longClickHandler);

        StickerListClickHandler clickHandler = (StickerListClickHandler) holder.thumbView
                .getTag(R.id.decorate_tag_listener);
        if (clickHandler == null) {
            clickHandler = new StickerListClickHandler();
            holder.thumbView.setTag(R.id.decorate_tag_listener, clickHandler);
        }
        clickHandler.bind(position, item);
        holder.thumbView.setOnClickListener(clickHandler);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * item的类型.
     *
     * @param position
     * @return
     */
    @Override
    public int getItemViewType(final int position) {
        // Every row has the same view type, so all rows share the item_sticker_res layout.
        return 0;
    }

    public class StickerListViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;

        public StickerListViewHolder(final View itemView) {
            super(itemView);
            this.thumbView = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }

    private class StickerListLongClickHandler implements View.OnLongClickListener {
        private int position;
        private StickerInfo item;

        private void bind(final int position, final StickerInfo item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public boolean onLongClick(final View v) {
            // Consumes the long press only when a listener is set.
            if (StickerListAdapter.this.listener != null) {
                StickerListAdapter.this.listener.onItemLongClick(this.position, this.item);
                return true;
            }
            return false;
        }
    }

    private class StickerListClickHandler implements View.OnClickListener {
        private int position;
        private StickerInfo item;

        private void bind(final int position, final StickerInfo item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(final View v) {
            if (StickerListAdapter.this.listener != null) {
                StickerListAdapter.this.listener.onItemClick(this.position, this.item);
            }
        }
    }

    /**
     * Receives the position and StickerInfo bound when the row was last drawn.
     */
    public interface ItemActionListener {
        /**
         * item 点击的处理逻辑
         *
         * @param position
         * @param info
         */
        void onItemClick(int position, StickerInfo info);

        /**
         * item 长按点击的处理逻辑
         *
         * @param position
         * @param info
         */
        void onItemLongClick(int position, StickerInfo info);
    }
}
