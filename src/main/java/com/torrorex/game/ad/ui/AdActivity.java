/*
 * Opens one ad slot, picked by the "flag" extra, and closes itself once the ad is dismissed.
 * onCreate maps the flag to a slot key and also sets one of two static AdConstants switches. It
 * then calls loadAd, which first tries a cached ad for that key and asks AdSlotConfig for a fresh
 * one only when nothing cached was shown. After a cached ad is shown, it checks whether the cache
 * may be kept; if not, it empties the stored entry and preloads a replacement. Each of the three
 * listeners calls finish() from onAdClosed.
 */
package com.torrorex.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.RelativeLayout;

import com.torrorex.ad.AdListener2;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.game.ad.R;
import com.torrorex.game.ad.AdConstants;
import com.torrorex.game.ad.config.AdSlotConfig;

/**
 * Shows one ad slot, chosen by the "flag" extra, and finishes itself once the shown ad reports
 * onAdClosed.
 */
public class AdActivity extends Activity {
    /**
     * View the ad is drawn into; passed to both the cached and the fresh show call.
     */
    RelativeLayout adContainer;
    private Context context;
    private String adFlag;
    /**
     * Set only for TIGER_KEY or LUCK_KEY; for any other flag it stays null and is still passed to
     * loadAd.
     */
    private String adKey;
    private AdSlotConfig adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);
        context = this;
        adContainer = (RelativeLayout) findViewById(R.id.loading_ad_container);
        //广告管理
        adManager = AdSlotConfig.initMaps();
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        //获取广告位关键字
        if (flag.equals(AdConstants.TIGER_KEY)) {
            // These are static switches on AdConstants, so they stay set for the rest of the
            // process, not just for this screen.
            AdConstants.enableAds = true;
            adKey = AdSlotConfig.SLOT_MACHINE;
        } else if (flag.equals(AdConstants.LUCK_KEY)) {
            AdConstants.enableCoins = true;
            adKey = AdSlotConfig.SLOT_MACHINE_2;
        }
        loadAd(adKey);
    }

    private void loadAd(String adkey) {
        // The screen size is passed through dip2px before use, and only the fresh load and the
        // preload take a size; the cached path does not.
        int width = DensityUtil.dip2px(context, DensityUtil.getScreenWidth(context));
        int height = DensityUtil.dip2px(context, DensityUtil.getScreenHeight(context));
        //首先检查缓存广告
        boolean isCached = adManager.showCachedAdWithCallback(context, adkey, adContainer, new AdListener2() {
            @Override
            public void onAdShown() {
                super.onAdShown();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("gg", "游戏页广告加载成功（预加载）");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("gg", "游戏页广告（预加载关闭）");
                finish();
            }
        });
        if (!isCached) {
            Log.e("gg", "游戏页广告加载开始");
            adManager.showAdWithCallback(context, adkey, adContainer, width, height, new AdListener2() {

                @Override
                public void onAdShown() {
                    super.onAdShown();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "游戏页广告加载成功");
                }

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    Log.e("gg", "游戏页广告加载失败");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("gg", "游戏页广告关闭");
                    finish();
                }
            });
        } else {
            // Runs only after a cached ad was shown. If the cache may not be kept, putLoadedAd
            // with null empties this key's entry before the new preload starts.
            boolean cacheValid = adManager.isKeepCacheValid(adkey);
            if (!cacheValid) {
                adManager.putLoadedAd(adkey, null);
                adManager.preloadAdWithCallback(context, adkey, width, height, new AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("gg", "解锁页广告重新缓存成功");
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
}
