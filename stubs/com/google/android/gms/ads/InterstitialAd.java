// Stand-in for Google Mobile Ads (play-services-ads, not served): an interstitial whose load fills
// at once (see AdRequest.answer); show() shows the loaded ad, which closes at once, so the flow
// behind it goes on.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private boolean loaded;
    private final AdListener relay = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
            }
        }

        @Override
        public void onAdLoaded() {
            if (listener != null) {
                listener.onAdLoaded();
            }
        }
    };
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, relay, new Runnable() {
            @Override
            public void run() {
                loaded = true;
            }
        });
    }

    public void show() {
        if (!loaded) {
            Log.w("Ads", "The interstitial " + adUnitId + " has not loaded; nothing to show.");
            return;
        }
        loaded = false;
        if (listener != null) {
            listener.onAdClosed();
        }
    }
}
