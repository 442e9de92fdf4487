// Stand-in for Google Mobile Ads (play-services-ads, not served): an interstitial that never
// fills; loadAd reports NO_FILL and show() has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
    private String adUnitId;
    private final AdListener relay = new AdListener() {
        @Override
        public void onAdFailedToLoad(int errorCode) {
            if (listener != null) {
                listener.onAdFailedToLoad(errorCode);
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
        AdRequest.reportNoFill(relay);
    }

    public void show() {
        Log.w("Ads", "The interstitial " + adUnitId + " has not loaded; nothing to show.");
    }
}
