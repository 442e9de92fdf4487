/*
 * MoPub custom native event that loads a MoPub banner and presents it as a native ad. loadNativeAd
 * checks for a non-empty placement_id in serverExtras, reads a target layout and an AdResult from
 * localExtras, and starts a NativeToBannerAd. Its BannerAdListener reports the load and then fills
 * the layout with the banner or stores it in fullSizeView. It also maps MoPubErrorCode failures to
 * NativeErrorCode and forwards clicks through notifyAdClicked. Autorefresh is off, so each load
 * yields one banner.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.torrorex.ad.AdResult;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import java.lang.ref.WeakReference;
import java.util.Map;

public class NativeToBanner extends CustomEventNative {
    /**
     * Keys of localExtras entries supplied by the caller: the RelativeLayout to fill and the
     * AdResult cache.
     */
    public static final String KEY_AD_LAYOUT = "mpbanner_layout";
    public static final String KEY_AD_ADCACHE = "mpbanner_adcache";
    //合作方提供的ID，放在这里。
    private static final String PLACEMENT_ID_KEY = "placement_id";
    public static String KEY_AD_WIDTH = "mpbanner_width";
    public static String KEY_AD_HEIGHT = "mpbanner_height";

    /**
     * Valid only when placement_id is present and non-empty.
     */
    private boolean extrasAreValid(final Map<String, String> serverExtras) {
        final String placementId = serverExtras.get(PLACEMENT_ID_KEY);

        return (placementId != null && placementId.length() > 0);
    }

    @Override
    protected void loadNativeAd(@NonNull final Context context,
                                @NonNull final CustomEventNativeListener customEventNativeListener,
                                @NonNull final Map<String, Object> localExtras,
                                @NonNull final Map<String, String> serverExtras) {

        if (extrasAreValid(serverExtras)) {
            String placementId = serverExtras.get(PLACEMENT_ID_KEY);
            Log.e("mopub111", placementId+"");
            RelativeLayout adLayout = (RelativeLayout) localExtras.get(KEY_AD_LAYOUT);
            AdResult adResult=(AdResult)localExtras.get(KEY_AD_ADCACHE);
            // The placement id becomes the MoPub ad unit id of the banner.
            new NativeToBannerAd(context,placementId,customEventNativeListener).loadAd(adLayout,adResult);
        } else {
            // placement_id无效时报告配置错误。
            customEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
        }
    }

    /**
     * 用MoPub横幅广告实现的原生广告。
     */
    static class NativeToBannerAd extends BaseNativeAd {
        private final CustomEventNativeListener mCustomEventNativeListener;
        /**
         * A weak reference, so this ad does not keep the banner alive; destroy reaches the banner
         * through get().
         */
        private WeakReference<MoPubView> mMediaView;
        /**
         * Kept as passed in, so the MoPubView is created with the caller's context.
         */
        private Context mContext;
        private final String unitId;


        /**
         * 广告加载成功或者失败时，通过customEventNativeListener进行回调。
         */
        NativeToBannerAd(Context context, String unitId, final CustomEventNativeListener customEventNativeListener) {
            mCustomEventNativeListener = customEventNativeListener;
            this.unitId = unitId;
            mContext = context;
        }

        void loadAd(final RelativeLayout adLayout, final AdResult adCache) {
            MoPubView mediaView = new MoPubView(mContext);
            mMediaView = new WeakReference<>(mediaView);
            mediaView.setAdUnitId(unitId);
            // With autorefresh off, the banner loads once per loadAd call and never swaps itself
            // for a new ad.
            mediaView.setAutorefreshEnabled(false);
            mediaView.setSoundEffectsEnabled(false);
            mediaView.setBannerAdListener(new MoPubView.BannerAdListener() {
                @Override
                public void onBannerLoaded(MoPubView banner) {
                    mCustomEventNativeListener.onNativeAdLoaded(NativeToBannerAd.this);
                    // MATCH_PARENT makes the banner fill adLayout, which is made visible and
                    // cleared before the banner is added.
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    Log.e("mopub","1111");
                    if(adLayout!=null){
                        Log.e("mopub","2222");
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.removeAllViews();
                        adLayout.addView(banner, lp);
                    }else {
                        adCache.fullSizeView=banner;
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                    // NO_FILL, NETWORK_NO_FILL and WARMUP all become NETWORK_NO_FILL,
                    // NO_CONNECTION becomes CONNECTION_ERROR, and any code not listed becomes
                    // UNSPECIFIED.
                    switch (errorCode) {
                        case ADAPTER_CONFIGURATION_ERROR:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
                            break;
                        case NO_FILL:
                        case NETWORK_NO_FILL:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case WARMUP:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_NO_FILL);
                            break;
                        case SERVER_ERROR:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.SERVER_ERROR_RESPONSE_CODE);
                            break;
                        case NETWORK_TIMEOUT:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_TIMEOUT);
                            break;
                        case NETWORK_INVALID_STATE:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.NETWORK_INVALID_STATE);
                            break;
                        case NO_CONNECTION:
                            // 因为网络不正确而失败.
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.CONNECTION_ERROR);
                            break;
                        default:
                            mCustomEventNativeListener.onNativeAdFailed(NativeErrorCode.UNSPECIFIED);
                            break;
                    }
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                    // Forwards banner clicks to MoPub's native click tracking.
                    notifyAdClicked();
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {

                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {

                }
            });
            Log.e("mopub111", "开始加载mopubmediation banner");
            mediaView.loadAd();
        }


        /**
         * Does nothing, because clicks are reported from onBannerClicked rather than from a
         * prepared view.
         */
        @Override
        public void prepare(final View view) {
        }

        @Override
        public void clear(final View view) {

        }

        /**
         * Destroys the banner created by loadAd, reached through the weak reference.
         */
        @Override
        public void destroy() {
            if (mMediaView != null) {
                mMediaView.get().destroy();
            }
        }

    }
}
