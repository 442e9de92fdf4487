/*
 * Binds a list of PhotoItem entries to a square four-column RecyclerView grid, loads each image
 * through Glide at cell size, and passes the tapped item to the OnPhotoClickListener given at
 * construction. Cell size is worked out once from the screen width. The list is held by reference,
 * so the owner changes it and calls notify itself.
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
import android.widget.LinearLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.model.PhotoItem;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 照片列表适配器
 */
public class AlbumPhotoAdapter extends RecyclerView.Adapter<AlbumPhotoAdapter.PhotoViewHolder> {
	/** 网格布局列数 */
	public static final int COLUMN_COUNT = 4;
	/** 网格的宽高 */
	private int itemHeight;
	private int itemWidth;

	public interface OnPhotoClickListener {
		void onPhotoClick(PhotoItem photoItem);
	}

	private OnPhotoClickListener clickListener;
	private Context context;
	private List<PhotoItem> photos;

	public AlbumPhotoAdapter(Context context, List<PhotoItem> photos, OnPhotoClickListener clickListener) {
		this.context = context;
		this.photos = photos;
		this.clickListener = clickListener;
		// Integer division: a 1080 px wide screen gives 270 px cells, and any remainder pixels are
		// dropped.
		itemHeight = itemWidth = DensityUtil.getScreenWidth(context) / COLUMN_COUNT;
	}

	@Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new PhotoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album, parent, false));
    }

	private AbsListView.LayoutParams itemParams;

	@Override
	public void onBindViewHolder(PhotoViewHolder holder, int position) {
		PhotoItem photoItem = photos.get(position);
		// One LayoutParams instance is created on the first bind and shared by every cell.
		if (itemParams == null) {
			itemParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
		}
		holder.rootLayout.setLayoutParams(itemParams);
		// The path stored as a view tag lets a recycled holder that already shows this path skip a
		// new Glide request.
		if (!TextUtils.isEmpty(photoItem.path) && !photoItem.path.equals(holder.imageView.getTag(R.id.glide_tag_id))) {
			holder.imageView.setTag(R.id.glide_tag_id, photoItem.path);
			Glide.with(context).load(photoItem.path).override(itemWidth, itemHeight).into(holder.imageView);
		}
		// A new listener on each bind ties the click to the item now in this holder, not the one
		// it held before recycling.
		holder.rootLayout.setOnClickListener(new PhotoClickListener(photoItem));
	}

	@Override
	public int getItemCount() {
		return photos.size();
	}

	public class PhotoViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rootLayout;
		ImageView imageView;

		PhotoViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout) itemView
					.findViewById(R.id.layout_root);
			imageView = (ImageView) itemView
					.findViewById(R.id.iv_image);
		}
	}

	private class PhotoClickListener implements View.OnClickListener {
		private PhotoItem photo;

		PhotoClickListener(PhotoItem photo) {
			this.photo = photo;
		}

		@Override
		public void onClick(View v) {
			clickListener.onPhotoClick(photo);
		}
	}

}
