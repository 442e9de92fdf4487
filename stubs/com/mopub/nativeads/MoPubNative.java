// Stand-in for the MoPub SDK (not served): a native-ad request that fills at once with a plain
// placeholder ad, drawn by the first registered renderer that supports a static native ad, and
// reports it on the main thread; a request without an ad unit id reports
// NATIVE_ADAPTER_CONFIGURATION_ERROR.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MoPubNative {

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final String adUnitId;
    private final MoPubNativeNetworkListener listener;
    private final List<MoPubAdRenderer> renderers = new ArrayList<>();
    private Map<String, Object> localExtras = new HashMap<>();

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
        renderers.add(renderer);
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = new HashMap<>(localExtras);
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                StaticNativeAd placeholder = new StaticNativeAd() {
                };
                for (MoPubAdRenderer renderer : renderers) {
                    if (adUnitId != null && adUnitId.length() > 0 && renderer.supports(placeholder)) {
                        listener.onNativeLoad(new NativeAd(renderer, placeholder));
                        return;
                    }
                }
                listener.onNativeFail(NativeErrorCode.NATIVE_ADAPTER_CONFIGURATION_ERROR);
            }
        });
    }
}
