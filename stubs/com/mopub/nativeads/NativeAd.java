// Stand-in for the MoPub SDK (not served): a loaded native ad drawn by the renderer that supports
// it.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class NativeAd {
    private final MoPubAdRenderer<BaseNativeAd> renderer;
    private final BaseNativeAd baseNativeAd;

    NativeAd(MoPubAdRenderer<BaseNativeAd> renderer, BaseNativeAd baseNativeAd) {
        this.renderer = renderer;
        this.baseNativeAd = baseNativeAd;
    }

    public View createAdView(Context context, ViewGroup parent) {
        return renderer.createAdView(context, parent);
    }

    public void renderAdView(View view) {
        renderer.renderAdView(view, baseNativeAd);
    }

    public void prepare(View view) {
        baseNativeAd.prepare(view);
    }
}
