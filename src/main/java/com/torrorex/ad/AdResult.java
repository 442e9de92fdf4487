package com.torrorex.ad;

import android.view.View;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

/**
 * A preloaded ad of one slot: whichever platform filled it sets its field and its source ad key.
 */
public class AdResult {
    public final AdConfig config;
    public long loadedAt;

    public com.facebook.ads.NativeAd fbNativeAd;
    public String fbNativeSource;
    public com.facebook.ads.InterstitialAd fbInterstitial;
    public String fbInterstitialSource;

    public NativeAppInstallAd appInstallAd;
    public NativeContentAd contentAd;
    public String appInstallSource;
    public NativeExpressAdView expressAdView;
    public String expressSource;
    public InterstitialAd adMobInterstitial;
    public String adMobInterstitialSource;

    public MoPubView moPubBanner;
    public String moPubBannerSource;
    public MoPubInterstitial moPubInterstitial;
    public String moPubInterstitialSource;
    public com.mopub.nativeads.NativeAd moPubNative;
    public com.mopub.nativeads.NativeAd moPubNativeCached;
    public String moPubNativeSource;

    /** A MoPub mediated banner, shown filling its container. */
    public View fullSizeView;
    /** A MoPub mediated native express view, shown centred at its own size. */
    public View wrapSizeView;

    public AdResult(AdConfig config) {
        this.config = config;
    }

    /** Whether the ad is still within the slot's keep time since it was loaded. */
    public boolean isValid() {
        return System.currentTimeMillis() - loadedAt < config.keepMinutes * 60 * 1000L;
    }
}
