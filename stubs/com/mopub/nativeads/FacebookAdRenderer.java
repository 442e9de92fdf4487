// Stand-in for MoPub's Facebook mediation adapter (not served): renders like the static renderer.
package com.mopub.nativeads;

public class FacebookAdRenderer extends MoPubStaticNativeAdRenderer {
    public FacebookAdRenderer(ViewBinder viewBinder) {
        super(viewBinder);
    }
}
