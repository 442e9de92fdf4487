/*
 * Displays LayerGroup entries as tiles, each a third of the screen wide and 84 dp tall, and keeps
 * at most one of them selected through selectedPosition, where -1 means none. Binding sets the
 * label colour and the icon's selected state from that position. A tap goes to an
 * ItemClickListener, which toggles the selection, redraws the whole list and reports the new state
 * to OnGroupSelectedListener. setSelectedPosition changes the selection from code without calling
 * the listener.
 */
package com.torrorex.filter.edit;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.model.LayerGroup;

import java.util.List;

public class EditGroupAdapter extends RecyclerView.Adapter {

	private Context context;
	private List<LayerGroup> items;
	private OnGroupSelectedListener listener;
	private int selectedPosition = -1;
	private int itemWidth;
	private int itemHeight;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		bindHolder((GroupHolder) viewHolder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createHolder(viewGroup, viewType);
	}

	public EditGroupAdapter(Context context, List<LayerGroup> items, OnGroupSelectedListener listener) {
		super();
		this.context = context;
		this.items = items;
		this.listener = listener;
		// Example: a 1080 px wide screen gives 360 px tiles, so three fit across.
		itemWidth = DensityUtil.getScreenWidth(context) / 3;
		itemHeight = DensityUtil.dip2px(context, 84f);
	}

	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		notifyDataSetChanged();
	}

	public GroupHolder createHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated with no parent, so the layout's own root size is not applied; the explicit
		// LayoutParams below set the tile size instead.
		View view = inflater.inflate(R.layout.item_edit_group, null, false);
		view.setLayoutParams(new ViewGroup.LayoutParams(itemWidth, itemHeight));
		return new GroupHolder(view);
	}

	public void bindHolder(GroupHolder holder, int position) {
		LayerGroup item = items.get(position);
		// The item's width field supplies the label, and its height field the image resource.
		holder.nameView.setText(item.width);
		holder.nameView.setTextColor(selectedPosition == position ? 0xFFFFAC00 : 0xFF949EB3);
		holder.icon.setImageResource(item.height);
		holder.icon.setSelected(selectedPosition == position);
		bindListener(holder, item, position);
	}

	private void bindListener(GroupHolder holder, LayerGroup item, int position) {
		// One ItemClickListener is stored per tile view under a tag and reused when the holder is
		// recycled; setData then points it at the current position and item. The tile and the icon
		// share it, so a tap on either toggles.
		ItemClickListener listener = (ItemClickListener) holder.itemView.getTag(R.id.tag_listener_id);
		if (listener == null) {
			listener = new ItemClickListener();
			holder.itemView.setTag(R.id.tag_listener_id, listener);
		}
		listener.setData(position, item);
		holder.itemView.setOnClickListener(listener);
		holder.icon.setOnClickListener(listener);
	}

	@Override
	public int getItemCount() {
		if (items == null || items.isEmpty()) {
			return 0;
		} else {
			return items.size();
		}
	}

	class GroupHolder extends RecyclerView.ViewHolder {
		/**
		 * Hides ViewHolder.itemView and holds the child with id item_base_view, so the tag and
		 * click listener in bindListener go on that child, not on the inflated root.
		 */
		private View itemView;
		private ImageView icon;
		private TextView nameView;

		private GroupHolder(View itemView) {
			super(itemView);
			this.itemView = itemView.findViewById(R.id.item_base_view);
			this.icon = (ImageView) itemView.findViewById(R.id.iv_image);
			this.nameView = (TextView) itemView.findViewById(R.id.tv_name);
		}
	}

	public class ItemClickListener implements View.OnClickListener {

		private int position;
		private LayerGroup item;

		public void setData(int position, LayerGroup item) {
			this.position = position;
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			boolean selected = false;
			// Tapping the selected tile clears the selection and reports false; tapping any other
			// tile selects it and reports true.
			if (selectedPosition != position) {
				selected = true;
				selectedPosition = position;
			} else {
				selectedPosition = -1;
			}
			if (listener != null) {
				notifyDataSetChanged();
				listener.onGroupSelected(position, selected, item);
			}
		}
	}

	public interface OnGroupSelectedListener {

		void onGroupSelected(int position, boolean isSelected, LayerGroup item);
	}
}
