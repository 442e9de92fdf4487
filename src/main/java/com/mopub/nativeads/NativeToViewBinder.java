package com.mopub.nativeads;

/**
 * Layout and image view id for NativeToBannerAdRenderer.
 */
public class NativeToViewBinder {
    final int layoutId;
    final int imageViewId;

    private NativeToViewBinder(Builder builder) {
        layoutId = builder.layoutId;
        imageViewId = builder.imageViewId;
    }

    public static class Builder {
        private final int layoutId;
        private int imageViewId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder imageViewId(int imageViewId) {
            this.imageViewId = imageViewId;
            return this;
        }

        public NativeToViewBinder build() {
            return new NativeToViewBinder(this);
        }
    }
}
