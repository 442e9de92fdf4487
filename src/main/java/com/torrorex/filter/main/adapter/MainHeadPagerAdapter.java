/*
 * Supplies pages for a banner pager that appears to loop without end: getCount reports
 * Integer.MAX_VALUE, and each position is reduced modulo the list size to pick a ResourceItem.
 * Each page is built in code as a RelativeLayout holding a background layer and an image that
 * Glide loads from the item's packageName. That layout is added to the container and returned as
 * the page key. destroyItem removes the same view, and isViewFromObject matches by identity
 * because the key is the view itself.
 */
package com.torrorex.filter.main.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.List;

public class MainHeadPagerAdapter extends PagerAdapter {
    private Context context;
    private List<ResourceItem> items;
    private OnBannerClickListener listener;

    public MainHeadPagerAdapter(Context context, List<ResourceItem> items, OnBannerClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout layoutRoot = new RelativeLayout(context);
        RelativeLayout layoutBackground = new RelativeLayout(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // The background starts 20 dp below the page top; the image below keeps 20 dp at top and
        // bottom and 5 dp at the sides.
        params.setMargins(0, DensityUtil.dip2px(context, 20), 0, 0);
        layoutBackground.setBackgroundResource(R.mipmap.bg_main_top);
        layoutRoot.addView(layoutBackground, params);

        // 无限轮播：位置取模映射到数据列表
        int index = position % items.size();
        ImageView imageView = new ImageView(context);
        String imageUrl = items.get(index).packageName;

        // The ImageView was just created, so its tag is unset and only an empty or null URL skips
        // the load; the tag then records which URL this view loaded.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.equals(imageView.getTag(R.id.glide_download_tag_id))) {
            imageView.setTag(R.id.glide_download_tag_id, imageUrl);
            Glide.with(context).load(imageUrl).transform(
                    new CenterCrop(context),
                    new RoundedBitmapTransformation(context, 6)).into(imageView);
        }
        // The listener holds the ResourceItem for this index and passes it to the
        // OnBannerClickListener from the constructor.
        imageView.setOnClickListener(new BannerClickListener(items.get(index)));

        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20),
                DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 20));
        layoutRoot.addView(imageView, params);
        container.addView(layoutRoot);
        return layoutRoot;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    private class BannerClickListener implements View.OnClickListener {
        private ResourceItem item;

        BannerClickListener(ResourceItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            listener.onBannerClick(item);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(ResourceItem item);
    }
}
