package com.torrorex.ad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.filter.R;

/**
 * AdMob loads for AdConfigManager (platforms 2, 3 and 6). The create methods start a load and
 * return the ad, so the caller sets its listener before the answer arrives.
 */
public class AdMobAdLoader {

    public static NativeExpressAdView createBannerView(Context context, String adUnitId, int width, int height) {
        NativeExpressAdView adView = new NativeExpressAdView(context);
        adView.setAdSize(new AdSize(width, height));
        adView.setAdUnitId(adUnitId);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }

    public static InterstitialAd createInterstitial(Context context, String adUnitId) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().build());
        return interstitialAd;
    }

    /**
     * Asks for an app-install or a content native ad; listener hears failures and clicks.
     */
    public static void loadNativeAdWithListeners(Context context, String adUnitId,
                                                 NativeAppInstallAd.OnAppInstallAdLoadedListener installListener,
                                                 NativeContentAd.OnContentAdLoadedListener contentListener,
                                                 final AdListener2 listener) {
        AdLoader adLoader = new AdLoader.Builder(context, adUnitId)
                .forAppInstallAd(installListener)
                .forContentAd(contentListener)
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        if (null != listener) {
                            listener.onAdFailed();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        if (null != listener) {
                            listener.onAdClicked();
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        if (null != listener) {
                            listener.onAdClosed();
                        }
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Loads a native ad and shows it in container in the layout of its kind.
     */
    public static void loadNativeAd(final Context context, final String adUnitId, final RelativeLayout container,
                                    final int contentLayoutId, final int installLayoutId, final AdListener2 listener) {
        loadNativeAdWithListeners(context, adUnitId, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
            @Override
            public void onAppInstallAdLoaded(NativeAppInstallAd ad) {
                renderNativeAppInstall(context, container, ad, installLayoutId);
                AdStatsUploader.addRecord(context, adUnitId, 2, 2);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }
        }, new NativeContentAd.OnContentAdLoadedListener() {
            @Override
            public void onContentAdLoaded(NativeContentAd ad) {
                renderNativeContent(context, container, ad, contentLayoutId);
                AdStatsUploader.addRecord(context, adUnitId, 2, 2);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }
        }, new AdListener2() {
            @Override
            public void onAdFailed() {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdClicked() {
                AdStatsUploader.addRecord(context, adUnitId, 1, 2);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }
        });
    }

    /**
     * Loads a native express ad of width x height and shows it centred in container.
     */
    public static void loadBannerAd(final Context context, final RelativeLayout container, final String adUnitId,
                                    int width, int height, final AdListener2 listener) {
        final NativeExpressAdView adView = createBannerView(context, adUnitId, width, height);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                container.removeAllViews();
                container.addView(adView, params);
                container.setVisibility(View.VISIBLE);
                AdStatsUploader.addRecord(context, adUnitId, 2, 3);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdOpened() {
                AdStatsUploader.addRecord(context, adUnitId, 1, 3);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }
        });
    }

    /**
     * Loads an interstitial and shows it as soon as it has loaded.
     */
    public static void loadInterstitialAd(final Context context, final String adUnitId, final AdListener2 listener) {
        final InterstitialAd interstitialAd = createInterstitial(context, adUnitId);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
                AdStatsUploader.addRecord(context, adUnitId, 2, 6);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onAdOpened() {
                AdStatsUploader.addRecord(context, adUnitId, 1, 6);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                if (null != listener) {
                    listener.onAdClosed();
                }
            }
        });
    }

    public static void renderNativeAppInstall(Context context, RelativeLayout container, NativeAppInstallAd ad, int layoutId) {
        show(context, container, layoutId, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
    }

    public static void renderNativeContent(Context context, RelativeLayout container, NativeContentAd ad, int layoutId) {
        show(context, container, layoutId, ad.getHeadline(), ad.getBody(), ad.getCallToAction());
    }

    private static void show(Context context, RelativeLayout container, int layoutId,
                             CharSequence title, CharSequence text, CharSequence callToAction) {
        View view = LayoutInflater.from(context).inflate(layoutId, container, false);
        ((TextView) view.findViewById(R.id.ad_title)).setText(title);
        ((TextView) view.findViewById(R.id.ad_sub_title)).setText(text);
        ((TextView) view.findViewById(R.id.ad_call_to_action)).setText(callToAction);
        container.removeAllViews();
        container.addView(view);
        container.setVisibility(View.VISIBLE);
    }
}
