/*
 * Dialog built from dialog_confirm: tapping its delete view confirms to a listener, and an ad
 * container is filled while the dialog is open. The message string serves as the ad slot key:
 * loadAd uses it in onCreate to show a cached ad or load a new one, and dismiss reports it as
 * closed. adManager is assigned only in loadAd, so dismiss depends on onCreate having run first.
 */
package com.torrorex.filter.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.filter.R;
import com.torrorex.filter.recommend.dialog.BaseDialog;
import com.torrorex.game.ad.config.AdSlotConfig;

public class ConfirmDialog extends BaseDialog implements View.OnClickListener{

    ImageView contentView;
    TextView titleView;
    TextView deleteView;
    LinearLayout layoutMain;

    /**
     * Called from onClick when the delete view is tapped; it may be null.
     */
    OnConfirmListener listener;
    String message;

    public ConfirmDialog(Context context, String message, OnConfirmListener listener) {
        super(context, R.style.MyDialog);
        this.listener = listener;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("ConfirmDialog","onCreate");
        setContentView(R.layout.dialog_confirm);
        layoutMain = (LinearLayout) findViewById(R.id.layout_main);

        titleView = (TextView) findViewById(R.id.tv_title);
        deleteView = (TextView) findViewById(R.id.tv_del);
        contentView = (ImageView) findViewById(R.id.tv_content);
        adContainer = (RelativeLayout) findViewById(R.id.dialog_ad_container);

        // The delete view is the only view given a click listener here.
        deleteView.setOnClickListener(this);
        loadAd(message);
    }

    /**
     * 加载广告
     */
    private void loadAd(String adKey){
        // A fresh AdSlotConfig from initMaps() is taken on each loadAd call and kept for dismiss.
        adManager = AdSlotConfig.initMaps();
        /**
         * 1：首先判断是否可以显示缓存广告
         */
        if (!adManager.showCachedAdWithCallback(context, adKey, adContainer, new AdListener2() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("gg", adKey + "效果保存广告（预加载关闭）");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // The container is shown only from the onAdLoaded callbacks, so a failed or
                // pending load leaves its visibility as the layout set it.
                adContainer.setVisibility(View.VISIBLE);
                Log.e("gg", adKey + "效果保存广告加载成功（预加载）");
            }
        })) {
            /**
             * 2：无缓存的，直接加载并显示广告
             */
            Log.e("gg", adKey + "效果保存广告加载开始");

            // This fallback path requests a 280 x 250 ad directly into adContainer.
            adManager.showAdWithCallback(context, adKey, adContainer, 280, 250, new AdListener2() {
                @Override
                public void onAdFailed() {
                    super.onAdFailed();

                    Log.e("gg", adKey + "效果保存广告加载失败");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adContainer.setVisibility(View.VISIBLE);
                    Log.e("gg", adKey + "效果保存广告加载成功");
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    Log.e("gg", adKey + "效果保存广告关闭");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            });
        } else {
            /**
             * 3:有缓存时，判断是否已加载，否则再预加载
             */
            if (!adManager.isKeepCacheValid(adKey)) {
                // Preloads with the same 280 x 250 size and no callback, and only when
                // isKeepCacheValid returns false for this key.
                adManager.preloadAdWithCallback(context, adKey, 280, 250, null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // This runs before the id check, so every click calls dismissIfAttached and the listener
        // is called after it.
        dismissIfAttached();
        switch (v.getId()) {
            case R.id.tv_del:
                if (listener != null)
                    listener.onConfirm();
                break;
            default:
                break;
        }
    }

    RelativeLayout adContainer;

    private AdSlotConfig adManager;

    @Override
    public void dismiss() {
        super.dismiss();
        // Reports the message key as closed after the dialog is dismissed, including when the
        // dismissal comes from onClick.
        adManager.recordClosed(message);
    }

    public interface OnConfirmListener {

        void onConfirm();
    }

}
