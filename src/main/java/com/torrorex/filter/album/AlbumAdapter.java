/*
 * Shows the selected photos as square thumbnails, each with a delete button, in a RecyclerView.
 * The constructor fixes the cell size and the inset in pixels. The first bind builds one
 * layout-params object that every cell then shares. Binding loads the thumbnail through Glide only
 * when the cell's path has changed. Tapping a cell's delete button passes that cell's PhotoItem to
 * the OnItemClickListener given at construction.
 */
package com.torrorex.filter.album;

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
import com.torrorex.filter.R;
import com.torrorex.filter.album.model.PhotoItem;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

public class AlbumAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PhotoItem> items;
    private OnItemClickListener listener;
    private int itemWidth;
    private int itemHeight;
    private int spacing;

    private AbsListView.LayoutParams itemLayoutParams;

    public AlbumAdapter(Context context, List<PhotoItem> items, OnItemClickListener listener){
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Converts 60 dp to pixels; the width is set to the same value, so every cell is square.
        itemHeight = DensityUtil.dip2px(context, 60f);
        itemWidth = itemHeight;
        // This inset is subtracted from both sides of the decode size requested from Glide.
        spacing = DensityUtil.dip2px(context, 4f);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateSelectedViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates SelectedViewHolder
        // instances.
        onBindSelectedViewHolder((SelectedViewHolder) holder, position);
    }

    public SelectedViewHolder onCreateSelectedViewHolder(ViewGroup parent, int viewType) {
        return new SelectedViewHolder(LayoutInflater.from(context).inflate(
                R.layout.item_album_selected, parent, false));
    }

    public void onBindSelectedViewHolder(SelectedViewHolder holder, int position) {
         PhotoItem item = items.get(position);

        // Created once, on the first bind, and reused by every cell, so changing this object
        // resizes all cells at once.
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        holder.root.setLayoutParams(itemLayoutParams);

        // load the thumbnail only when the bound path changed
        if (!TextUtils.isEmpty(item.path) && !item.path.equals(holder.thumb.getTag(R.id.glide_tag_id))) {
            // Tagging the view with the path lets a later bind of the same path skip the reload;
            // when the path is empty nothing is loaded and the view keeps whatever image it showed
            // before.
            holder.thumb.setTag(R.id.glide_tag_id, item.path);
            // Example: with itemWidth and itemHeight at 180 px and spacing at 12 px, Glide decodes
            // to 168x168, centre-crops, then rounds the corners.
            Glide.with(context)
                    .load(item.path)
                    .override(itemWidth - spacing, itemHeight - spacing)
                    .transform(new CenterCrop(context), new RoundedBitmapTransformation(context, 4))
                    .into(holder.thumb);
        }
        // A fresh listener is attached on every bind, so a recycled view reports the item it
        // currently shows, not an earlier one.
        holder.deleteButton.setOnClickListener(new ItemClickListener(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the item captured at bind time and forwards it to the adapter's listener when clicked.
     */
    private class ItemClickListener implements View.OnClickListener{

        private PhotoItem item;

        public ItemClickListener(PhotoItem item){
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(item);
        }
    }

    /**
     * Looks up the root layout, thumbnail and delete icon once per inflated view, so binding does
     * no view lookups.
     */
    class SelectedViewHolder extends RecyclerView.ViewHolder{
        RelativeLayout root;
        ImageView thumb;
        ImageView deleteButton;

        SelectedViewHolder(View view){
            super(view);
            root = (RelativeLayout) view.findViewById(R.id.layout_root);
            thumb = (ImageView) view.findViewById(R.id.iv_image);
            deleteButton = (ImageView) view.findViewById(R.id.iv_delete);
        }
    }

    public interface OnItemClickListener{
        void onItemClick(PhotoItem item);
    }
}
