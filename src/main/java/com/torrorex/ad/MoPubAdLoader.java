/*
 * Requests MoPub interstitial, banner and native ads, and reports loads and clicks through
 * AdStatsUploader.addRecord. Each static method builds a new SDK object, attaches a listener,
 * starts the request and returns at once. Results arrive later through SDK callbacks, which
 * forward to an optional AdListener2 and, in some paths, write a stats record. Native ads are
 * either put straight into a caller's RelativeLayout or stored in a shared AdResult to be shown
 * later. The class keeps no state of its own apart from the three static unit ID strings.
 */
package com.torrorex.ad;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.filter.R;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GoogleNativeExpress;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeToBannerAdRenderer;
import com.mopub.nativeads.NativeToViewBinder;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.HashMap;

public class MoPubAdLoader {

    /**
     * These are static and non-final, so any caller can reassign a unit ID at runtime, and every
     * later reader sees the new value.
     */
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static String nativeAdUnitId = "YOUR_NATIVE_AD_UNIT_ID";

    /**
     * Starts loading with no listener attached, so nothing shows the ad automatically. The caller
     * must keep the returned object, check isReady() and call show() itself. context must be an
     * Activity, or the cast throws ClassCastException.
     */
    public static MoPubInterstitial loadInterstitial(final Context context, final String adUnitId) {
        final MoPubInterstitial mopubInterstitial = new MoPubInterstitial((Activity) context, adUnitId);
        mopubInterstitial.load();
        return mopubInterstitial;
    }

    /**
     * Loads an interstitial and shows it from the loaded callback, so a single call is enough to
     * bring up the full-screen ad. listener may be null, because every callback checks it before
     * forwarding. context must be an Activity for the cast to succeed.
     */
    public static MoPubInterstitial loadInterstitialWithListener(final Context context, final String adUnitId, final AdListener2 listener) {
        final MoPubInterstitial mopubInterstitial = new MoPubInterstitial((Activity) context, adUnitId);
        mopubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                // Checks isReady() before show(), even though this is the loaded callback, so that
                // show() is only called on a ready interstitial.
                if (mopubInterstitial.isReady()) {
                    mopubInterstitial.show();
                }
                // A load is recorded with codes 2 and 9. The click handler records 1 and 9 for the
                // same unit, so for this ad type only the first code differs between a load and a
                // click.
                AdStatsUploader.addRecord(context, adUnitId, 2, 9);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                // A failure is only forwarded. No stats record is written and the interstitial is
                // not destroyed here.
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            // Nothing is recorded when the ad is shown. The load record is written in
            // onInterstitialLoaded, right after show() is called.
            @Override
            public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

            }

