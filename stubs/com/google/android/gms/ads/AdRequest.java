// Stand-in for Google Mobile Ads (play-services-ads, not served): an ad request, its error codes,
// and how every stand-in load is answered.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final String requestAgent;

    private AdRequest(Builder builder) {
        requestAgent = builder.requestAgent;
    }

    public static class Builder {
        private String requestAgent;

        public Builder setRequestAgent(String requestAgent) {
            this.requestAgent = requestAgent;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }

    /**
     * Every load of this stand-in ends here, on the main thread: a load without an ad unit id
     * fails with ERROR_CODE_INVALID_REQUEST; any other fills at once (fill runs, then the listener
     * hears onAdLoaded).
     */
    static void answer(final String adUnitId, final AdListener listener, final Runnable fill) {
        new android.os.Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adUnitId == null || adUnitId.isEmpty()) {
                    if (listener != null) {
                        listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
                    }
                    return;
                }
                fill.run();
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }
}
