// Stand-in for Google Mobile Ads (play-services-ads, not served): a native express view whose load
// fills at once with a plain placeholder ("Ad" on grey) and tells the listener set at that time or
// later; see AdRequest.answer.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class NativeExpressAdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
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

    public NativeExpressAdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        removeAllViews();
        listener = null;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(adUnitId, relay, new Runnable() {
            @Override
            public void run() {
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        });
    }
}
