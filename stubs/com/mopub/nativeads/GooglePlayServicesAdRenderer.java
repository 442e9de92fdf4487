// Stand-in for MoPub's Google Play Services mediation adapter (not served): renders like the
// static renderer.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer extends MoPubStaticNativeAdRenderer {
    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
