// Stand-in for the MoPub SDK (not served): the base of a loaded native ad, which reports clicks
// to the NativeAd that wraps it.
package com.mopub.nativeads;

import android.view.View;

public abstract class BaseNativeAd {

    interface NativeEventListener {
        void onAdClicked();
    }

    private NativeEventListener eventListener;

    void setNativeEventListener(NativeEventListener listener) {
        eventListener = listener;
    }

    public abstract void prepare(View view);

    public abstract void clear(View view);

    public abstract void destroy();

    protected final void notifyAdClicked() {
        if (eventListener != null) {
            eventListener.onAdClicked();
        }
    }
}
