/*
 * Binds a list of collage templates to fixed-size RecyclerView cells, each showing a thumbnail and
 * a check mark on the selected position. Thumbnails are loaded with Glide from the app assets, a
 * disk path, or a placeholder image. Each holder reports clicks and long clicks through
 * ItemClickListener, passing the position and template it was last bound to. The list is held by
 * reference, so removeTemplate also changes the caller's list.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class CollageTemplateAdapter extends RecyclerView.Adapter<CollageTemplateAdapter.TemplateViewHolder> {
    /**
     * The position whose cell shows the check view. It starts at 1, not 0, so the second item is
     * checked until setSelectedIndex is called.
     */
    private int selectedIndex = 1;
    public List<CollageTemplate> templates;
    private int itemWidth;
    private int itemHeight;
    private Context mContext;
    private ItemClickListener listener;

    public interface ItemClickListener {
        void onItemClick(int index, CollageTemplate template);

        void onItemLongClick(int index, CollageTemplate template);
    }

    public CollageTemplateAdapter(Context context, List<CollageTemplate> data, ItemClickListener listener) {
        this.mContext = context;
        this.templates = data;
        this.listener = listener;

        // The cell size is 64 x 82 dp, converted to pixels once and applied to every holder's item
        // view.
        itemWidth = DensityUtil.dip2px(mContext, 64.0F);
        itemHeight = DensityUtil.dip2px(mContext, 82.0F);
    }

    // 设置指定的选中的item
    public void setSelectedIndex(int selectIndex) {
        // An index at or beyond the item count is ignored. A negative index passes this check but
        // matches no position, so no cell is checked. The list is redrawn in every case.
        if (selectIndex < getItemCount() && selectIndex != selectedIndex) {
            selectedIndex = selectIndex;
        }
        notifyDataSetChanged();
    }

    public void removeTemplate(CollageTemplate template) {
        // The loop walks backwards so that removing an entry does not shift the entries still to
        // be checked. Every entry with a matching id is removed, not only the first.
        for (int i = templates.size() - 1; i >= 0; i--) {
            if (templates.get(i).id == template.id) {
                templates.remove(i);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return templates.size();
    }

    @Override
    public void onBindViewHolder(CollageTemplateAdapter.TemplateViewHolder holder, int position) {
        // The context must be a FragmentActivity, or this cast throws. Nothing is bound while the
        // activity is finishing, so no Glide load starts for a closing screen.
        if (mContext != null && !((FragmentActivity) mContext).isFinishing()) {
            CollageTemplate data = templates.get(position);
            // Type -1 marks an entry without a downloaded layout, so the cell shows the download
            // image.
            if (data != null && data.type == -1) {
                // Clearing the tag makes sure that, when this recycled view is later bound to a
                // real thumbnail, the path check below does not skip the load.
                holder.thumbnail.setTag(R.id.glide_download_tag_id, null);
                Glide.with(mContext)
                        .load(Integer.valueOf(R.mipmap.res_download_large))
                        .into(holder.thumbnail);
            } else if (data != null && !TextUtils.isEmpty(data.thumbPath)) {
                String path;
                // Bundled templates keep a path relative to the assets folder, so the asset URI
                // prefix is added. Disk templates already hold a full file path.
                if (data.state == CollageTemplate.STATE_ASSET) {
                    path = "file:///android_asset/" + data.thumbPath;
                } else {
                    path = data.thumbPath;
                }
                // The tag remembers the last path loaded into this view. Rebinding the same path,
                // for example after notifyDataSetChanged, does not restart the Glide load.
                if (!TextUtils.isEmpty(path) && !path.equals(holder.thumbnail.getTag(R.id.glide_download_tag_id))) {
                    holder.thumbnail.setTag(com.torrorex.photo.resdownload.R.id.glide_download_tag_id, path);
                    Glide.with(mContext)
                            .load(path)
                            .into(holder.thumbnail);
                }
            } else {
                holder.thumbnail.setTag(R.id.glide_download_tag_id, null);
                Glide.with(mContext)
                        .load(Integer.valueOf(R.mipmap.bg_collage_default))
                        .into(holder.thumbnail);
            }
            // The position and template are stored so that the click handlers report the values
            // from the latest bind, not from when the holder was created.
            holder.position = position;
            holder.template = data;
            if (position == selectedIndex) {
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.checkView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public CollageTemplateAdapter.TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TemplateViewHolder holder;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.edit_item_collage_template, parent, false);
        holder = new TemplateViewHolder(view);
        return holder;
    }

    public class TemplateViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnLongClickListener {

        public View itemView;
        public ImageView thumbnail;
        public View checkView;
        int position;
        CollageTemplate template;

        public TemplateViewHolder(View view) {
            super(view);
            this.itemView = view.findViewById(R.id.collage_base_item_view);
            this.checkView = view.findViewById(R.id.view_check);
            this.thumbnail = (ImageView) view.findViewById(R.id.collage_template_thumbnail_iv);
            // The fixed cell size computed in the constructor is applied to the root item view of
            // every holder.
            AbsListView.LayoutParams lp = new AbsListView.LayoutParams(itemWidth, itemHeight);
            itemView.setLayoutParams(lp);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onItemClick(position, template);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            // The long click is consumed only when a listener received it; returning false lets
            // the view handle it normally.
            boolean consume = false;
            if (listener != null) {
                listener.onItemLongClick(position, template);
                consume = true;
            }
            return consume;
        }
    }

}
