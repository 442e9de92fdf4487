package com.torrorex.ad;

/**
 * Ad events passed from the loaders and AdConfigManager to a screen. Override the ones needed;
 * overrides may call super.
 */
public class AdListener2 {
    public void onAdLoaded() {
    }

    public void onAdFailed() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked() {
    }

    public void onAdShown() {
    }
}
