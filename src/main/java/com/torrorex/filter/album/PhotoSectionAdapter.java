/*
 * Feeds a mixed list of PhotoSection headers and photos to BaseSectionQuickAdapter, which calls
 * convertHead for header rows and convert for photo rows. Both cast the item and hand it to
 * convertHeader or convertPhoto. Photo cells are square at a quarter of the screen width, and
 * headers are full width at 48dp. Taps on a photo cell are registered as child clicks on its root,
 * which is how AlbumSetActivity.onItemChildClick receives them.
 */
package com.torrorex.filter.album;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.album.model.PhotoItem;
import com.torrorex.filter.album.model.PhotoSection;
import com.torrorex.photo.resdownload.R;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/**
 * 照片列表适配器
 */

public class PhotoSectionAdapter extends BaseSectionQuickAdapter {

	/**
     * 网格布局列数
	 */
	public static final int COLUMN_COUNT = 4;
	/**
     * 网格的宽高
	 */
	private int itemHeight;
	private int itemWidth;

    private int headerHeight;
	/**
     * 网格元素之间的边框大小
	 */
	private int borderWidth;

    public PhotoSectionAdapter(Context mContext, int layoutResId, int sectionHeadResId, List<PhotoSection> data) {
        super(layoutResId, sectionHeadResId, data);
        this.mContext =mContext;
        // Worked out once here; a 1080 px screen gives 270 px cells.
        itemHeight =itemWidth = DensityUtil.getScreenWidth(mContext) / COLUMN_COUNT;
        headerHeight = DensityUtil.dip2px(mContext, 48.0F);
        borderWidth =DensityUtil.dip2px(mContext,0.6f);

    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        convertPhoto(helper, (PhotoSection) item);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, SectionEntity item) {
        convertHeader(helper, (PhotoSection) item);
    }


	/**
	 * Created on the first photo bind and shared by every photo cell.
	 */
	private AbsListView.LayoutParams photoParams;

    protected void convertPhoto(BaseViewHolder holder, PhotoSection section) {
        PhotoItem info = section.t;
        if (photoParams == null) {
            photoParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        RelativeLayout rootView = (RelativeLayout) holder.getView(R.id.layout_root);
        if (rootView != null) {
            rootView.setLayoutParams(photoParams);
        }
        ImageView imageView = (ImageView) holder.getView(R.id.iv_image);
        // The tag id here is glide_download_tag_id from this file's R, and a matching path skips
        // the reload. The image is requested smaller than the cell by a border on each side: with
        // 270 px cells and a 2 px border, that is 266 x 266.
        if (!TextUtils.isEmpty(info.path) && !info.path.equals(imageView.getTag(R.id.glide_download_tag_id))) {
            imageView.setTag(R.id.glide_download_tag_id, info.path);
            Glide.with(mContext).load(info.path).override(itemWidth - borderWidth * 2, itemHeight - borderWidth * 2).centerCrop().into(imageView);
        }
        // Registers layout_root as a child-click target, so a tap reaches the adapter's
        // OnItemChildClickListener with this row's position.
        holder.addOnClickListener(R.id.layout_root);
	}

	/**
     * 列表头布局的宽高
	 */
	private AbsListView.LayoutParams headerParams;

    protected void convertHeader(BaseViewHolder holder, PhotoSection section) {
        if (headerParams == null) {
            headerParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headerHeight);
        }
        LinearLayout rootView = (LinearLayout) holder.getView(R.id.layout_root);
        if (rootView != null) {
            rootView.setLayoutParams(headerParams);
        }

        holder.setText(R.id.tv_name, section.header);
	}

}
