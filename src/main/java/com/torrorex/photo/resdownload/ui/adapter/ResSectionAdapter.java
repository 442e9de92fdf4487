/*
 * Adapts ResourceSection entries for a BaseSectionQuickAdapter, which renders header sections
 * through convertHead and item sections through convert. Item cells get a fixed size, a rounded
 * Glide thumbnail, and a price or download badge chosen from GameAdPrefs.isAdShown, entity.version
 * and entity.status. Header cells get a fixed height and a title. Clicks are registered with
 * addOnClickListener on the item root and on the header's more text, so taps arrive at the base
 * adapter's child-click listener.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * 功能描述：资源部分的item的adapter
 */

public class ResSectionAdapter extends BaseSectionQuickAdapter<ResourceSection, BaseViewHolder> {

    /**
     * Sizing divides the screen by this constant in place of the spanCount argument.
     */
    public final static int SPAN_COUNT = 3;

    public ResSectionAdapter(Context mContext, int layoutResId, int sectionHeadResId, List<ResourceSection> list, int spanCount) {
        super(layoutResId, sectionHeadResId, list);
        this.mContext = mContext;
        // For span counts 2 to 4 a 1080 px screen gives 360 by 360 * 100 / 72 = 500 px cells; any
        // other count gives 360 by 360.
        if (spanCount == 4 || spanCount == 3 || spanCount == 2) {
            itemWidth = DensityUtil.getScreenWidth(mContext) / SPAN_COUNT;
            itemHeight = itemWidth * 100 / 72;
        } else {
            itemWidth = itemHeight = DensityUtil.getScreenWidth(mContext) / SPAN_COUNT;
        }
        // Header rows are 40 dp high. The 6 dp margin is taken off each side of the cell when
        // sizing the thumbnail request.
        headHeight = DensityUtil.dip2px(mContext, 40.0F);
        margin = DensityUtil.dip2px(mContext, 6.0F);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, ResourceSection resourceSection) {
        convertItem(baseViewHolder, resourceSection);
    }

    @Override
    protected void convertHead(BaseViewHolder baseViewHolder, ResourceSection resourceSection) {
        convertHeadItem(baseViewHolder, resourceSection);
    }


    private AbsListView.LayoutParams itemLayoutParams;

    private int itemWidth;
    private int itemHeight;

    protected void convertItem(BaseViewHolder helper, ResourceSection item) {
        // The item's ResourceItem is read from t.
        final ResourceItem entity = item.t;
        if (itemLayoutParams == null) {
            itemLayoutParams = new AbsListView.LayoutParams(itemWidth, itemHeight);
        }
        RelativeLayout rlRoot = helper.getView(R.id.layout_root);
        // The root's size is applied only when the layout contains that view.
        if (rlRoot != null)
            rlRoot.setLayoutParams(itemLayoutParams);
        ImageView imageView = helper.getView(R.id.iv_image);
        String url = entity.url;
        String thumbUrl = entity.thumbUrl;
        // A DISK item with a non-empty url keeps it, and an ASSET item gets the asset URI prefix;
        // all others, or an empty url, fall back to thumbUrl.
        if (entity.source == ResourceItem.DataSource.SAVE_STATE_DISK && null != url && url.length() > 0) {
            // a saved file is loaded from its local path as is
        } else if (entity.source == ResourceItem.DataSource.SAVE_STATE_ASSET && null != url && url.length() > 0) {
            url = "file:///android_asset/" + url;
        } else {
            url = thumbUrl;
        }
        // The tag holds the address last loaded into this recycled view, so rebinding the same
        // item does not start a new request.
        if (!TextUtils.isEmpty(url) && !url.equals(imageView.getTag(R.id.glide_download_tag_id))) {
            imageView.setTag(R.id.glide_download_tag_id, url);
            Glide.with(mContext)
                    .load(url)
                    .override(itemWidth - margin * 2, itemHeight - margin * 2)
                    .transform(new BitmapTransformation[]{new CenterCrop(mContext), new RoundedBitmapTransformation(mContext, 6)})
                    .into(imageView);
        } else if (TextUtils.isEmpty(url)) {
            // With no address, the earlier request, tag and picture are cleared so a recycled cell
            // shows nothing stale.
            Glide.clear(imageView);
            imageView.setTag(R.id.glide_download_tag_id, null);
            imageView.setImageDrawable(null);
        }

        // The price frame shows only while ads are shown and the version is non-zero, and its text
        // is the version number.
        helper.setVisible(R.id.fl_buy, entity.version != 0 && GameAdPrefs.isAdShown(mContext));
        TextView tvBuy = helper.getView(R.id.tv_buy);
        tvBuy.setText(String.valueOf(entity.version));
        // The download icon can appear only when ads are off or the version is 0, and then only
        // for NONE status. With ads on and version 5 it is hidden and the price frame shows 5
        // instead; with ads off, a NONE item shows the icon whatever its version.
        helper.setVisible(R.id.iv_download, !GameAdPrefs.isAdShown(mContext) || entity.version == 0 ? entity.status == ResourceItem.DownloadState.NONE : false);
        // Taps on the item root reach the base adapter's child-click listener.
        helper.addOnClickListener(R.id.layout_root);
    }

    private AbsListView.LayoutParams headLayoutParams;

    private int headHeight;

    protected void convertHeadItem(BaseViewHolder helper, ResourceSection item) {
        if (headLayoutParams == null) {
            // Built on the first header bind and shared by every header row, with full width and a
            // 40 dp height.
            headLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, headHeight);
        }
        LinearLayout rlRoot = helper.getView(R.id.layout_root);
        if (rlRoot != null)
            rlRoot.setLayoutParams(headLayoutParams);

        helper.setText(R.id.tv_name, item.header);
        // In a header, only the more text is registered for clicks.
        helper.addOnClickListener(R.id.tv_more);
    }

    private int margin;

}