            @Override
            public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                AdStatsUploader.addRecord(context, adUnitId, 1, 9);
                if (null != listener) {
                    listener.onAdClicked();
                }
            }

            @Override
            public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {
                if (null != listener) {
                    listener.onAdClosed();
                }
                // The interstitial is destroyed after the listener is notified, so the returned
                // object must not be loaded or shown again after it is dismissed.
                mopubInterstitial.destroy();
            }
        });
        mopubInterstitial.load();
        return mopubInterstitial;
    }

    /**
     * Returns a banner that is already loading but is not attached to any layout, so the caller
     * must add it to a view hierarchy. Autorefresh is off, so no new ad is requested unless
     * loadAd() is called again.
     */
    public static MoPubView createBannerView(Context context, String adUnitId) {
        MoPubView moPubView = new MoPubView(context);
        moPubView.setAutorefreshEnabled(false);
        moPubView.setSoundEffectsEnabled(false);
        moPubView.setAdUnitId(adUnitId);
        moPubView.loadAd();
        return moPubView;
    }

    /**
     * Returns a banner that puts itself into container only once an ad arrives. Until then, the
     * container's existing children and visibility are left as they are. Autorefresh is off, so
     * each call requests a single ad.
     */
    public static MoPubView loadBanner(final Context context, final RelativeLayout container, final String adUnitId, int adWidth, int adHeight, final AdListener2 listener) {
        final MoPubView banner = new MoPubView(context);

        banner.setAdUnitId(adUnitId);

        banner.setAutorefreshEnabled(false);
        banner.setSoundEffectsEnabled(false);

        // Set a banner ad listener
        banner.setBannerAdListener(new LoggingBannerListener() {
            @Override
            public void onBannerLoaded(MoPubView view) {
                super.onBannerLoaded(view);

                // MATCH_PARENT in both directions makes the banner fill container, so the
                // container's own size decides the ad area.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                // The container is shown and cleared before the banner is added. Repeated loads
                // into the same container therefore replace the previous ad instead of stacking
                // views.
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(view, layoutParams);
                // Banner loads are recorded with codes 2 and 4, and clicks with 1 and 4.
                AdStatsUploader.addRecord(context, adUnitId, 2, 4);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onBannerFailed(MoPubView view,
                                       MoPubErrorCode errorCode) {
                super.onBannerFailed(view, errorCode);

                // The banner is destroyed on failure, so the caller must not call loadAd() again
                // on the returned view.
                banner.destroy();
                if (null != listener) {
                    listener.onAdFailed();
                }
            }

            @Override
            public void onBannerClicked(MoPubView view) {
                super.onBannerClicked(view);

                AdStatsUploader.addRecord(context, adUnitId, 1, 4);
                if (null != listener) {
                    listener.onAdClicked();
                }
                // The banner is destroyed after the click is recorded and forwarded. The view
                // stays inside container, but the caller must not reuse it.
                banner.destroy();
            }
        });

        banner.loadAd();
        return banner;
    }

    /**
     * Requests a native ad without showing it. On success the ad goes into
     * adResult.moPubNativeCached, and the unit ID goes into moPubNativeSource. Four renderers are
     * registered so that the SDK can bind ads of several formats. adResult is also passed through
     * local extras, which hands the same object to any adapter that reads those keys. The call
     * returns before either callback runs.
     */
    public static void loadNativeAdToCache(final Context context, final String adUnitId, int adWidth, int adHeight, final AdResult adResult, final AdListener2 listener) {

        MoPubNative mopubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // The loaded ad is stored in moPubNativeCached; loadNativeAdWithCache stores its
                // ad in moPubNative. Readers must check the matching field.
                adResult.moPubNativeCached = nativeAd;
                // loadNativeAdWithCache writes this same field, so when both kinds of load share
                // one AdResult, the last load to finish sets the source.
                adResult.moPubNativeSource = adUnitId;
                Log.e("mopub111","adCache"+ adResult);
                Log.e("mopub111","onNativeLoad"+nativeAd);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }
        });

        // Binds the asset views of view_mopub_native_main1 by ID, and each ID must exist in that
        // layout. The same binder is shared by the MoPub, Google Play Services and Facebook
        // renderers.
        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.view_mopub_native_main1)
                .mainImageId(R.id.ad_cover_img)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_sub_title)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        // The banner-style renderer uses a separate layout that binds only one image view.
        NativeToViewBinder bannerViewBinder = new NativeToViewBinder.Builder(R.layout.view_mopub_mediation_banner)
                .imageViewId(R.id.iv_image)
                .build();


        final MoPubStaticNativeAdRenderer render = new MoPubStaticNativeAdRenderer(viewBinder);
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);


        final FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);


        NativeToBannerAdRenderer nativeToBannerAdRenderer = new NativeToBannerAdRenderer(bannerViewBinder);

        // Every renderer is registered on this request, so the SDK can choose one that supports
        // the type of ad returned.
        mopubNative.registerAdRenderer(render);
        mopubNative.registerAdRenderer(googlePlayServicesAdRenderer);
        mopubNative.registerAdRenderer(facebookAdRenderer);
        mopubNative.registerAdRenderer(nativeToBannerAdRenderer);

        // These are the asset types requested from the server through RequestParameters below.
        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);


        // Width and height are autoboxed to Integer under the GoogleNativeExpress keys. adResult
        // is stored under two keys, so an adapter reading either key gets the same object.
        HashMap<String, Object> mopubLocalExtra = new HashMap<>();
        mopubLocalExtra.put(GoogleNativeExpress.KEY_AD_WIDTH, adWidth);
        mopubLocalExtra.put(GoogleNativeExpress.KEY_AD_HEIGHT, adHeight);
        mopubLocalExtra.put(GoogleNativeExpress.KEY_AD_ADCACHE, adResult);
        mopubLocalExtra.put("mpbanner_adcache", adResult);
        mopubNative.setLocalExtras(mopubLocalExtra);

        final RequestParameters mRequestParameters = new RequestParameters.Builder()
                .keywords("")
                .desiredAssets(desiredAssets)
                .build();

        // The request is asynchronous. adResult stays unchanged until onNativeLoad runs, and it is
        // not touched at all on failure.
        mopubNative.makeRequest(mRequestParameters);
    }

    /**
     * Requests a native ad and, on success, renders it into container, replacing the children
     * already there. The container is also placed in local extras under two keys, so adapters that
     * read those keys receive the layout directly. adWidth and adHeight are passed through the
     * GoogleNativeExpress size keys.
     */
    public static void loadNativeAdIntoLayout(final Context context, final String adUnitId, final RelativeLayout container, int adWidth, int adHeight, final AdListener2 listener) {
        MoPubNative mopubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                    Log.e("mopub","onNativeLoad111222222" +nativeAd);
                    // createAdView with a null parent inflates the renderer's layout. renderAdView
                    // then fills in the assets, and prepare registers the filled view for
                    // impression and click tracking. That is why prepare comes last.
                    View adView = nativeAd.createAdView(context, null);
                    nativeAd.renderAdView(adView);
                    nativeAd.prepare(adView);
                    container.removeAllViews();
                container.addView(adView);
                // The listener is notified after the view is added but before the container is
                // made visible.
                if (null != listener) {
                    listener.onAdLoaded();
                }
                container.setVisibility(View.VISIBLE);
                // Loads on this path are recorded with codes 2 and 11. No click record is written
                // here.
                AdStatsUploader.addRecord(context, adUnitId, 2, 11);
            }
            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // A failure is logged and forwarded, but no stats record is written.
                Log.e("mopub","errorCode"+errorCode);
                if (null != listener) {
                    listener.onAdFailed();
                }
            }
        });

        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.view_mopub_native_main1)
                .mainImageId(R.id.ad_cover_img)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_sub_title)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        NativeToViewBinder bannerViewBinder = new NativeToViewBinder.Builder(R.layout.view_mopub_mediation_banner)
                .imageViewId(R.id.iv_image)
                .build();

        final MoPubStaticNativeAdRenderer render = new MoPubStaticNativeAdRenderer(viewBinder);
        GooglePlayServicesAdRenderer googlePlayServicesAdRenderer = new GooglePlayServicesAdRenderer(viewBinder);


        FacebookAdRenderer facebookAdRenderer = new FacebookAdRenderer(viewBinder);


        NativeToBannerAdRenderer nativeToBannerAdRenderer = new NativeToBannerAdRenderer(bannerViewBinder);

        mopubNative.registerAdRenderer(render);
        mopubNative.registerAdRenderer(googlePlayServicesAdRenderer);
        mopubNative.registerAdRenderer(facebookAdRenderer);
        mopubNative.registerAdRenderer(nativeToBannerAdRenderer);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);


        HashMap<String, Object> mopubLocalExtra = new HashMap<>();
        mopubLocalExtra.put(GoogleNativeExpress.KEY_AD_WIDTH, adWidth);
        mopubLocalExtra.put(GoogleNativeExpress.KEY_AD_HEIGHT, adHeight);
        mopubLocalExtra.put("genative_layout", container);
        mopubLocalExtra.put("mpbanner_layout", container);
        mopubNative.setLocalExtras(mopubLocalExtra);

        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .keywords("")
                .desiredAssets(desiredAssets)
                .build();

        mopubNative.makeRequest(mRequestParameters);
    }

    /**
     * Requests a native ad and stores it in adResult.moPubNative without rendering it. Unlike
     * loadNativeAdToCache, only the static MoPub renderer is registered and no local extras are
     * set. Neither callback writes a stats record.
     */
    public static void loadNativeAdWithCache(final Context context, final String adUnitId, final AdListener2 listener, final AdResult adResult) {
        MoPubNative mopubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // The ad is only stored, not rendered. Rendering is left to whoever reads
                // moPubNative.
                adResult.moPubNative = nativeAd;
                // The unit ID is stored next to the ad so that a reader can tell which unit filled
                // it. loadNativeAdToCache writes the same field.
                adResult.moPubNativeSource = adUnitId;
                Log.e("mopub111","adCache"+ adResult);
                Log.e("mopub111","onNativeLoad"+nativeAd);
                if (null != listener) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }
        });

        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.view_mopub_native_main1)
                .mainImageId(R.id.ad_cover_img)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_sub_title)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        // Only this renderer is registered, so the ad is bound through the view_mopub_native_main1
        // binder above.
        final MoPubStaticNativeAdRenderer render = new  MoPubStaticNativeAdRenderer(viewBinder);

        mopubNative.registerAdRenderer(render);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .keywords("")
                .desiredAssets(desiredAssets)
                .build();

        // The call returns before the ad arrives. adResult.moPubNative changes only when
        // onNativeLoad runs.
        mopubNative.makeRequest(mRequestParameters);
    }

    /**
     * Requests a native ad and renders it into container, replacing that container's children.
     * Only the static MoPub renderer is used, and no local extras are set.
     */
    public static void loadNativeAdIntoView(final Context context, final String adUnitId, final RelativeLayout container, final AdListener2 listener) {
        MoPubNative mopubNative = new MoPubNative(context, adUnitId, new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // The view is inflated, filled, then prepared for tracking, in the same order as
                // in loadNativeAdIntoLayout.
                View adView = nativeAd.createAdView(context, null);
                nativeAd.renderAdView(adView);
                nativeAd.prepare(adView);
                // Here the listener is told before the view is added, so during onAdLoaded the
                // container still holds its old children.
                if (null != listener) {
                    listener.onAdLoaded();
                }
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                // Loads on this path are recorded with codes 2 and 8.
                AdStatsUploader.addRecord(context, adUnitId, 2, 8);
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                if (null != listener) {
                    listener.onAdFailed();
                }
            }
        });

        ViewBinder viewBinder = new ViewBinder.Builder(R.layout.view_mopub_native_main1)
                .mainImageId(R.id.ad_cover_img)
                .iconImageId(R.id.ad_icon)
                .titleId(R.id.ad_title)
                .textId(R.id.ad_sub_title)
                .callToActionId(R.id.ad_call_to_action)
                .privacyInformationIconImageId(R.id.native_ad_daa_icon_image)
                .build();

        final MoPubStaticNativeAdRenderer render = new  MoPubStaticNativeAdRenderer(viewBinder);

        mopubNative.registerAdRenderer(render);

        EnumSet<RequestParameters.NativeAdAsset> desiredAssets = EnumSet.of(RequestParameters.NativeAdAsset.TITLE,
                RequestParameters.NativeAdAsset.TEXT,
                RequestParameters.NativeAdAsset.CALL_TO_ACTION_TEXT,
                RequestParameters.NativeAdAsset.MAIN_IMAGE,
                RequestParameters.NativeAdAsset.ICON_IMAGE,
                RequestParameters.NativeAdAsset.STAR_RATING);

        RequestParameters mRequestParameters = new RequestParameters.Builder()
                .keywords("")
                .desiredAssets(desiredAssets)
                .build();


        mopubNative.makeRequest(mRequestParameters);
    }

    /**
     * Base listener with empty load, fail and click handlers, so a subclass overrides only the
     * events it needs. The expand and collapse events are only logged.
     */
    public static class LoggingBannerListener implements MoPubView.BannerAdListener {
        @Override
        public void onBannerLoaded(MoPubView banner) {
        }

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        }

        @Override
        public void onBannerClicked(MoPubView banner) {
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
            Log.d("ads_config", "onBannerExpanded:");
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
            Log.d("ads_config", "onBannerCollapsed:");
        }
    }

}
