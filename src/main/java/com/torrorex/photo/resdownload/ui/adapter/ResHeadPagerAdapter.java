/*
 * Supplies the pages of a banner ViewPager, building each page in code as a white RelativeLayout
 * holding one rounded, center-cropped image loaded with Glide. instantiateItem adds the page to
 * the container and returns the page view itself as its key; isViewFromObject matches that key by
 * identity and destroyItem removes it. The image size is fixed at construction. Taps on the image
 * go to the listener with that page's ResourceItem.
 */
package com.torrorex.photo.resdownload.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

/**
 * 功能描述：资源中心头部banner轮播的adapter
 */

public class ResHeadPagerAdapter extends PagerAdapter {
    private List<ResourceItem> entities;
    private Context context;
    private OnHeadClickListener listener;
    private int imageWidth;
    private int imageHeight;

    public interface OnHeadClickListener {
        void onItemClick(ResourceItem entity);
    }

    public ResHeadPagerAdapter(final Context context, final List<ResourceItem> entities, OnHeadClickListener listener) {
        this.entities = entities;
        this.context = context;
        this.listener = listener;
        // The image is the screen width less 48 dp. At density 3 on a 1080 px screen that is 1080
        // - 144 = 936 px wide and 936 * 2 / 3 = 624 px tall, a 3:2 box used as Glide's target
        // size.
        imageWidth = DensityUtil.getScreenWidth(this.context) - DensityUtil.dip2px(context, 48.0F);
        imageHeight = imageWidth * 2 / 3;
    }

    @Override
    public int getCount() {
        // The entity list must be non-null here, as it is read without a guard.
        return entities.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Built once and reused, so every page's image sits inside the same params with a 6 dp margin
     * on each side.
     */
    private RelativeLayout.LayoutParams itemLayoutParams;

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final ResourceItem entity = entities.get(position);
        RelativeLayout itemView = new RelativeLayout(context);
        itemView.setBackgroundColor(Color.WHITE);
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        String url = entity.url;
        // The fallback address is taken from packageName, not from a thumbnail field.
        String thumbUrl = entity.packageName;
        if (entity.source == ResourceItem.DataSource.SAVE_STATE_DISK && null != url && url.length() > 0) {
            // a saved file is loaded from its local path as is
        } else if (entity.source == ResourceItem.DataSource.SAVE_STATE_ASSET && null != url && url.length() > 0) {
            url = "file:///android_asset/" + url;
        } else {
            url = thumbUrl;
        }
        // The ImageView is new on every call, so its tag is empty here and any non-empty address
        // starts a load; an empty address leaves the image blank.
        if (!TextUtils.isEmpty(url) && !url.equals(imageView.getTag(R.id.glide_download_tag_id))) {
            imageView.setTag(R.id.glide_download_tag_id, url);
            Glide.with(context)
                    .load(url)
                    .override(imageWidth, imageHeight)
                    .transform(new BitmapTransformation[]{new CenterCrop(context), new RoundedBitmapTransformation(context, 6)})
                    .into(imageView);
        }

        if (itemLayoutParams == null) {
            itemLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            itemLayoutParams.setMargins(DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F));
        }
        itemView.addView(imageView, itemLayoutParams);
        container.addView(itemView, new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only the image is clickable, not the white margin around it. The listener must be
        // non-null when a tap arrives.
        imageView.setOnClickListener(new HeadClickListener(entity));
        return itemView;
    }

    private class HeadClickListener implements View.OnClickListener {
        private ResourceItem entity;

        HeadClickListener(ResourceItem entity) {
            this.entity = entity;
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(entity);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page view that instantiateItem returned as its key.
        container.removeView((View) object);
    }
}
