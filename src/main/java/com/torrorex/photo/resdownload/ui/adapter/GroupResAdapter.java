/*
 * Backs a list of resource groups, one row per ResourceInfo, and tracks one selected position that
 * changes the row's text color and shows a marker view. getView inflates or reuses a row, keeps
 * its views in a GroupViewHolder under the default tag, and attaches a reusable GroupClickListener
 * under a separate tag id. A click stores the clicked position as the selection, asks every row to
 * redraw, then reports the group to the GroupSelectListener.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceInfo;

import java.util.List;

/**
 * 资源界面分组列表
 */
public class GroupResAdapter extends BaseAdapter {
    private Context context;
    private List<ResourceInfo> groups;
    private LayoutInflater inflater;
    private GroupSelectListener listener;
    /**
     * Defaults to 0, so the first row shows as selected until setSelected or a click changes it.
     */
    private int selectedPosition;

    public GroupResAdapter(Context context, List<ResourceInfo> groups, GroupSelectListener listener) {
        this.context = context;
        this.groups = groups;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @Override
    public Object getItem(int i) {
        return getGroup(i);
    }

    /**
     * Only stores the value; rows already on screen keep their look until getView runs for them
     * again, for example after notifyDataSetChanged.
     */
    public void setSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; getGroup and getView index the list directly.
        return groups == null ? 0 : groups.size();
    }


    public ResourceInfo getGroup(int position) {
        return groups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_group_res_layout, parent, false);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        ResourceInfo item = groups.get(position);
        holder.nameView.setText(item.name);
        holder.nameView.setTextColor(selectedPosition == position ? 0xFF47C2FF : 0xffffffff);
        holder.selectView.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
        bindClickListener(convertView, position, item);
        return convertView;
    }

    private void bindClickListener(View convertView, int position, ResourceInfo item) {
        // Each row view keeps one listener under its own tag id, apart from the holder in the
        // default tag. The listener is pointed at the current position and item on every bind
        // instead of being created again.
        GroupClickListener listener = (GroupClickListener) convertView.getTag(R.id.tag_group_listener);
        if (listener == null) {
            listener = new GroupClickListener();
            convertView.setTag(R.id.tag_group_listener, listener);
        }
        listener.set(position, item);
        convertView.setOnClickListener(listener);
    }

    public class GroupViewHolder {
        TextView nameView;
        View selectView;

        public GroupViewHolder(View convertView) {
            nameView = (TextView) convertView.findViewById(R.id.tv_name);
            selectView = convertView.findViewById(R.id.view_select);
        }
    }

    private class GroupClickListener implements View.OnClickListener {
        private int position;
        private ResourceInfo group;

        public void set(int position, ResourceInfo group) {
            this.position = position;
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            // With no GroupSelectListener a click changes nothing, not even the selection. The
            // selection is stored and a redraw requested before the callback runs.
            if (listener != null) {
                selectedPosition = position;
                notifyDataSetChanged();
                listener.onGroupClick(position, group);
            }
        }
    }

    public interface GroupSelectListener {
        public void onGroupClick(int position, ResourceInfo group);
    }
}
