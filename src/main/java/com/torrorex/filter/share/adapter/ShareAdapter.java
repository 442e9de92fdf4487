/*
 * Backs a RecyclerView list of share options. Each ShareItem supplies a string resource for the
 * title and a drawable resource for the icon, and a tap on a row passes that same item to the
 * OnShareListener given at construction. onCreateViewHolder and onBindViewHolder only forward to
 * the public createItemHolder and bindItemHolder, so every holder this adapter sees is an
 * ItemHolder.
 */
package com.torrorex.filter.share.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.share.model.ShareItem;

import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter {

    private List<ShareItem> items;
    private OnShareListener listener;

    public ShareAdapter(List<ShareItem> items, OnShareListener listener) {
        this.items = items;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((ItemHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound; bindItemHolder itself does no null
        // check.
        return items == null ? 0 : items.size();
    }


    public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout_* attributes on item_share's root are
        // not applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_share, null);
        return new ItemHolder(view);
    }

    public void bindItemHolder(ItemHolder holder, int position) {
        // Declared final so the click listener below can capture the item bound at this position.
        final ShareItem item = items.get(position);
        holder.title.setText(item.titleRes);
        holder.icon.setImageResource(item.iconRes);
        holder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShareSelected(item);
            }
        });
    }


    /**
     * Looks up the icon, title and clickable root views once per inflated row, so binding doesn't
     * search the view tree again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        private View root;
        private ImageView icon;
        private TextView title;

        public ItemHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.iv_icon);
            title = (TextView) itemView.findViewById(R.id.tv_name);
            root = itemView.findViewById(R.id.layout_root);
        }
    }

    public interface OnShareListener {
        void onShareSelected(ShareItem item);
    }
}
