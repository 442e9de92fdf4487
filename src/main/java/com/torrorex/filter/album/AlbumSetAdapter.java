/*
 * Binds AlbumInfo entries to a two-column grid of album cards, each with a rounded, centre-cropped
 * cover, the album name and its photo count, and sends taps to the OnAlbumClickListener. All sizes
 * are worked out once in the constructor from the screen width, and a single pair of LayoutParams
 * is then shared by every card. A cover path kept as a view tag avoids reloading an image that a
 * recycled card already shows.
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
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.model.AlbumInfo;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

/**
 * 相册列表适配器
 */
public class AlbumSetAdapter extends RecyclerView.Adapter<AlbumSetAdapter.AlbumViewHolder> {
    public static final int COLUMN_COUNT =2;

	public interface OnAlbumClickListener {
		void onAlbumClick(AlbumInfo albumInfo);
	}

	private OnAlbumClickListener clickListener;
	private Context context;
	private List<AlbumInfo> albums;

	public AlbumSetAdapter(Context context, List<AlbumInfo> albums, OnAlbumClickListener clickListener) {
		this.context = context;
		this.albums = albums;
		this.clickListener = clickListener;
        margin =DensityUtil.dip2px(context,1.0F);
        // The 24dp removed here matches the 12dp margins AlbumSetActivity puts on each side of the
        // grid. If dip2px gives 3 px per dp on a 1080 px screen: margin is 3, cell width is (1080
        // - 72) / 2 = 504, height is 504 + 72 = 576, and image size is 504 - 72 = 432.
        cellWidth =(DensityUtil.getScreenWidth(context)-DensityUtil.dip2px(context,24.0F))/COLUMN_COUNT;
        cellHeight =cellWidth+margin*24;//高度比宽度多24dp
        imageWidth=cellWidth-margin*24;
        imageHeight=imageWidth;
	}

	@Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new AlbumViewHolder(LayoutInflater.from(context).inflate(R.layout.item_album_set, parent, false));
	}

    private int margin ;
    private int cellWidth;
    private int cellHeight;
    private int imageWidth;
    private int imageHeight;
	private AbsListView.LayoutParams itemParams;
    private LinearLayout.LayoutParams imageParams;

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        AlbumInfo albumInfo = albums.get(position);
        if (itemParams == null) {
            itemParams = new AbsListView.LayoutParams(cellWidth, cellHeight);
        }
        holder.rootLayout.setLayoutParams(itemParams);
        if (imageParams ==null ){
            imageParams =new LinearLayout.LayoutParams(imageWidth,imageHeight);
            // In the example above, 12dp on each side of a 432 px image fills the 504 px cell
            // width exactly.
            imageParams.setMargins(margin*12,margin*12,margin*12,margin*12);
        }
        holder.imageView.setLayoutParams(imageParams);
        // Loads only when the cover differs from the tag already on the view; the rounding from
        // RoundedBitmapTransformation with 6 is applied after the centre crop.
        if (!TextUtils.isEmpty(albumInfo.cover) && !albumInfo.cover.equals(holder.imageView.getTag(R.id.glide_tag_id))) {
            holder.imageView.setTag(R.id.glide_tag_id, albumInfo.cover);
            Glide.with(context).load(albumInfo.cover).override(imageWidth, imageHeight)
                    .transform(new CenterCrop(context),
                    new RoundedBitmapTransformation(context, 6)).into(holder.imageView);
        } else if (TextUtils.isEmpty(albumInfo.cover)) {
            Glide.clear(holder.imageView);
            holder.imageView.setTag(R.id.glide_tag_id, null);
            holder.imageView.setImageDrawable(null);
        }
        holder.nameView.setText(albumInfo.name);
        holder.countView.setText(String.valueOf(albumInfo.count));
        // A listener created on each bind carries this position's AlbumInfo.
        holder.rootLayout.setOnClickListener(new AlbumClickListener(albumInfo));
    }

    @Override
	public int getItemCount() {
		return albums.size();
	}

	class AlbumViewHolder extends RecyclerView.ViewHolder {
		LinearLayout rootLayout;
		ImageView imageView;
		TextView nameView;
		TextView countView;

		AlbumViewHolder(View itemView) {
			super(itemView);
			rootLayout = (LinearLayout) itemView
					.findViewById(R.id.layout_root);
			imageView = (ImageView) itemView
					.findViewById(R.id.iv_image);
			nameView = (TextView) itemView.findViewById(R.id.tv_name);
			countView = (TextView) itemView
					.findViewById(R.id.tv_num);
		}
	}

	private class AlbumClickListener implements View.OnClickListener {
		private AlbumInfo albumInfo;

		AlbumClickListener(AlbumInfo albumInfo) {
			this.albumInfo = albumInfo;
		}

		@Override
		public void onClick(View v) {
			clickListener.onAlbumClick(albumInfo);
		}
	}

}
