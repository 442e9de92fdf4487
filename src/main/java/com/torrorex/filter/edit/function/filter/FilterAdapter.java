/*
 * Shows a horizontal strip of filter tiles, one per EffectLayer, each with a name label and a
 * preview. The constructor takes the current bitmap from EditHistory and shrinks it once into
 * sourceBitmap. Every tile's preview is then requested from the ImageLoader using that shared
 * thumbnail. Selection is kept in selectedPosition. A tap goes through a per-view
 * ItemClickListener, which moves the selection, rebinds the list and then reports the position and
 * layer to the OnFilterClickListener. release() frees the loader and recycles the shared
 * thumbnail.
 */
package com.torrorex.filter.edit.function.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.effect.ImageLoader;
import com.torrorex.filter.edit.model.EffectLayer;

import java.util.List;

public class FilterAdapter extends RecyclerView.Adapter{
    public interface OnFilterClickListener {
        void onFilterClick(int pos,EffectLayer item);
    }

    private Context context;
    private List<EffectLayer> items;
    /**
     * Starts at 0, so the first tile is drawn as selected before any tap.
     */
    private int selectedPosition = 0;
    private ImageLoader thumbLoader;
    /**
     * Downscaled copy shared by all tiles. It stays null when EditHistory has no current bitmap or
     * the copy fails, and it is handed to the loader either way.
     */
    private Bitmap sourceBitmap;
    /**
     * Passed to the loader unchanged with every preview request.
     */
    private int itemType;
    private OnFilterClickListener listener;

    public FilterAdapter(Context context, List<EffectLayer> list, int itemType, OnFilterClickListener listener) {
        this.context = context;
        this.items = list;
        this.itemType = itemType;
        this.listener = listener;
        // Shrinking once here means each tile's preview is rendered from a small image rather than
        // the full edit bitmap.
        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap(this.context);
        if(bitmap != null){
            this.sourceBitmap = createThumbnail(this.context,bitmap);
        }
        this.thumbLoader = new ImageLoader(this.context);
    }

    public void setSelectedPosition(int lastPosition) {
        // Rejects out-of-range positions and the position that is already selected, so tapping the
        // selected tile causes no rebind. With an empty list getItemCount() is 0, so every
        // position is rejected. Otherwise the whole list is rebound, because both the old and the
        // new tile change size.
        if (lastPosition < 0 || lastPosition > getItemCount() - 1 || lastPosition == selectedPosition) {
            return;
        }
        selectedPosition = lastPosition;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent,viewType);
    }

    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.item_visual_edit,null,false);
        return new ItemViewHolder(view);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder)holder, position);
    }

    public void bindItem(ItemViewHolder holder, final int position){
        final EffectLayer item = items.get(position);
        holder.nameView.setText(item.path);
        holder.nameView.setVisibility(View.VISIBLE);
        // The tag holds the id of the layer last requested for this ImageView. A recycled holder
        // only asks the loader again when the id differs, so the full rebind after a selection
        // change does not reload every preview.
        if(holder.imageView.getTag() == null || item.id != (Integer)holder.imageView.getTag()){
            holder.imageView.setTag(item.id);
            thumbLoader.displayWithParams(sourceBitmap, holder.imageView, itemType, item.id, item.strength, item);
        }

        RelativeLayout.LayoutParams nameLP = (RelativeLayout.LayoutParams)holder.nameView.getLayoutParams();
        // The label is always 84dp wide. Only on the selected tile does it grow to 84dp tall;
        // other tiles keep an 18dp strip.
        nameLP.width = DensityUtil.dip2px(context,84f);
        if (position == selectedPosition) {
            nameLP.height = DensityUtil.dip2px(context,84f);
        } else {
            nameLP.height = DensityUtil.dip2px(context,18f);
        }
        holder.nameView.requestLayout();
        bindClickListener(holder,item,position);
    }

    private void bindClickListener(ItemViewHolder holder, EffectLayer item, int position) {
        // One listener object is kept per view under tag_listener_id and is re-bound with the
        // current position and layer on each bind, rather than a new one being made every time.
        ItemClickListener listener = (ItemClickListener)holder.baseView.getTag(R.id.tag_listener_id);
        if (listener == null) {
            listener = new ItemClickListener();
            holder.baseView.setTag(R.id.tag_listener_id,listener);
        }
        listener.bind(position,item);
        holder.baseView.setOnClickListener(listener);
    }
    @Override
    public int getItemCount() {
        // A null list and an empty list both report 0 items.
        return items == null || items.isEmpty() ? 0 : items.size();
    }

    /**
     * The position is the one captured at bind time. It stays current because any selection change
     * rebinds every visible tile.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position;
        private EffectLayer item;

        public void bind(int position,EffectLayer item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View view) {
            // The selection moves before the callback runs, so the listener is called after the
            // strip has already been told to redraw.
            setSelectedPosition(position);
            if(listener != null){
                listener.onFilterClick(position, item);
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        View baseView;
        ImageView imageView;
        TextView nameView;
        private ItemViewHolder(View itemView) {
            super(itemView);
            baseView = itemView.findViewById(R.id.item_base_view);
            imageView = (ImageView) itemView.findViewById(R.id.image_iv);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
        }
    }


    // Scales the source so its shorter side matches the thumbnail size (at least 100px).
    private Bitmap createThumbnail(Context context, Bitmap source){
        Bitmap bitmap = null;
        if(source != null && !source.isRecycled()){
            int thumbSize = 100;
            // The target is half of 76dp in pixels, but never below 100. At density 3.0, 228px / 2
            // = 114, so thumbSize is 114. At density 2.0, 152 / 2 = 76, so the 100 floor is kept.
            int halfArea = DensityUtil.dip2px(context, 76f) / 2;
            if(halfArea >= 100){
                thumbSize = halfArea;
            }
            int bitmapWidth = source.getWidth();
            int bitmapHeight = source.getHeight();
            // Scales only when both sides exceed the target. For example, 1200x800 with target 114
            // gives a scale of 114/800 = 0.1425 and a 171x114 result.
            if(bitmapWidth > thumbSize && bitmapHeight > thumbSize){
                float scale = (float)thumbSize / Math.min(bitmapWidth,bitmapHeight);
                int width = (int)(bitmapWidth * scale);
                int height = (int)(scale * bitmapHeight);
                bitmap = Bitmap.createScaledBitmap(source,width,height,false);
            }else{
                try {
                    // A smaller image is copied as a mutable ARGB_8888 bitmap instead of being
                    // scaled. In both branches sourceBitmap is a new bitmap, not the EditHistory
                    // one that release() later recycles. If the copy throws, null is returned.
                    bitmap = source.copy(Bitmap.Config.ARGB_8888,true);
                }catch (Exception | Error ignored){

                }

            }

        }

        return bitmap;
    }

    public void release(){
        if(thumbLoader != null){
            thumbLoader.release();
        }
        if(sourceBitmap != null){
            sourceBitmap.recycle();
        }
    }
}
