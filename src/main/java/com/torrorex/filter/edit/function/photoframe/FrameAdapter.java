/*
 * Feeds a RecyclerView one fixed-size thumbnail cell per PhotoFrameInfo and marks at most one cell
 * as checked. bindHolder picks the image source and stores the position and frame in the holder,
 * whose click and long-click forward them to OnItemActionListener; selectedPosition is shared by
 * clicks, setSelectedPosition and binding.
 */
package com.torrorex.filter.edit.function.photoframe;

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
import com.bumptech.glide.Glide;

import java.util.Iterator;
import java.util.List;

public class FrameAdapter extends RecyclerView.Adapter {

	/**
	 * Held by reference, so removeFrame edits the caller's list and outside edits change what is
	 * counted and bound.
	 */
	public List<PhotoFrameInfo> frames;

	private int itemWidth, itemHeight;
	/**
	 * -1 means no cell is checked.
	 */
	private int selectedPosition = -1;
	private Context context;
	private FrameAdapter.OnItemActionListener listener;

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHolder((TemplateHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createHolder(viewGroup, i);
	}

	public FrameAdapter(Context context, List<PhotoFrameInfo> frames, FrameAdapter.OnItemActionListener listener) {
		this.context = context;
		itemWidth = DensityUtil.dip2px(context, 64.0F);
		itemHeight = DensityUtil.dip2px(context, 80.0F);

		this.listener = listener;
		this.frames = frames;
	}

	public FrameAdapter.TemplateHolder createHolder(ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.edit_item_collage_template, viewGroup, false);
		return new FrameAdapter.TemplateHolder(v);
	}

	public void bindHolder(FrameAdapter.TemplateHolder holder, int position) {
		PhotoFrameInfo f = frames.get(position);
		// 类型3为下载入口项
		if (f != null && f.type == 3) {
			// Clearing the path tag keeps the check below from skipping the load if this recycled
			// view later binds a real frame.
			holder.thumbnail.setTag(R.id.glide_download_tag_id, null);
			Glide.with(context).load(Integer.valueOf(R.mipmap.res_download_large)).into(holder.thumbnail);
		} else if (f != null && !TextUtils.isEmpty(f.localPath)) {
			String path = "";
			if (f.sortOrder == 2) {
				path = "file:///android_asset/" + f.localPath;
			} else {
				path = f.localPath;
			}
			// The tag holds the path last loaded into this view, so rebinding the same frame
			// starts no new Glide request.
			if (!TextUtils.isEmpty(path) && !path.equals(holder.thumbnail.getTag(R.id.glide_download_tag_id))) {
				holder.thumbnail.setTag(R.id.glide_download_tag_id, path);
				Glide.with(context).load(path).into(holder.thumbnail);
			}
		} else {
			holder.thumbnail.setTag(R.id.glide_download_tag_id, null);
			Glide.with(context).load(Integer.valueOf(R.mipmap.bg_collage_default)).into(holder.thumbnail);
		}
		holder.position = position;
		holder.frame = f;
		if (position == selectedPosition) {
			holder.checkView.setVisibility(View.VISIBLE);
		} else {
			holder.checkView.setVisibility(View.INVISIBLE);
		}
	}

	public void setSelectedPosition(int position) {
		// Positions at or past getItemCount are ignored, while negative ones such as -1 clear the
		// check; the list refreshes either way.
		if (position < getItemCount() && position != selectedPosition) {
			selectedPosition = position;
		}
		notifyDataSetChanged();
	}

	public void removeFrame(PhotoFrameInfo frame) {
		Iterator<PhotoFrameInfo> it = frames.iterator();
		while (it.hasNext()) {
			PhotoFrameInfo mp = it.next();
			// Removes every entry sharing the id and skips null entries; frame itself must be
			// non-null.
			if (mp != null && mp.frameId == frame.frameId) {
				it.remove();
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return frames.size();
	}

	class TemplateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
		View itemView;
		View checkView;
		ImageView thumbnail;

		int position;
		PhotoFrameInfo frame;

		TemplateHolder(View v) {
			super(v);
			itemView = v.findViewById(R.id.collage_base_item_view);
			checkView = v.findViewById(R.id.view_check);
			thumbnail = (ImageView) v.findViewById(R.id.collage_template_thumbnail_iv);
			itemView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
			itemView.setOnClickListener(this);
			itemView.setOnLongClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// Nothing is redrawn here, so check marks move on the next bind unless the listener
			// refreshes the adapter.
			selectedPosition = position;
			if (listener != null) {
				listener.onItemClick(position, frame);
			}
		}

		@Override
		public boolean onLongClick(View v) {
			if (listener != null) {
				listener.onItemLongClick(position, frame);
			}
			// False leaves the long press unconsumed, so Android also delivers onClick when the
			// touch ends.
			return false;
		}
	}

	public interface OnItemActionListener {
		void onItemClick(int position, PhotoFrameInfo frame);

		void onItemLongClick(int position, PhotoFrameInfo frame);
	}
}
