// Stand-in for Google Mobile Ads (play-services-ads, not served): a native-ad loader whose load
// fills at once with a plain placeholder content ad (or app-install ad when only that is asked
// for), handed to the builder's listener for it; see AdRequest.answer.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {
    private final Builder builder;

    private AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        AdRequest.answer(builder.adUnitId, builder.adListener, new Runnable() {
            @Override
            public void run() {
                if (builder.contentListener != null) {
                    builder.contentListener.onContentAdLoaded(new NativeContentAd() {
                        @Override
                        public CharSequence getHeadline() {
                            return "Ad";
                        }

                        @Override
                        public CharSequence getBody() {
                            return "";
                        }

                        @Override
                        public CharSequence getCallToAction() {
                            return "Open";
                        }
                    });
                } else if (builder.installListener != null) {
                    builder.installListener.onAppInstallAdLoaded(new NativeAppInstallAd() {
                        @Override
                        public CharSequence getHeadline() {
                            return "Ad";
                        }

                        @Override
                        public CharSequence getBody() {
                            return "";
                        }

                        @Override
                        public CharSequence getCallToAction() {
                            return "Install";
                        }
                    });
                }
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private AdListener adListener;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener installListener;
        private NativeContentAd.OnContentAdLoadedListener contentListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            installListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
