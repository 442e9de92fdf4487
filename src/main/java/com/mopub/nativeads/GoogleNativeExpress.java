/*
 * MoPub custom event that loads a Google NativeExpressAdView. loadNativeAd initializes MobileAds
 * once per process through the static AtomicBoolean. It then reads the ad unit id from
 * serverExtras and the size, target layout and AdResult from localExtras, and hands them to a
 * GoogleNativeExpressAd. That ad's AdListener maps Google error codes to NativeErrorCode failures.
 * On success it reports the ad, then either centers the view in the given layout or parks it in
 * the AdResult's wrapSizeView.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.torrorex.ad.AdResult;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 *     这个类为GoogleNativeExpress定义如何请求Native广告。
 * </p>
 */
public class GoogleNativeExpress extends CustomEventNative {
    /**
     * 服务器extras中Google App ID的键，存在时用于初始化MobileAds。
     */
    private static final String KEY_EXTRA_APPLICATION_ID = "appid";

    /**
     * 服务器extras中广告单元ID的键。
     */
    private static final String KEY_EXTRA_AD_UNIT_ID = "adunit";
    /**
     * Keys that loadNativeAd looks up in localExtras; the width and height entries must hold
     * Integer values because they are unboxed with an int cast.
     */
    public static final String KEY_AD_LAYOUT = "genative_layout";
    public static String KEY_AD_WIDTH = "genative_width";
    public static String KEY_AD_HEIGHT = "genative_height";
    public static String KEY_AD_ADCACHE = "genative_adcache";

    // 谷歌移动广告SDK只初始化一次。
    private static AtomicBoolean sIsInitialized = new AtomicBoolean(false);
    private CustomEventNativeListener mNativeListener;
    /**
     * Holds the most recently created ad; each loadNativeAd call replaces it.
     */
    private GoogleNativeExpressAd nativeExpressAd;

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {
        Log.e("mopub","googlenativeexpressloadNativeAd");
        mNativeListener = customEventNativeListener;
        // getAndSet(true) returns the previous value, so only the first caller in the process sees
        // false and initializes MobileAds; every later call skips this block.
        final boolean isInitialized = sIsInitialized.getAndSet(true);
        if (!isInitialized) {
            // A missing or empty appid initializes without an app ID; otherwise that value is
            // passed to MobileAds.
            if (!serverExtras.containsKey(KEY_EXTRA_APPLICATION_ID) || TextUtils.isEmpty(serverExtras.get(KEY_EXTRA_APPLICATION_ID))){
                MobileAds.initialize(context);
            } else {
                MobileAds.initialize(context, serverExtras.get(KEY_EXTRA_APPLICATION_ID));
            }

        }

        String adUnitId = serverExtras.get(KEY_EXTRA_AD_UNIT_ID);
        Log.e("mopub","adUnitId"+adUnitId);
        // A missing or empty ad unit id fails with NETWORK_INVALID_REQUEST and returns before any
        // view is created, although MobileAds has already been initialized by then.
        if (TextUtils.isEmpty(adUnitId)) {
            // 谷歌请求一个广告单元ID。
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
            return;
        }

        // Casting the Object to int unboxes an Integer, so a missing key throws
        // NullPointerException and a non-Integer value throws ClassCastException.
        int adWidth = (int) localExtras.get(KEY_AD_WIDTH);
        int adHeight = (int) localExtras.get(KEY_AD_HEIGHT);
        Log.e("mopub","width"+localExtras.get(KEY_AD_WIDTH));
        Log.e("mopub","height"+localExtras.get(KEY_AD_HEIGHT));
        // The layout may be null; in that case the AdResult receives the loaded view instead.
        RelativeLayout adLayout = (RelativeLayout) localExtras.get(KEY_AD_LAYOUT);
        AdResult adResult=(AdResult)localExtras.get(KEY_AD_ADCACHE);
        // The Google SDK reads AdSize width and height in dp.
        AdSize adSize=new AdSize(adWidth, adHeight);
        nativeExpressAd = new GoogleNativeExpressAd(context, customEventNativeListener);
        nativeExpressAd.loadAd(adSize, adUnitId,adLayout,adResult);

    }

    /**
     * Wraps a NativeExpressAdView as a StaticNativeAd so it can be passed to the MoPub listener as
     * the loaded native ad.
     */
    static class GoogleNativeExpressAd extends StaticNativeAd {
        @NonNull
        private final CustomEventNativeListener mCustomEventNativeListener;

        private final Context mContext;
        private NativeExpressAdView adView;


        public GoogleNativeExpressAd(@NonNull final Context context,
                                    @NonNull final CustomEventNativeListener customEventNativeListener) {
            // 缓存应用程序上下文，以防在广告中持有太久。
            mContext = context.getApplicationContext();
            mCustomEventNativeListener = customEventNativeListener;
        }

        /**
         * Returns null until loadAd has created the view.
         */
        public NativeExpressAdView getAdView() {
             return adView;
        }

        /**
         * Also destroys the Google view, if loadAd created one.
         */
        @Override
        public void destroy() {
            super.destroy();
            if (adView != null) {
                adView.destroy();
            }
        }


        /**
         * Builds the view with the given size and unit id, tags the request with the "MoPub"
         * request agent, and starts loading; results arrive through the listener attached below.
         */
        public void loadAd(AdSize adSize, String adUnitId, final RelativeLayout adLayout, final AdResult adCache) throws IllegalArgumentException {

            // Uses the application context kept by the constructor, not the caller's context.
            adView = new NativeExpressAdView(mContext);
            adView.setAdSize(adSize);
            adView.setAdUnitId(adUnitId);
            Log.e("mopub","adSize"+adSize);
            Log.e("mopub","adUnitId"+adUnitId);

            AdRequest adRequest = new AdRequest.Builder()
                    // Identify Mopub as the ad network through this request
                    .setRequestAgent("MoPub")
                    .build();
            adView.loadAd(adRequest);
            adView.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Each known Google error code maps to one NativeErrorCode; for example
                    // ERROR_CODE_NO_FILL becomes NETWORK_NO_FILL, and any other code becomes
                    // UNSPECIFIED.
                    switch(i){
                        case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                            // 谷歌内部错误。
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                            break;
                        case AdRequest.ERROR_CODE_INVALID_REQUEST:
                            // 因为请求不正确而失败，比如：无效的广告单元ID
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_REQUEST);
                            break;
                        case AdRequest.ERROR_CODE_NETWORK_ERROR:
                            // 因为网络不正确而失败.
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;
                        case AdRequest.ERROR_CODE_NO_FILL:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        default:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                    }
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("mopub","NativeExpressAdView||||onAdLoaded");
                    // Success is reported to MoPub before the view is placed.
                    mCustomEventNativeListener.onNativeAdLoaded(GoogleNativeExpressAd.this);
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    // A value of -1 equals RelativeLayout.TRUE, so the rule centers the ad in its
                    // parent.
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                    // With a layout, its old children are removed so only this ad shows; without
                    // one, the view is stored in adCache.wrapSizeView to be shown later.
                    if(adLayout != null){
                        adLayout.removeAllViews();
                        adLayout.addView(adView, lp);
                    }else {
                        adCache.wrapSizeView =adView;
                    }
                }
            });
        }

    }

}
