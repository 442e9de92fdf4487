/*
 * RecyclerView adapter that shows one preview tile per LayerResource, each rendered from one
 * shared thumbnail of the current history bitmap. The constructor scales that bitmap once;
 * bindHolder asks the ImageLoader to draw it with the adapter's style type and the item's count,
 * and skips the redraw when the tile already shows that count. A click updates selectedPosition,
 * rebinds every row so the selected name label is drawn tall, then notifies the
 * OnItemClickListener. release frees the loader and the thumbnail.
 */
package com.torrorex.filter.edit.function;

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
import com.torrorex.filter.edit.model.LayerResource;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter{
    private Context context;
    private List<LayerResource> items;
    private int styleType;
    private Bitmap thumbBitmap;
    private ImageLoader thumbLoader;
    private OnItemClickListener listener;
    /**
     * Starts at 0, so the first item is selected before any click.
     */
    private int selectedPosition = 0;

    public EffectAdapter(Context context, List<LayerResource> items, int styleType, OnItemClickListener listener){
        this.context = context;
        this.items = items;
        this.styleType = styleType;
        this.listener = listener;
        // The thumbnail is built once for all tiles; when the history has no bitmap it stays null
        // and the loader receives null.
        Bitmap bitmap = EditHistory.getInstance().getCurrentBitmap(context);
        if (bitmap != null) {
            thumbBitmap = scaleThumb(context, bitmap);
        }
        thumbLoader = new ImageLoader(context);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ItemHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument is the view type, always 0 since getItemViewType is not overridden.
        return createHolder(parent, position);
    }

    /**
     * set adapter selected position
     * @param position
     */
    public void setSelectedPosition(int position) {
        // Out-of-range or unchanged positions are ignored; otherwise every row is rebound so old
        // and new selections both redraw.
        if(position <0 || position> getItemCount()-1) return;
        if (position == selectedPosition) {
            return;
        }
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * create an item holder
     * @param parent
     * @return
     */
    public ItemHolder createHolder(ViewGroup parent,int position) {
        // Inflating with a null parent drops the root's layout_ attributes from the item layout.
        View view = LayoutInflater.from(context).inflate(R.layout.item_visual_edit, null, false);
        ItemHolder holder = new ItemHolder(view);
        return holder;
    }

    /**
     * bind item and item holder
     * @param holder
     * @param position
     */
    public void bindHolder(ItemHolder holder, int position) {
        final LayerResource item = items.get(position);
        holder.nameView.setText(item.path);
        holder.nameView.setVisibility(View.VISIBLE);
        // The image tag holds the count last drawn into this view; a recycled holder already
        // showing count 5 for an item with count 5 skips the reload.
        if (holder.imageView.getTag() == null || item.count != (Integer)holder.imageView.getTag()) {
            holder.imageView.setTag(item.count);
            this.thumbLoader.displayBasic(thumbBitmap, holder.imageView, styleType, item.count);
        }
        RelativeLayout.LayoutParams nameLp= (RelativeLayout.LayoutParams) holder.nameView.getLayoutParams();
        nameLp.width=DensityUtil.dip2px(context,84);
        // The selected row's name label is 84dp tall, every other row's 18dp, both 84dp wide.
        if(position==selectedPosition){
            nameLp.height=DensityUtil.dip2px(context,84);
        }else {
            nameLp.height=DensityUtil.dip2px(context,18);
        }
        holder.nameView.requestLayout();
        bindClickListener(holder, item, position);
    }

    /**
     * bind listener to a specified item
     * @param holder
     * @param item
     */
    private void bindClickListener(ItemHolder holder, LayerResource item, int position) {
        // One listener per item view is kept in a tag and rebound on each bind, so a recycled view
        // reports its current position and item.
        ItemClickListener listener = (ItemClickListener)holder.baseView.getTag(R.id.tag_listener_id);
        if (listener == null) {
            listener = new ItemClickListener();
            holder.baseView.setTag(R.id.tag_listener_id, listener);
        }
        listener.bind(position, item);
        holder.baseView.setOnClickListener(listener);
    }

    @Override
    public int getItemCount() {
        // A null or empty list yields 0 rows.
        if (items == null  || items.isEmpty()) {
            return 0;
        }
        return items.size();
    }

    /**
     * scale the bitmap down to a thumbnail, or copy it when it is already small
     * @param context
     * @param bitmap
     * @return
     */
    private Bitmap scaleThumb(Context context, Bitmap bitmap) {
        Bitmap result = null;
        if (bitmap == null || bitmap.isRecycled()) {
            return result;
        }
        // The target short side is half of 76dp in pixels, but at least 100; at density 2 that is
        // 76, raised to 100.
        int preferMax = DensityUtil.dip2px(context, 76)/2;
        if(preferMax<100){
            preferMax=100;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // When either side is already at or below the target the bitmap is copied unscaled; a
        // failed copy leaves null.
        if(width <= preferMax || height <= preferMax){
            try {
                result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            } catch (Exception e) {
            } catch (Error error) {
            }
        }else {
            // Otherwise the short side is scaled to the target with aspect kept; 4000x3000 with
            // target 100 uses scale 1/30 and gives 133x100 after truncation.
            int base = Math.min(width, height);
            float scale = preferMax / (float) base;
            width *= scale;
            height *= scale;
            result = Bitmap.createScaledBitmap(bitmap, width, height, false);
        }
        return result;
    }

    /**
     * release the thumbnail loader and the thumbnail bitmap
     */
    public void release() {
        if (this.thumbLoader != null) {
            this.thumbLoader.release();
        }
        if (thumbBitmap != null) {
            // Recycles the thumbnail that every tile was drawn from.
            thumbBitmap.recycle();
        }
    }

    /**
     * item holder class
     */
    class ItemHolder extends RecyclerView.ViewHolder {
        View baseView;
        TextView nameView;
        ImageView imageView;

        private ItemHolder(View itemView) {
            super(itemView);
            baseView = itemView.findViewById(R.id.item_base_view);
            imageView = (ImageView)itemView.findViewById(R.id.image_iv);
            nameView = (TextView)itemView.findViewById(R.id.tv_name);
        }
    }

    /**
     * inner use listener class
     */
    private class ItemClickListener implements View.OnClickListener {
        private LayerResource item;
        private int position;

        void bind(int position, LayerResource item) {
            this.position = position;
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            // selectedPosition is updated before the outer listener is called, so the listener
            // sees the new selection.
            setSelectedPosition(this.position);
            if(listener != null) {
                listener.onItemClick(position, item);
            }
        }

    }

    public interface OnItemClickListener {
        void onItemClick(int position, LayerResource item);
    }

}
