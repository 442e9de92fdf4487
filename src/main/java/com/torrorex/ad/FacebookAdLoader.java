package com.torrorex.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.filter.R;

/**
 * Facebook Audience Network loads for AdConfigManager (platforms 1 and 7). The create methods
 * start a load and return the ad, so the caller sets its listener before the answer arrives.
 */
public class FacebookAdLoader {

    public static NativeAd createNativeAd(Context context, String placementId) {
        NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.loadAd();
        return nativeAd;
    }

    public static InterstitialAd createInterstitial(Context context, String placementId) {
        InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.loadAd();
        return interstitialAd;
    }

    /**
     * Inflates layoutId and binds the ad's texts, media and icon to it.
     */
    public static View createAdView(Context context, NativeAd nativeAd, int layoutId) {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        ((TextView) view.findViewById(R.id.ad_title)).setText(nativeAd.getAdvertiserName());
        ((TextView) view.findViewById(R.id.ad_sub_title)).setText(nativeAd.getAdBodyText());
        ((TextView) view.findViewById(R.id.ad_call_to_action)).setText(nativeAd.getAdCallToAction());
        nativeAd.registerViewForInteraction(view, (MediaView) view.findViewById(R.id.ad_media),
                (ImageView) view.findViewById(R.id.ad_icon));
        return view;
    }

    /**
     * Loads a native ad and shows it in container, replacing its children.
     */
    public static void loadBanner(final Context context, final String placementId, final RelativeLayout container,
                                  final int layoutId, final AdListener2 listener) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                View view = createAdView(context, nativeAd, layoutId);
                container.removeAllViews();
                container.addView(view, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                container.setVisibility(View.VISIBLE);
                AdStatsUploader.addRecord(context, placementId, 2, 1);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdStatsUploader.addRecord(context, placementId, 1, 1);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public static void loadInterstitial(final Context context, final String placementId, final AdListener2 listener) {
        final InterstitialAd interstitialAd = new InterstitialAd(context, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                if (null != listener) {
                    listener.onAdClosed();
                }
                interstitialAd.destroy();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                interstitialAd.show();
                AdStatsUploader.addRecord(context, placementId, 2, 7);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                AdStatsUploader.addRecord(context, placementId, 1, 7);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }
}
