// Stand-in for the MoPub SDK (not served): a banner view whose load fills at once with a plain
// placeholder ("Ad" on grey) and reports it to the banner listener on the main thread; a load
// without an ad unit id reports ADAPTER_CONFIGURATION_ERROR.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }

    private String adUnitId;
    private boolean autorefresh = true;
    private boolean destroyed;
    private BannerAdListener listener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        autorefresh = enabled;
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (adUnitId == null || adUnitId.isEmpty()) {
                    listener.onBannerFailed(MoPubView.this, MoPubErrorCode.ADAPTER_CONFIGURATION_ERROR);
                    return;
                }
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                listener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        removeAllViews();
    }
}
