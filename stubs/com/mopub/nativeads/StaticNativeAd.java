// Stand-in for the MoPub SDK (not served): a native ad whose prepared view reports a click when
// tapped.
package com.mopub.nativeads;

import android.view.View;

public abstract class StaticNativeAd extends BaseNativeAd {

    @Override
    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyAdClicked();
            }
        });
    }

    @Override
    public void clear(View view) {
        view.setOnClickListener(null);
    }

    @Override
    public void destroy() {
        setNativeEventListener(null);
    }
}
