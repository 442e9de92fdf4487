/*
 * Feeds ShareTarget entries, each a label plus a Drawable icon, to an AdapterView such as a list
 * or grid. Row views are reused through a ViewHolder stored in each row's tag: getView inflates
 * item_share_more only when no recycled view is offered, and otherwise reads the holder back from
 * the tag.
 */
package com.torrorex.filter.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.share.model.ShareTarget;

import java.util.List;

public class ShareMoreAdapter extends BaseAdapter {

    private List<ShareTarget> items;
    private LayoutInflater inflater;
    Context context;

    public ShareMoreAdapter(Context context, List<ShareTarget> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the AdapterView requests none.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return getItemAt(i);
    }

    /**
     * Typed counterpart of getItem, so callers get a ShareTarget without casting.
     */
    public ShareTarget getItemAt(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they do not stay with an item when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder itemHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_share_more, viewGroup, false);
            itemHolder = new ViewHolder(view);
            view.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) view.getTag();
        }

        ShareTarget shareTarget = items.get(i);
        itemHolder.icon.setImageDrawable(shareTarget.icon);
        itemHolder.label.setText(shareTarget.label);
        return view;
    }

    public class ViewHolder {
        ImageView icon;
        TextView label;

        public ViewHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            label = (TextView) view.findViewById(R.id.tv_name);
        }
    }
}
