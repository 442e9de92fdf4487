/*
 * MoPubAdRenderer for NativeToBannerAd. createAdView inflates the binder's layout. renderAdView
 * finds or creates a BannerViewHolder, caches it per view in a WeakHashMap, and makes its image
 * view visible. supports accepts only NativeToBannerAd; the banner itself is placed into a layout
 * by NativeToBanner.
 */
package com.mopub.nativeads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mopub.common.logging.MoPubLog;

import java.util.WeakHashMap;

public class NativeToBannerAdRenderer implements MoPubAdRenderer<NativeToBanner.NativeToBannerAd> {
    private final NativeToViewBinder mViewBinder;
    /**
     * Keyed weakly by view, so a holder goes away with its view, and reused views skip the
     * findViewById lookup.
     */
    final WeakHashMap<View, BannerViewHolder> mViewHolderMap;

    public NativeToBannerAdRenderer(final NativeToViewBinder viewBinder) {
        mViewBinder = viewBinder;
        Log.e("mopub","NativeToBannerAdRenderer");
        mViewHolderMap = new WeakHashMap<>();
    }

    /**
     * 构造一个View from an对象{@link ViewGroup}
     * .
     */
    @NonNull
    @Override
    public View createAdView(@NonNull final Context context, @Nullable final ViewGroup parent) {
        // The parent only supplies layout params; the inflated root is returned unattached.
        final View adView = LayoutInflater.from(context).inflate(mViewBinder.layoutId, parent, false);
        Log.e("mopub111","createAdView");
        return adView;
    }

    /**
     * 从一个{@link NativeToBanner.NativeToBannerAd} 渲染一个广告实体的{@link View}
     * .
     */
    @Override
    public void renderAdView(@NonNull final View view, @NonNull final NativeToBanner.NativeToBannerAd mopubBannerAd) {
        Log.e("mopub111","renderAdView");
        // Only the first render of a view looks up ids; later renders reuse the cached holder.
        BannerViewHolder viewHolder = mViewHolderMap.get(view);
        if (viewHolder == null) {
            viewHolder = BannerViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, viewHolder);
        }

        setViewVisiblity(viewHolder, View.VISIBLE);
    }

    private void setViewVisiblity(final BannerViewHolder viewHolder, final int visibility) {
        // Holders whose imageView is null, including EMPTY_VIEW_HOLDER, are left unchanged.
        if (viewHolder.imageView != null)
            viewHolder.imageView.setVisibility(visibility);

    }

    @Override
    public boolean supports(@NonNull final BaseNativeAd nativeAd) {
        return nativeAd instanceof NativeToBanner.NativeToBannerAd;
    }

    public static class BannerViewHolder {
        View mainView;
        ImageView imageView;

        @NonNull
        static BannerViewHolder fromViewBinder(@NonNull final View view,
                                               @NonNull final NativeToViewBinder viewBinder) {
            final BannerViewHolder viewHolder = new BannerViewHolder();
            viewHolder.mainView = view;

            //在这里去寻找特定view的id，这些id来自于viewBinder。
            try {
                // An id that points to a view that is not an ImageView throws ClassCastException,
                // and the shared empty holder is returned with a null imageView.
                viewHolder.imageView = (ImageView) view.findViewById(viewBinder.imageViewId);
            } catch (ClassCastException exception) {
                MoPubLog.w("Could not cast from id in ViewBinder to expected View type", exception);
                return EMPTY_VIEW_HOLDER;
            }

            return viewHolder;
        }

        /**
         * 类型转换失败时返回的空ViewHolder。
         */
        static final BannerViewHolder EMPTY_VIEW_HOLDER = new BannerViewHolder();

        /**
         * Private, so instances come only from fromViewBinder or EMPTY_VIEW_HOLDER.
         */
        private BannerViewHolder() {

        }
    }
}
