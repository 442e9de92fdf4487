/*
 * Shows collage templates as fixed-size thumbnail cells in a RecyclerView and marks one cell as
 * checked. The constructor converts the 64 by 82 dp cell size to pixels once; each new holder
 * applies that size and registers itself for clicks. bindItem picks the thumbnail source and
 * copies the position and template onto the holder, so its click handlers can pass them to the
 * ItemListener. The item list is held by reference and is public, so a caller that changes it must
 * trigger a redraw itself, as removeTemplate and setSelectedIndex do.
 */
package com.torrorex.filter.edit.function.pip;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.function.collage.CollageTemplate;
import com.bumptech.glide.Glide;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter {

    private Context context;

    /**
     * Held by reference and not copied; every count and bind reads this list directly.
     */
    public List<CollageTemplate> items;

    private ItemListener listener;

    /**
     * Starts at 1, so the second cell is checked before any choice is made; a value matching no
     * position checks no cell.
     */
    private int selectedIndex = 1;

    private int itemWidth;
    private int itemHeight;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemView(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((TemplateViewHolder)holder, position);
    }

    public interface ItemListener {
        void onItemClick(int index, CollageTemplate template);
        void onItemLongClick(int index, CollageTemplate template);
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        public View baseItemView;
        public ImageView thumbnailView;
        public View checkView;

        /**
         * Set by bindItem on each bind because a recycled holder is reused for other rows; the
         * click handlers report these values.
         */
        int position;

        CollageTemplate template;

        public TemplateViewHolder(View itemView) {
            super(itemView);

            baseItemView = itemView.findViewById(R.id.collage_base_item_view);
            checkView = itemView.findViewById(R.id.view_check);
            thumbnailView = (ImageView) itemView.findViewById(R.id.collage_template_thumbnail_iv);
            // Uses the adapter's pixel size, which the constructor has already computed, since
            // holders are only created after construction.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
            baseItemView.setLayoutParams(lp);
            baseItemView.setOnClickListener(this);
            baseItemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Only records the choice; the check mark moves on the next bind, such as the redraw
            // that setSelectedIndex triggers.
            selectedIndex = position;
            if (listener != null) {
                listener.onItemClick(position, template);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // Returns true only when a listener handled the long press, which consumes the gesture
            // so no click follows it.
            boolean suc = false;
            if (listener != null) {
                listener.onItemLongClick(position, template);
                suc = true;
            }
            return suc;
        }
    }

    public TemplateAdapter(Context context, List<CollageTemplate> items, ItemListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        itemWidth = DensityUtil.dip2px(this.context, 64F);
        itemHeight = DensityUtil.dip2px(this.context, 82F);
    }

    public void setSelectedIndex(int idx) {
        // An index equal to or past the count is ignored, but the list is redrawn in every case.
        if ( idx < getItemCount() && idx != selectedIndex) {
            selectedIndex = idx;
        }
        notifyDataSetChanged();
    }

    public void removeTemplate(CollageTemplate template) {
        // Walks backwards so removing an entry does not shift the next one to check; every entry
        // with the same id is removed, not just the first.
        for (int i = items.size() - 1; i >= 0; i--) {
            CollageTemplate t = items.get(i);
            if (t.id == template.id) {
                items.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void bindItem(TemplateViewHolder holder, int position) {
        CollageTemplate item = items.get(position);
        // Type -1 shows the download placeholder; the tag is cleared so a later real path is not
        // mistaken for the image already shown.
        if (item != null && item.type == -1) {
            holder.thumbnailView.setTag(R.id.glide_download_tag_id, null);
            Glide.with(context)
                    .load(R.mipmap.res_download_large)
                    .into(holder.thumbnailView);
        } else if (item != null && !TextUtils.isEmpty(item.thumbPath)) {
            String path;
            if (item.state == 100)
                path = "file:///android_asset/" + item.thumbPath;
            else
                path = item.thumbPath;
            // The tag remembers the path last loaded into this view, so rebinding the same path
            // skips a Glide reload while a recycled view with a different path loads anew.
            if (!TextUtils.isEmpty(path) && !path.equals(holder.thumbnailView.getTag(R.id.glide_download_tag_id))) {
                holder.thumbnailView.setTag(R.id.glide_download_tag_id,path);
                Glide.with(context)
                        .load(path)
                        .into(holder.thumbnailView);
            }
        } else {
            holder.thumbnailView.setTag(R.id.glide_download_tag_id, null);
            Glide.with(context)
                    .load(R.mipmap.bg_collage_default)
                    .into(holder.thumbnailView);
        }

        holder.position = position;
        holder.template = item;

        if (position == selectedIndex) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.INVISIBLE);
        }
    }

    public TemplateViewHolder createItemView(ViewGroup viewGroup, int index) {
        TemplateViewHolder holder = null;

        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View itemView = inflater.inflate(R.layout.edit_item_collage_template, viewGroup, false);
        holder = new TemplateViewHolder(itemView);

        return holder;
    }
}
