/*
 * Shows a preview of a saved image or video file with a three-column grid of share targets, and
 * hands the tapped target to ShareHelper or to a ShareDialog. The file path and its kind arrive as
 * the "path" and "kind" intent extras. The sharePending flag links sharing to the ad logic:
 * starting a share sets it, the next onResume then shows a SHARE-slot ad instead of only
 * preloading one, and a loaded ad clears it again. The decoded preview bitmap is kept until
 * onDestroy recycles it.
 */
package com.torrorex.filter.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.share.adapter.ShareAdapter;
import com.torrorex.filter.share.model.ShareItem;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.common.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class ShareActivity extends BaseActivity implements View.OnClickListener, ShareAdapter.OnShareListener {
    String imagePath;
    Bitmap bitmap;
    ImageView backButton;
    ImageView previewImage;
    RecyclerView shareList;
    /**
     * Read by onResume to choose between showing and caching the return ad; set when a share is
     * started or a dialog target is picked, and cleared in the ad's onAdLoaded callbacks.
     */
    boolean sharePending = false;
    /**
     * Holds the "kind" extra; only the exact value "image" selects an image MIME type in
     * getMimeType.
     */
    private String shareKind;

    RelativeLayout adContainer;
    /**
     * Obtained from AdSlotConfig.initMaps() and used for every cached, fresh and preloaded
     * SHARE-slot ad in this screen.
     */
    private AdSlotConfig adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        backButton = (ImageView) findViewById(R.id.iv_left);
        previewImage = (ImageView) findViewById(R.id.iv_image);
        shareList = (RecyclerView) findViewById(R.id.rv_share);
        adContainer = (RelativeLayout) findViewById(R.id.share_ad_container);
        backButton.setOnClickListener(this);


        adManager = AdSlotConfig.initMaps();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        shareList.setLayoutManager(gridLayoutManager);
        // The order of these items is the order shown in the grid, and each item's id is the
        // ShareType code that onShareSelected compares against.
        List<ShareItem> items = new ArrayList<>();
        items.add(new ShareItem(ShareItem.ShareType.INSTAGRAM.code, R.string.txt_instagram, R.drawable.selector_share_instagram));
        items.add(new ShareItem(ShareItem.ShareType.FACEBOOK.code, R.string.txt_facebook, R.drawable.selector_share_facebook));
        items.add(new ShareItem(ShareItem.ShareType.TWITTER.code, R.string.txt_twitter, R.drawable.selector_share_twitter));
        items.add(new ShareItem(ShareItem.ShareType.MORE.code, R.string.txt_more, R.drawable.selector_share_more));
        ShareAdapter shareAdapter = new ShareAdapter(items, this);
        shareList.setAdapter(shareAdapter);
        // Runs after the views are bound, because a non-empty path is decoded straight into
        // previewImage.
        loadExtras();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("gg", "进入分享" + sharePending);
        // onResume also runs on first entry, when the flag is still false, so the first visit only
        // warms the ad cache. Coming back from a share app finds it true and shows the ad.
        if (sharePending) {
            showReturnAd();
        } else {
            cacheReturnAd();
        }
    }

    private void loadExtras() {
        imagePath = getIntent().getStringExtra("path");
        shareKind = getIntent().getStringExtra("kind");
        // Without a path there is nothing to preview or share, so the screen closes at once.
        if (TextUtils.isEmpty(imagePath)) {
            finish();
            return;
        }
        // decodeFile returns null for a missing or undecodable file; the preview then stays empty
        // and onDestroy skips the recycle.
        bitmap = BitmapFactory.decodeFile(imagePath);
        previewImage.setImageBitmap(bitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onShareSelected(ShareItem item) {
        // For the three direct targets, the flag is set before the helper call whether or not the
        // helper finds the app. MORE leaves setting it to the dialog callback, which fires only
        // after a target is tapped.
        if (item.id == ShareItem.ShareType.FACEBOOK.code) {
            sharePending = true;
            ShareHelper.shareToFacebook(context, getMimeType(), "", imagePath);
        } else if (item.id == ShareItem.ShareType.INSTAGRAM.code) {
            sharePending = true;
            ShareHelper.shareToInstagram(context, getMimeType(), "", imagePath);
        } else if (item.id == ShareItem.ShareType.TWITTER.code) {
            sharePending = true;
            ShareHelper.shareToTwitter(context, getMimeType(), "", imagePath);
        } else if (item.id == ShareItem.ShareType.MORE.code) {
            ShareDialog shareDialog = new ShareDialog(context, imagePath, getMimeType(),new ShareDialog.ShareDialogCallback() {
                @Override
                public void onShared() {
                    sharePending = true;
                }
            });
            shareDialog.show();
        }
    }

    private String getMimeType() {
        if ("image".equals(shareKind))
            return "image/*";
        else
            return "video/*";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("gg", "退出分享");
        // Recycled only here, when the ImageView no longer needs to draw it.
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * First tries to show an ad already cached for the SHARE slot. If that call reports false, it
     * loads and shows a fresh one sized to the screen width and height.
     */
    private void showReturnAd() {
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        boolean result = adManager.showCachedAdWithCallback(context, AdSlotConfig.SHARE, adContainer, new AdListener2() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("gg", "分享完成返回加载成功（预加载）");
                adContainer.setVisibility(View.VISIBLE);
                // Clearing the flag means later resumes only re-cache, rather than showing another
                // ad.
                sharePending = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("gg", "分享完成返回页广告（预加载关闭）");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
        if (!result) {
            Log.e("gg", "分享完成返回页广告加载开始");
            adManager.showAdWithCallback(context, AdSlotConfig.SHARE, adContainer, width, height, new AdListener2() {

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    Log.e("gg", "分享完成返回页广告加载失败");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "分享完成返回页广告加载成功");
                    adContainer.setVisibility(View.VISIBLE);
                    sharePending = false;
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("gg", "分享完成返回页广告关闭");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        } else {
            // After a cached ad has been shown, the slot is refilled when isKeepCacheValid reports
            // false. The stored result is cleared first, then a new one is preloaded.
            boolean valid = adManager.isKeepCacheValid(AdSlotConfig.SHARE);
            if (!valid) {
                adManager.putLoadedAd(AdSlotConfig.SHARE, null);
                adManager.preloadAdWithCallback(context, AdSlotConfig.SHARE, width, height, new AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("gg", "分享完成返回页广告重新缓存成功");
                    }

                    @Override
                    public void onAdClosed() {
                        super.onAdClosed();
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Preloads a SHARE-slot ad only when no result is stored or the stored one reports invalid. A
     * valid cached ad is left in place, so repeated resumes don't load it again.
     */
    private void cacheReturnAd() {
        int width = DensityUtil.getScreenWidth(context);
        int height = DensityUtil.getScreenHeight(context);
        AdResult adResult = adManager.getLoadedAd(AdSlotConfig.SHARE);
        if (adResult == null||!adResult.isValid()) {
            // Drops the invalid result from the slot before the new preload starts.
            adManager.putLoadedAd(AdSlotConfig.SHARE, null);
            Log.e("gg", "开始缓存分享广告");
            adManager.preloadAdWithCallback(context, AdSlotConfig.SHARE, width, height, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "缓存分享广告成功");
                }
            });
        }

    }

}
