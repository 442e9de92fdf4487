/*
 * Stores ad placement settings parsed from a JSON array and decides, per placement name, whether
 * an ad may appear and which ad network loads it. The settings come from SharedPreferences or,
 * failing that, a bundled asset, and fetchRemoteConfig can later merge a server copy into the same
 * map. Each placement lists up to five platform/key pairs (levels 0 to 4), and loaders walk them
 * in order, moving to the next level when one fails. The direct path (showAd) loads straight into
 * a container. The cached path (preloadAd, then showCachedAd) fills an AdResult kept in loadedAds
 * and renders it later. Placements with mopub_1st set to 1 use a separate path that only considers
 * platforms 8 and 9, and a name with "@" appended is a companion placement that the cached path
 * tries first.
 */
package com.torrorex.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.ad.core.AdContext;
import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.ad.util.FileUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.torrorex.game.ad.data.HashUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class AdConfigManager {

    /**
     * Content type of the POST body sent by fetchRemoteConfig; it is parsed once when the class
     * loads.
     */
    public final static MediaType jsonMediaType = MediaType.parse("text/x-markdown; charset=utf-8");

    /**
     * Endpoint that fetchRemoteConfig posts to; it is public and not final, so any caller can
     * replace it before a fetch.
     */
    public static String configUrl = "http://adconfig.example/api/ads_and_type_new.php";
    /**
     * 20 * 60 * 1000 = 1,200,000 milliseconds, that is 20 minutes.
     */
    public static long cacheIntervalMillis = 20 * 60 * 1000;

    protected HashMap<String, String> idMap;
    /**
     * Placement settings keyed by AdConfig.name. parseConfigJson and getConfig lock on this map
     * because fetchRemoteConfig parses on an OkHttp callback thread while show and preload calls
     * read it.
     */
    protected HashMap<String, AdConfig> configs;
    protected HashMap<String, String> typeMap;
    protected HashMap<String, String> labelMap;
    protected HashMap<String, String> sourceMap;
    protected HashMap<String, String> ctaMap;

    /**
     * Preloaded results keyed by placement name, and by name + "@" for the companion placement. A
     * null value is used to mark an entry as cleared. Access is not synchronized.
     */
    protected HashMap<String, AdResult> loadedAds;
    /**
     * MoPub banner views by placement name, filled by the platform 4 branches of showLevel and
     * preloadLevel and read by destroyMopubView. A new put for the same name replaces the earlier
     * entry.
     */
    protected HashMap<String, MoPubView> mopubViews;

    /**
     * All persisted state lives in the private "ad_config" preferences file. apply() writes
     * asynchronously, so a crash right after this call can lose the write.
     */
    public static void saveConfigJson(String json) {
        SharedPreferences sp = AdContext.application.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        sp.edit().putString("ad_config_json", json).apply();
    }

    /**
     * Returns the last JSON saved by saveConfigJson, or the empty default if nothing has been
     * saved yet.
     */
    public static String loadConfigJson() {
        SharedPreferences sp = AdContext.application.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        return sp.getString("ad_config_json", "");
    }

    /**
     * The show time is stored under the bare placement name, the same key isAdTimeValid reads.
     * Successful loads in showLevel and showMediationLevel, and every cached display that passes
     * its checks, call this, so each one restarts the placement's time window.
     */
    public static void recordShown(String adName) {
        SharedPreferences sp = AdContext.application.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        sp.edit().putLong(adName, System.currentTimeMillis()).apply();
    }

    /**
     * Uses the separate key name + "@#close", so close times never overwrite show times.
     */
    public static void recordClosed(String adName) {
        SharedPreferences sp = AdContext.application.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        sp.edit().putLong(adName + "@#close", System.currentTimeMillis()).apply();
    }

    /**
     * Returns false for a null config. Otherwise both gaps must exceed their limits. Example: with
     * time=3 and show_again=0, 180,000 ms must pass after the last show, and any positive gap
     * since the last close passes. With no stored timestamps both read 0, so the gaps equal the
     * current epoch time and the check passes.
     */
    public static boolean isAdTimeValid(AdConfig config) {
        boolean timeOk = false;
        if (config != null) {
            SharedPreferences sp = AdContext.application.getSharedPreferences("ad_config", 0);
            long shownAt = sp.getLong(config.name, 0);
            long closedAt = sp.getLong(config.name + "@#close", 0);
            // Both comparisons use strict greater-than, so a gap exactly equal to the limit still
            // blocks the ad.
            if ((System.currentTimeMillis() - shownAt) > config.timeMinutes * 60 * 1000
                    && (System.currentTimeMillis() - closedAt) > config.showAgainMinutes * 60 * 1000) {
                timeOk = true;
            }
        }
        return timeOk;
    }

    /**
     * Called from the constructor after initMaps and before any settings are parsed. Under Java
     * construction order, the subclass's own field initializers have not run yet when this
     * executes.
     */
    protected abstract void initAds();

    //----------- 必须重载的逻辑

    /**
     * 是否已经去广告
     */
    protected abstract boolean isAdFree2(Context context);

    /**
     * 获取ad_key
     * 如果远程配置中没有，则使用默认的ad_key
     *
     * @param platform 广告平台
     * @param name     调用地方
     */
    protected abstract String getDefaultAdKey(int platform, String name);

    /**
     * 获取配置文件的assets文件名
     */
    protected abstract String getConfigAssetName();

    /**
     * 获取原生小的广告安装版布局
     */
    protected abstract int getInstallLayoutId(String name);

    /**
     * 获取原生小的广告内容布局
     */
    protected abstract int getContentLayoutId(String name);

    /**
     * 获取原生大的广告布局
     */
    protected abstract int getNativeLayoutId(String name);
    //----------- over 必须重载的逻辑

    protected AdConfigManager() {
        // Order matters: the maps must exist before parsing, and cached JSON is tried before the
        // asset. Any Exception or Error is only printed, so construction always completes,
        // possibly with an empty configs map. In that case getConfig returns null for every name,
        // and every show or preload does nothing.
        try {
            initMaps();
            initAds();
            boolean success = false;
            String json = loadConfigJson();
            // parseConfigJson merges into configs rather than replacing it, so a failure part-way
            // through leaves the entries parsed before the bad element in place.
            success = parseConfigJson(json);

            if (!success) {//缓存中的json无效时读取assets中的默认配置
                // The asset is read only when the cached JSON did not parse. A missing asset
                // throws into the catch below.
                json = FileUtils.readStreamText(AdContext.application.getAssets().open(getConfigAssetName()));
                success = parseConfigJson(json);
                if (success) {
                    Log.e("ad_utils", "defaultJson:ok");
                    // Writing the asset JSON back to preferences means the next start parses it
                    // from the cache and skips the asset.
                    saveConfigJson(json);
                }
                Log.e("ad_utils", "defaultJson:" + json);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * Each map must be non-null before parsing, because parseConfigJson synchronizes on configs
     * and a null lock object would throw.
     */
    private void initMaps() {

        idMap = new HashMap<String, String>();
        configs = new HashMap<String, AdConfig>();
        typeMap = new HashMap<String, String>();
        labelMap = new HashMap<String, String>();
        sourceMap = new HashMap<String, String>();
        ctaMap = new HashMap<String, String>();
        loadedAds = new HashMap<String, AdResult>();
        mopubViews = new HashMap<>();
    }

    /**
     * Each array element becomes one AdConfig stored under its name. A missing name falls back to
     * "default", so unnamed entries overwrite one another. The primary platform defaults to 1, and
     * fallback platforms default to -1, which no loader branch handles. time, show_again, keep and
     * mopub_1st default to 0. The method returns false only when an exception occurs. The map is
     * never cleared, so a placement missing from newer JSON keeps its old settings.
     */
    protected boolean parseConfigJson(String json) {

        boolean success = true;
        try {
            JSONArray ads = new JSONArray(json);
            for (int i = 0; i < ads.length(); i++) {
                AdConfig config = new AdConfig();
                JSONObject jobj = ads.getJSONObject(i);

                config.name = jobj.optString("name", "default");
                config.platform = jobj.optInt("platform", 1);
                config.adKey = jobj.optString("ad_key", "");

                config.platform1 = jobj.optInt("platform1", -1);
                config.adKey1 = jobj.optString("ad_key1", "");

                config.platform2 = jobj.optInt("platform2", -1);
                config.adKey2 = jobj.optString("ad_key2", "");

                config.platform3 = jobj.optInt("platform3", -1);
                config.adKey3 = jobj.optString("ad_key3", "");
                config.platform4 = jobj.optInt("platform4", -1);
                config.adKey4 = jobj.optString("ad_key4", "");
                config.timeMinutes = jobj.optInt("time", 0);
                config.showAgainMinutes = jobj.optInt("show_again", 0);
                config.keepMinutes = jobj.optInt("keep", 0);
                config.mopub1st = jobj.optInt("mopub_1st", 0);

                // The lock covers only each single put, so a reader can see a partly merged set of
                // placements while parsing is still running.
                synchronized (configs) {
                    configs.put(config.name, config);
                }

            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

    /**
     * The null check guards against use before initMaps runs. A null result is stored as a value
     * rather than removed, which callers use to clear a slot.
     */
    public void putLoadedAd(String adName, AdResult result) {
        if (null != loadedAds) {
            loadedAds.put(adName, result);
        }
    }

    /**
     * Returns null both for a name that was never stored and for a slot cleared with a null value.
     */
    public AdResult getLoadedAd(String adName) {
        if (null != loadedAds) {
            return loadedAds.get(adName);
        }
        return null;
    }

    /**
     * Removes the entry entirely. Other methods in this class clear slots by storing null instead
     * of calling this.
     */
    public void removeLoadedAd(String adName) {
        if (null != loadedAds) {
            loadedAds.remove(adName);
        }
    }

    /**
     * Unknown names return null, and every caller treats null as "do not show or load".
     */
    public AdConfig getConfig(String adName) {
        synchronized (configs) {
            return configs.get(adName);
        }
    }

    /**
     * Only the exact value 1 selects the MoPub-first path. Any other number, including the parse
     * default 0, uses the normal waterfall.
     */
    public boolean isMopubFirst(String adName) {
        AdConfig adConfig = getConfig(adName);
        return adConfig != null && adConfig.mopub1st == 1;
    }

    /**
     * Applies the same four checks that gate showAdWithCallback. A primary platform of 0 disables
     * the placement. The ad-free check runs last, and only when the config checks pass.
     */
    public boolean canShowAd(Context context, String adName) {
        AdConfig config = getConfig(adName);
        return config != null && isAdTimeValid(config) && config.platform != 0
                && !isAdFree2(context);
    }

    /**
     * Same as showAdWithCallback with no caller listener.
     */
    public void showAd(Context context, String name, RelativeLayout container, int width, int height) {
        showAdWithCallback(context, name, container, width, height, null);
    }

    /**
     * When the gate fails the method returns silently, and the listener receives no callback at
     * all. When it passes, the walk starts at level 0 on either the MoPub-first path or the full
     * waterfall.
     */
    public void showAdWithCallback(final Context context, final String name, final RelativeLayout container, final int width, final int height, final AdListener2 listener2) {
        final AdConfig config = getConfig(name);
        if (!isAdFree2(context) && config != null && isAdTimeValid(config) && config.platform != 0) {
            if (config.mopub1st == 1) {
                Log.e("mopub", "mopub_1st==1");
                showMediationLevel(context, config, 0, name, container, width, height, listener2);
            } else {
                showLevel(context, config, 0, name, container, width, height, listener2);
            }
        }
    }


    /**
     * Level 0 uses platform/adKey, and levels 1 to 4 use platform1..4/adKey1..4. Levels whose
     * platform is not 8 or 9 are skipped by recursing to the next level, and level 5 ends the walk
     * without any callback. Example: platform=2, platform1=9 skips level 0 and loads a MoPub
     * interstitial at level 1.
     */
    private void showMediationLevel(final Context context, final AdConfig config, final int level, final String name, final RelativeLayout container,
                                    final int width, final int height, final AdListener2 listener2) {
        if (level < 0 || level > 4) {
            return;
        }
        int platform = 0;
        String adKey = "";
        if (level == 0) {
            platform = config.platform;
            adKey = config.adKey;
        } else if (level == 1) {
            platform = config.platform1;
            adKey = config.adKey1;
        } else if (level == 2) {
            platform = config.platform2;
            adKey = config.adKey2;
        } else if (level == 3) {
            platform = config.platform3;
            adKey = config.adKey3;
        } else if (level == 4) {
            platform = config.platform4;
            adKey = config.adKey4;
        }
        Log.e("mopub", "platform" + platform);

        Log.e("mopub", "doShowMopubMediationAd" + platform);
        // 只有MoPub原生(8)和MoPub插屏(9)走中介逻辑，其余平台跳到下一级
        if (platform != 8 && platform != 9) {
            showMediationLevel(context, config, level + 1, name, container, width, height, listener2);
            return;
        } else {
            Log.e("mopub", "doShowMopubMediationAd" + adKey);
            // Wraps the caller's listener. A failure first starts the next level and then forwards
            // onAdFailed, so the caller can get one failure per failed level rather than a single
            // final failure.
            AdListener2 adListener2 = new AdListener2() {
                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    showMediationLevel(context, config, level + 1, name, container, width, height, listener2);
                    if (null != listener2) {
                        listener2.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // Recording the show time here, on load, starts the placement's cooldown even
                    // before the user sees anything.
                    recordShown(name);

                    if (null != listener2) {
                        listener2.onAdLoaded();
                        Log.e("mopub", "showAdMopubMediation成功");
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != listener2) {
                        listener2.onAdClosed();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (null != listener2) {
                        listener2.onAdClicked();
                    }
                }
            };

            // Platform 8 on this path loads a native ad into the container at the requested size,
            // and the stats record uses code 11 rather than the platform number.
            if (platform == 8) {
                // An empty key in the settings falls back to the subclass's default key for this
                // platform and placement.
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                MoPubAdLoader.loadNativeAdIntoLayout(
                        context, finalAdKey, container, width, height, adListener2);
                Log.e("mopub", "showAdMopubMediation加载");
                AdStatsUploader.addRecord(context, adKey, 3, 11);
            } else if (platform == 9) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                // The platform 9 branch here loads an interstitial and, unlike platform 8, adds no
                // stats record.
                MoPubAdLoader.loadInterstitialWithListener(context, finalAdKey, adListener2);
            }
        }
    }

    /**
     * Same level-to-platform lookup as showMediationLevel, but it dispatches directly to every
     * platform this class handles: 1, 2, 3, 4, 6, 7, 8 and 9. A level whose platform matches no
     * branch, such as the parse default -1, loads nothing and raises no callback, so the waterfall
     * stops there. Exceptions are printed and also stop the walk.
     */
    private void showLevel(final Context context, final AdConfig config, final int level, final String name, final RelativeLayout container,
                           final int width, final int height, final AdListener2 listener2) {
        if (level < 0 || level > 4) {
            return;
        }
        try {
            int platform = 0;
            String adKey = "";
            if (level == 0) {
                platform = config.platform;
                adKey = config.adKey;
            } else if (level == 1) {
                platform = config.platform1;
                adKey = config.adKey1;
            } else if (level == 2) {
                platform = config.platform2;
                adKey = config.adKey2;
            } else if (level == 3) {
                platform = config.platform3;
                adKey = config.adKey3;
            } else if (level == 4) {
                platform = config.platform4;
                adKey = config.adKey4;
            }

            Log.d("ads_config", "level:" + level + "platform:" + platform);

            // On failure the next level starts before the caller hears about it, so the caller's
            // onAdFailed can fire several times for one showAd call.
            AdListener2 adListener2 = new AdListener2() {
                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    showLevel(context, config, level + 1, name, container, width, height, listener2);
                    if (null != listener2) {
                        listener2.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    recordShown(name);


                    if (null != listener2) {
                        listener2.onAdLoaded();
                    }
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != listener2) {
                        listener2.onAdClosed();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (null != listener2) {
                        listener2.onAdClicked();
                    }
                }
            };

            // Each branch follows the same pattern: fill in an empty key, call the loader with the
            // wrapping listener, then add a stats record using code 3 and the platform number.
            if (platform == 1) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                // The Facebook banner is rendered with the subclass's large native layout for this
                // placement.
                FacebookAdLoader.loadBanner(context, finalAdKey, container, getNativeLayoutId(name), adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 1);
            } else if (platform == 2) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                // Both AdMob layouts are passed because the loaded native ad can arrive in either
                // install or content form.
                AdMobAdLoader.loadNativeAd(context, finalAdKey, container, getContentLayoutId(name), getInstallLayoutId(name), adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 2);
            } else if (platform == 3) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                AdMobAdLoader.loadBannerAd(context, container, finalAdKey, width, height, adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 3);
            } else if (platform == 6) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                AdMobAdLoader.loadInterstitialAd(context, finalAdKey, adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 6);
            } else if (platform == 7) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                FacebookAdLoader.loadInterstitial(context, finalAdKey, adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 7);
            } else if (platform == 8) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                MoPubAdLoader.loadNativeAdIntoView(context, finalAdKey, container, adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 8);
            } else if (platform == 9) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                MoPubAdLoader.loadInterstitialWithListener(context, finalAdKey, adListener2);
                AdStatsUploader.addRecord(context, adKey, 3, 9);
            } else if (platform == 4) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(platform, name);
                }
                final String finalAdKey = adKey;
                // The banner view is kept by placement name so destroyMopubView can release it
                // later. A second show for the same name replaces the stored view.
                MoPubView mPubBanner = MoPubAdLoader.loadBanner(context, container, finalAdKey, width, height, adListener2);
                mopubViews.put(name, mPubBanner);
                AdStatsUploader.addRecord(context, adKey, 3, 4);
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * The log line reports whether the placement is MoPub-first, and the work is done by
     * preloadAdWithCallback with no listener.
     */
    public void preloadAd(Context context, String adName, int width, int height) {
        Log.e("mopub", "getISMopubMediation" + isMopubFirst(adName));
        preloadAdWithCallback(context, adName, width, height, null);
    }


    /**
     * Preload path for MoPub-first placements. It applies the same gate as the direct show path.
     * The AdResult is stored under the name before loading starts, and its loadedAt is the request
     * time, so isKeepCacheValid measures from the request rather than from the load. Exceptions
     * are swallowed silently.
     */
    private void preloadCachedAd(final Context context, String name, int width, int height, final AdListener2 listener2) {
        try {
            final AdConfig config = getConfig(name);
            if (isAdFree2(context) || null == config || !isAdTimeValid(config) || config.platform == 0) {
                return;
            }
            final String n = name;
            // Forwards events to the caller's listener. On failure it only forwards, with no level
            // advance here.
            AdListener2 ll2 = new AdListener2() {
                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    if (null != listener2) {
                        listener2.onAdFailed();
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (null != listener2) {
                        listener2.onAdLoaded();
                    }
                    Log.e("mopub666", "缓存成功");
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (null != listener2) {
                        listener2.onAdClicked();
                    }
                    // After a click, both the placement slot and its "@" companion slot are
                    // cleared, and a fresh preload starts, so a clicked ad is not shown again.
                    putLoadedAd(n, null);
                    putLoadedAd(n + "@", null);
                    preloadCachedAd(context, n, width, height, listener2);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != listener2) {
                        listener2.onAdClosed();
                    }
                }
            };

            // A new AdResult replaces any earlier one for this name, including one that already
            // holds a loaded ad.
            AdResult result = new AdResult(config);
            result.loadedAt = System.currentTimeMillis();
            putLoadedAd(n, result);

            // The walk always starts at level 0, and only MoPub levels are considered.
            preloadMediationLevel(context, config, 0, n, result, width, height, ll2);

        } catch (Exception | Error e) {

        }
    }

    /**
     * Uses the same level lookup as the other walks and skips levels whose platform is not 8 or 9.
     * For platform 8 it fills the given AdResult through loadNativeAdToCache, and the stats record
     * uses code 4 with code 11.
     */
    private void preloadMediationLevel(final Context context, final AdConfig config, final int level, final String name,
                                       final AdResult result,
                                       final int width, final int height, final AdListener2 listener2) {
        if (level < 0 || level > 4) {
            return;
        }
        int platform = 0;
        String adKey = "";
        if (level == 0) {
            platform = config.platform;
            adKey = config.adKey;
        } else if (level == 1) {
            platform = config.platform1;
            adKey = config.adKey1;
        } else if (level == 2) {
            platform = config.platform2;
            adKey = config.adKey2;
        } else if (level == 3) {
            platform = config.platform3;
            adKey = config.adKey3;
        } else if (level == 4) {
            platform = config.platform4;
            adKey = config.adKey4;
        }
        Log.e("mopub", "doPreMopubMediationAd" + platform);
        if (platform != 8 && platform != 9) {
            preloadMediationLevel(context, config, level + 1, name, result, width, height, listener2);
            return;
        }
        if (platform == 8) {
            Log.e("mopub", "preAdMopubMediation开始缓存" + platform + adKey);
            if (TextUtils.isEmpty(adKey)) {
                adKey = getDefaultAdKey(platform, name);
            }

            final String finalAdKey = adKey;
            AdStatsUploader.addRecord(context, finalAdKey, 4, 11);
            MoPubAdLoader.loadNativeAdToCache(context, finalAdKey, width, height, result, listener2);

        }
    }

    /**
     * Normal preload path. After the gate, MoPub-first placements go to preloadCachedAd. Otherwise
     * the primary placement is preloaded under its name and then the companion placement under
     * name + "@". Both use the same wrapping listener, so the caller may see onAdLoaded twice.
     * Exceptions, including a null config reaching the log lines below, end in the silent catch.
     */
    public void preloadAdWithCallback(final Context context, String name, final int width, final int height, final AdListener2 listener2) {

        try {
            final AdConfig config = getConfig(name);
            Log.e("mopub888", "config" + config);
            if (isAdFree2(context) || null == config || !isAdTimeValid(config) || config.platform == 0) {
                Log.e("mopub888", "无网络配置");
                Log.e("mopub888", "isAdFree(mContext) " + isAdFree2(context));
                Log.e("mopub888", "!checkAdTime(config)" + !isAdTimeValid(config));
                Log.e("mopub888", "config.platform == 0" + config.platform);
                return;
            }
            // MoPub-first placements return here, so their "@" companion is not preloaded by this
            // call.
            if (isMopubFirst(name)) {//处理有mopub中介的情况
                preloadCachedAd(context, name, width, height, listener2);
                return;
            }
            final String n = name;
            // Failures are only forwarded. Moving to the next level is handled inside
            // preloadLevel's own network listeners.
            AdListener2 ll2 = new AdListener2() {
                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    if (null != listener2) {
                        listener2.onAdFailed();
                    }
                    Log.e("mopub888", "缓存失败");
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (null != listener2) {
                        listener2.onAdLoaded();
                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    if (null != listener2) {
                        listener2.onAdClicked();
                    }
                    // A click clears both slots and restarts this same preload, so the next
                    // showCachedAd needs a new load.
                    putLoadedAd(n, null);
                    putLoadedAd(n + "@", null);
                    preloadAdWithCallback(context, n, width, height, listener2);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    if (null != listener2) {
                        listener2.onAdClosed();
                    }
                }
            };

            // The empty AdResult is registered before any network call, so a slot exists while
            // every ad field is still null. One of preloadLevel's load callbacks later fills one
            // field.
            final AdResult result = new AdResult(config);
            result.loadedAt = System.currentTimeMillis();
            putLoadedAd(n, result);

            preloadLevel(context, config, 0, n, result, width, height, ll2);


            // The companion config is checked on its own, including its own time window and
            // platform, so it can preload even when the primary placement's JSON has no fallbacks.
            AdConfig config_plus = getConfig(n + "@");
            Log.e("mopub888", "config_plus" + config_plus);
            if (isAdFree2(context) || null == config_plus || !isAdTimeValid(config_plus) || config_plus.platform == 0) {
                Log.e("mopub888", "无网络配置@");
            } else {
                final AdResult result_plus = new AdResult(config_plus);
                result_plus.loadedAt = System.currentTimeMillis();
                putLoadedAd(n + "@", result_plus);
                preloadLevel(context, config_plus, 0, n + "@", result_plus, width, height, ll2);
            }
        } catch (Exception | Error e) {

        }
    }

    /**
     * Walks levels 0 to 4 like showLevel, but creates each ad object and attaches a
     * network-specific listener. An error callback retries the next level with the same AdResult,
     * and a load callback stores the ad in one AdResult field plus its key in the matching source
     * field. Stats use code 4 when loading starts and code 1 on a click. An Exception advances to
     * the next level, while an Error stops the walk.
     */
    private void preloadLevel(final Context context, final AdConfig config, final int level, final String name,
                              final AdResult result,
                              final int width, final int height, final AdListener2 listener2) {
        Log.e("mopub888", "进入缓存逻辑" + name);
        if (level < 0 || level > 4) {
            return;
        }
        try {
            int platform = 0;
            String adKey = "";
            if (level == 0) {
                platform = config.platform;
                adKey = config.adKey;
            } else if (level == 1) {
                platform = config.platform1;
                adKey = config.adKey1;
            } else if (level == 2) {
                platform = config.platform2;
                adKey = config.adKey2;
            } else if (level == 3) {
                platform = config.platform3;
                adKey = config.adKey3;
            } else if (level == 4) {
                platform = config.platform4;
                adKey = config.adKey4;
            }
            Log.e("ads_config", "pre:" + name + "|level:" + level + "|platform:" + platform);

            if (platform == 1) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(1, name);
                }
                // The Facebook native ad is created first, and the listener is attached to that
                // object afterwards.
                final NativeAd nativeAd = FacebookAdLoader.createNativeAd(context, adKey);
                AdStatsUploader.addRecord(context, adKey, 4, 1);
                final String source = adKey;
                nativeAd.setAdListener(new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The key is stored with the ad so tryShowCachedAd can attribute the
                        // display record to the same key.
                        result.fbNativeSource = source;
                        result.fbNativeAd = nativeAd;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AdStatsUploader.addRecord(context, source, 1, 1);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else if (platform == 2) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(2, name);
                }
                AdStatsUploader.addRecord(context, adKey, 4, 2);
                final String source = adKey;
                // AdMob native loads report through one of two callbacks depending on the format
                // returned, plus an AdListener2 used for failure and clicks.
                AdMobAdLoader.loadNativeAdWithListeners(context, adKey, new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {
                        result.appInstallAd = nativeAppInstallAd;
                        result.appInstallSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }
                }, new NativeContentAd.OnContentAdLoadedListener() {
                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                        result.contentAd = nativeContentAd;
                        // The content form also stores its key in appInstallSource, the field
                        // tryShowCachedAd reads for both native forms.
                        result.appInstallSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }
                }, new AdListener2() {
                    // This override does not call super, and it only advances the waterfall.
                    @Override
                    public void onAdFailed() {
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdStatsUploader.addRecord(context, source, 1, 2);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }
                });

            } else if (platform == 3) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(3, name);
                }
                // The express view is kept only after onAdLoaded, so a failed view is never placed
                // in the result.
                final NativeExpressAdView adView = AdMobAdLoader.createBannerView(context, adKey, width, height);
                AdStatsUploader.addRecord(context, adKey, 4, 3);
                final String source = adKey;
                adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        result.expressAdView = adView;
                        result.expressSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    // For this banner and the AdMob interstitial below, onAdOpened is the event
                    // counted as a click in the stats and reported to the caller as onAdClicked.
                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdStatsUploader.addRecord(context, source, 1, 3);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }
                });
            } else if (platform == 6) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(6, name);
                }
                // On load, the AdMob interstitial is stored unshown. tryShowCachedAd later calls
                // show() on it.
                final InterstitialAd interstitialAd = AdMobAdLoader.createInterstitial(context, adKey);
                AdStatsUploader.addRecord(context, adKey, 4, 6);
                final String source = adKey;
                interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int i) {
                        super.onAdFailedToLoad(i);
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        result.adMobInterstitial = interstitialAd;
                        result.adMobInterstitialSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        super.onAdOpened();
                        AdStatsUploader.addRecord(context, source, 1, 6);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }
                });
            } else if (platform == 7) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(7, name);
                }
                // Fully qualified to avoid a clash with the imported AdMob InterstitialAd class.
                final com.facebook.ads.InterstitialAd interstitialAd = FacebookAdLoader.createInterstitial(context, adKey);
                AdStatsUploader.addRecord(context, adKey, 4, 7);
                final String source = adKey;
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        result.fbInterstitial = interstitialAd;
                        result.fbInterstitialSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        AdStatsUploader.addRecord(context, source, 1, 7);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
            } else if (platform == 4) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(4, name);
                }
                // On load, the MoPub banner is stored both in the result, for display, and in
                // mopubViews, for destroyMopubView.
                final MoPubView moPubView = MoPubAdLoader.createBannerView(context, adKey);
                AdStatsUploader.addRecord(context, adKey, 4, 4);
                final String source = adKey;
                moPubView.setBannerAdListener(new MoPubAdLoader.LoggingBannerListener() {

                    @Override
                    public void onBannerLoaded(MoPubView moPubView) {
                        super.onBannerLoaded(moPubView);
                        result.moPubBanner = moPubView;
                        mopubViews.put(name, moPubView);
                        result.moPubBannerSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onBannerFailed(MoPubView moPubView, MoPubErrorCode moPubErrorCode) {
                        super.onBannerFailed(moPubView, moPubErrorCode);
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onBannerClicked(MoPubView moPubView) {
                        super.onBannerClicked(moPubView);
                        AdStatsUploader.addRecord(context, source, 1, 4);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }
                });
            } else if (platform == 8) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(8, name);
                }
                final String finalAdKey = adKey;
                AdStatsUploader.addRecord(context, finalAdKey, 4, 8);
                final String source = adKey;
                // Here the AdResult is passed to the loader itself. This listener only forwards
                // loads, advances on failure and records clicks.
                MoPubAdLoader.loadNativeAdWithCache(context, adKey, new AdListener2() {
                    @Override
                    public void onAdFailed() {
                        super.onAdFailed();
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdStatsUploader.addRecord(context, source, 1, 8);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }
                }, result);
            } else if (platform == 9) {
                if (TextUtils.isEmpty(adKey)) {
                    adKey = getDefaultAdKey(9, name);
                }
                final String finalAdKey = adKey;
                // The interstitial object comes back first, and its listener is attached
                // afterwards. Loaded interstitials are kept in the result and shown only if ready.
                MoPubInterstitial moPubInterstitial = MoPubAdLoader.loadInterstitial(context, finalAdKey);
                AdStatsUploader.addRecord(context, adKey, 4, 9);
                final String source = finalAdKey;
                moPubInterstitial.setInterstitialAdListener(new MoPubInterstitial.InterstitialAdListener() {
                    @Override
                    public void onInterstitialLoaded(MoPubInterstitial moPubInterstitial) {
                        result.moPubInterstitial = moPubInterstitial;
                        result.moPubInterstitialSource = source;
                        if (null != listener2) {
                            listener2.onAdLoaded();
                        }
                    }

                    @Override
                    public void onInterstitialFailed(MoPubInterstitial moPubInterstitial, MoPubErrorCode moPubErrorCode) {
                        preloadLevel(context, config, level + 1, name, result, width, height, listener2);
                    }

                    @Override
                    public void onInterstitialShown(MoPubInterstitial moPubInterstitial) {

                    }

                    @Override
                    public void onInterstitialClicked(MoPubInterstitial moPubInterstitial) {
                        AdStatsUploader.addRecord(context, source, 1, 9);
                        if (null != listener2) {
                            listener2.onAdClicked();
                        }
                    }

                    @Override
                    public void onInterstitialDismissed(MoPubInterstitial moPubInterstitial) {

                    }
                });
            }
        } catch (Exception e) {
            // An exception thrown while creating or configuring this level's ad moves on to the
            // next level instead of ending the preload.
            preloadLevel(context, config, level + 1, name, result, width, height, listener2);
        } catch (Error e) {
        }
    }

    /**
     * Same as showCachedAdWithCallback with no listener.
     */
    public boolean showCachedAd(Context context, String adName, RelativeLayout container) {
        return showCachedAdWithCallback(context, adName, container, null);
    }

    /**
     * The companion "@" slot wins when it holds something showable. Otherwise the primary slot is
     * tried. Example: if both slots hold ads, only the "@" ad is shown.
     */
    public boolean showCachedAdWithCallback(Context context, String adName, RelativeLayout container, AdListener2 listener2) {
        boolean showed = tryShowCachedAd(context, adName + "@", container, listener2);
        if (showed) {
            return showed;
        }
        return tryShowCachedAd(context, adName, container, listener2);
    }

    /**
     * Calls destroy() on the stored view but leaves the map entry in place, so the same view would
     * be destroyed again on a repeat call.
     */
    public void destroyMopubView(String name) {
        MoPubView moPubView = mopubViews.get(name);
        if (null != moPubView) {
            moPubView.destroy();
        }
    }

    /**
     * Cached display for MoPub-first placements. Unlike the preload gate, there is no time-window
     * check here. An invalid or missing result clears the slot, and recordShown runs before any
     * view is chosen. The order is: the cached native ad only when neither prepared view exists,
     * then fullSizeView at full size, then wrapSizeView centered.
     */
    public boolean showNativeCachedAd(Context context, String adName, RelativeLayout container, AdListener2 listener2) {
        AdConfig config = getConfig(adName);
        if (isAdFree2(context) || null == config || config.platform == 0) {
            return false;
        }
        AdResult result = getLoadedAd(adName);
        if (null == result || !result.isValid()) {
            putLoadedAd(adName, null);
            return false;
        }
        recordShown(adName);

        // Example: if both moPubNativeCached and fullSizeView are set, this condition fails and
        // the full-size view is used instead.
        if (null != result.moPubNativeCached && null == result.fullSizeView && null == result.wrapSizeView) {
            Log.e("mopub555", "MoPubmediationnative有缓存");
            com.mopub.nativeads.NativeAd nativeAd = result.moPubNativeCached;
            // The native ad builds its own view, then renders and prepares it before the container
            // is replaced.
            View adView = nativeAd.createAdView(context, null);
            nativeAd.renderAdView(adView);
            nativeAd.prepare(adView);
            if (listener2 != null) {
                listener2.onAdLoaded();
            }
            container.removeAllViews();
            container.addView(adView);
            container.setVisibility(View.VISIBLE);
            AdStatsUploader.addRecord(context, result.moPubNativeSource, 2, 11);
            return true;
        } else if (result.fullSizeView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            container.setVisibility(View.VISIBLE);
            container.removeAllViews();
            container.addView(result.fullSizeView, layoutParams);
            AdStatsUploader.addRecord(context, result.moPubNativeSource, 2, 11);
            if (listener2 != null) {
                listener2.onAdLoaded();
            }

            return true;
        } else if (result.wrapSizeView != null) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // FILL_PARENT is -1, the same value as RelativeLayout.TRUE, so this enables centering
            // like the -1 used in tryShowCachedAd.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            container.removeAllViews();
            container.addView(result.wrapSizeView, layoutParams);
            AdStatsUploader.addRecord(context, result.moPubNativeSource, 2, 11);
            if (listener2 != null) {
                listener2.onAdLoaded();
            }

            return true;
        }
        return false;
    }

    /**
     * Renders whatever the preload stored, in a fixed priority: AdMob install, AdMob content,
     * express banner, MoPub banner, Facebook native, AdMob interstitial, Facebook interstitial,
     * MoPub interstitial, then MoPub native. The first non-null field wins, and the result stays
     * in loadedAds after display. Stats use code 2 with the platform number. Any exception returns
     * false.
     */
    public boolean tryShowCachedAd(Context context, String adName, RelativeLayout container, AdListener2 listener2) {
        try {
            AdConfig config = getConfig(adName);
            if (isAdFree2(context) || null == config || config.platform == 0) {
                return false;
            }

            // MoPub-first placements read different AdResult fields, so they go through
            // showNativeCachedAd.
            if (config.mopub1st == 1) {
                return showNativeCachedAd(context, adName, container, listener2);
            }
            AdResult result = getLoadedAd(adName);
            if (null == result || !result.isValid()) {
                putLoadedAd(adName, null);
                return false;
            }
            // The show time is written before the branch is picked, so a later false return, for
            // example from a MoPub interstitial that is not ready, still starts the cooldown.
            recordShown(adName);

            if (null != result.appInstallAd) {
                AdMobAdLoader.renderNativeAppInstall(context, container, result.appInstallAd, getInstallLayoutId(adName));
                AdStatsUploader.addRecord(context, result.appInstallSource, 2, 2);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.contentAd) {
                AdMobAdLoader.renderNativeContent(context, container, result.contentAd, getContentLayoutId(adName));
                AdStatsUploader.addRecord(context, result.appInstallSource, 2, 2);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.expressAdView) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // -1 is RelativeLayout.TRUE, which turns the centering rule on.
                adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                container.addView(result.expressAdView, adParams);
                AdStatsUploader.addRecord(context, result.expressSource, 2, 3);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.moPubBanner) {
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                //居中展示
                adParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                container.addView(result.moPubBanner, adParams);
                AdStatsUploader.addRecord(context, result.moPubBannerSource, 2, 4);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.fbNativeAd) {
                // The Facebook native view is inflated from the subclass's large native layout on
                // each display.
                View view = FacebookAdLoader.createAdView(context, result.fbNativeAd, getNativeLayoutId(adName));
                container.setVisibility(View.VISIBLE);
                container.removeAllViews();
                container.addView(view, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                AdStatsUploader.addRecord(context, result.fbNativeSource, 2, 1);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.adMobInterstitial) {
                // Interstitials show full screen, so the container is left untouched.
                result.adMobInterstitial.show();
                AdStatsUploader.addRecord(context, result.adMobInterstitialSource, 2, 6);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.fbInterstitial) {
                result.fbInterstitial.show();
                AdStatsUploader.addRecord(context, result.fbInterstitialSource, 2, 7);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                return true;
            } else if (null != result.moPubInterstitial) {
                MoPubInterstitial moPubInterstitial = result.moPubInterstitial;
                // Only a ready interstitial is shown. Otherwise the method returns false without
                // notifying the listener.
                if (moPubInterstitial.isReady()) {
                    moPubInterstitial.show();
                    AdStatsUploader.addRecord(context, result.moPubInterstitialSource, 2, 9);
                    if (null != listener2) {
                        listener2.onAdLoaded();
                    }
                    return true;
                } else {
                    return false;
                }
            } else if (null != result.moPubNative) {
                // Same render sequence as the cached MoPub native in showNativeCachedAd, recorded
                // with code 8.
                com.mopub.nativeads.NativeAd nativeAd = result.moPubNative;
                View adView = nativeAd.createAdView(context, null);
                nativeAd.renderAdView(adView);
                nativeAd.prepare(adView);
                if (null != listener2) {
                    listener2.onAdLoaded();
                }
                container.removeAllViews();
                container.addView(adView);
                container.setVisibility(View.VISIBLE);
                AdStatsUploader.addRecord(context, result.moPubNativeSource, 2, 8);
                return true;
            } else {
                return false;
            }
        } catch (Exception | Error e) {
        }
        // Reached only after a caught exception.
        return false;
    }

    /**
     * 检查是否有可用的缓存
     */
    public boolean hasCachedAd(String adName) {
        // Uses the same "@"-first order as showCachedAdWithCallback, so true here means that
        // method has a slot worth trying.
        if (hasCachedAdFor(adName + "@")) {
            return true;
        }
        return hasCachedAdFor(adName);
    }

    /**
     * Unlike tryShowCachedAd, this skips the ad-free check. It clears an invalid slot as a side
     * effect, and it returns true when any ad field of the result is set, whichever path filled
     * it.
     */
    private boolean hasCachedAdFor(String adName) {
        boolean has = false;
        AdConfig config = getConfig(adName);
        if (null == config || config.platform == 0) {
            return has;
        }
        AdResult result = getLoadedAd(adName);
        if (null == result || !result.isValid()) {
            putLoadedAd(adName, null);
            return has;
        }
        if (null != result.appInstallAd
                || null != result.contentAd
                || null != result.expressAdView
                || null != result.adMobInterstitial
                || null != result.fbNativeAd
                || null != result.fbInterstitial
                || null != result.moPubBanner
                || null != result.moPubInterstitial
                || null != result.moPubNative
                || null != result.moPubNativeCached
                || null != result.fullSizeView
                || null != result.wrapSizeView) {
            has = true;
        }
        return has;
    }

    /**
     * The window is keepMinutes * 60 * 1000L, computed in long arithmetic. Example: keep=30 gives
     * 1,800,000 ms after loadedAt. keep=0 always returns false. A missing config or result also
     * returns false.
     */
    public boolean isKeepCacheValid(String name) {
        AdConfig config = getConfig(name);
        Log.e("mopub888", "checkKeepCache" + System.currentTimeMillis() + config);
        AdResult loadedAd = getLoadedAd(name);
        if (null != config && null != loadedAd) {
            long now = System.currentTimeMillis();
            long loadedAt = loadedAd.loadedAt;
            return now - loadedAt < config.keepMinutes * 60 * 1000L;
        }
        return false;
    }

    /**
     * 获取远程配置
     * 获取到配置后写入缓存和内存中
     */
    public void fetchRemoteConfig(Context context) {
        // Builds a JSON body of device and install details, posts it asynchronously to configUrl,
        // and merges a successful response into configs. Failures are only logged. If building the
        // JSON throws, the body sent is the empty string.
        Log.e("mopub888000", "读取网络配置" + System.currentTimeMillis());
        // A new client is created on every call.
        OkHttpClient client = new OkHttpClient();

        String json = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("uid", DeviceInfo.getUserId(context));
            obj.put("android", DeviceInfo.getUserId(context));
            obj.put("sysver", Build.VERSION.RELEASE);
            obj.put("ver", "" + DeviceInfo.getVersionCode(context));

            obj.put("mobilemodel", Build.DEVICE);
            obj.put("installtime", "" + DeviceInfo.getFirstInstallTime(context));
            obj.put("date", "" + System.currentTimeMillis());
            obj.put("channel", "1");
            obj.put("country", Locale.getDefault().getCountry());
            // The key is HashUtils.hashString applied twice to the user id joined with a fixed
            // string.
            obj.put("key", HashUtils.hashString(HashUtils.hashString(DeviceInfo.getUserId(context) + "YOUR_KEY_SALT")));
            obj.put("source", "1");
            obj.put("utm_source", ChannelInfo.getUtmSource(context));
            obj.put("utm_medium", ChannelInfo.getUtmMedium(context));
            json = obj.toString();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        // The body is posted as a string with the content type declared at the top of the class.
        RequestBody body = RequestBody.create(jsonMediaType, json);
        Request request = new Request.Builder()
                .url(configUrl)
                .post(body)
                .build();
        Log.d("ad_utils", "@@:" + request.toString());
        // enqueue returns immediately, and both callbacks run on an OkHttp worker thread, which is
        // why configs is locked in parseConfigJson and getConfig.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                Log.d("ad_utils", "result:" + request.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                Log.d("ad_utils", "response 0:" + response.toString());
                if (response != null && response.body() != null) {
                    Log.e("mopub888000", "网络配置返回数据" + System.currentTimeMillis());
                    // string() reads and closes the body, so it can be read only once. The result
                    // is kept in configJson for both parsing and saving.
                    String configJson = response.body().string();
                    Log.d("ad_utils", "response:" + configJson);
                    // The response is parsed into memory first and saved only if the whole array
                    // parses. A failed parse may still have merged its earlier entries into
                    // configs.
                    boolean success = parseConfigJson(configJson);

                    if (success) {
                        Log.d("ad_utils", "parseJson:ok");
                        saveConfigJson(configJson);
                        Log.e("mopub888000", "网络配置返回数据解析成功" + System.currentTimeMillis());

                    }
                }
            }
        });
    }

}
