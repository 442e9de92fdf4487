/*
 * Derives device identifiers and caches them in the "ad_config" shared preferences, so each is
 * worked out once and then read back: the user id, the Android id, a value stored under the imei
 * key, and the advertising id. getUserId builds on getImei and isValidId. fetchGoogleAdId fills
 * the cache that getGoogleAdId reads, so the advertising id stays empty until that background
 * thread has finished. The class also reads the package version and install time, and answers
 * locale questions from Locale.getDefault().
 */
package com.torrorex.ad.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.torrorex.game.ad.data.HashUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DeviceInfo {

    /**
     * Values that isValidId rejects even when they are long enough.
     */
    private static List<String> invalidIds = new ArrayList<>();
    private static final String EMPTY_VALUE = "";

    static {
        invalidIds.add(EMPTY_VALUE);
        invalidIds.add(EMPTY_VALUE);
        invalidIds.add("00000000000000");
        invalidIds.add("000000000000000");
    }

    /**
     * The first call derives and stores the id. Later calls return the stored value, so the id
     * stays the same across restarts until the app's data is cleared, even if its inputs change.
     * The id is the imei value and the Android id joined with a suffix and hashed through
     * HashUtils.hashChars.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("config_user_id", EMPTY_VALUE);
        if (TextUtils.isEmpty(userId)) {
            String imei = DeviceInfo.getImei(context);
            // An imei value shorter than 10 characters, or one on the rejected list, is dropped.
            if (!DeviceInfo.isValidId(imei) || TextUtils.isEmpty(imei)) {
                imei = EMPTY_VALUE;
            }
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(androidId) || EMPTY_VALUE.equals(androidId.toLowerCase())) {
                androidId = EMPTY_VALUE;
            }
            String code = imei + androidId;
            // When both inputs are empty, adding the current time makes the id differ on each
            // derivation. Otherwise the same inputs always give the same id.
            if (imei.isEmpty() && androidId.isEmpty()) {
                code += System.currentTimeMillis() + "YOUR_ID_SALT";
            } else {
                code += "YOUR_ID_SALT";
            }
            userId = HashUtils.hashChars(code);
            sharedPreferences.edit().putString("config_user_id", userId).apply();
        }
        return userId;
    }

    public static String getAndroidId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        // The null default separates "never read" from a stored empty value. Once anything is
        // stored, even an empty value, Settings is not asked again.
        String androidId = sharedPreferences.getString("config_android_id", null);
        if (androidId == null) {
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception | Error e) {
            }
            if (androidId == null) {
                androidId = EMPTY_VALUE;
            }
            sharedPreferences.edit().putString("config_android_id", androidId).apply();
        }
        return androidId;
    }

    public static boolean isValidId(String id) {
        // For example, "abc" fails on length. A 15-character id passes unless it is on the
        // rejected list.
        boolean isValidApple = !TextUtils.isEmpty(id) && id.length() >= 10;
        return isValidApple && !invalidIds.contains(id);
    }

    /**
     * The value cached under config_imei comes from Settings.Secure.ANDROID_ID. If that lookup
     * throws, HashUtils.xorWithKey is applied to the current time and a random int, and that
     * result is kept instead.
     */
    public static String getImei(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String imei = sharedPreferences.getString("config_imei", EMPTY_VALUE);
        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception | Error e2) {
                imei = HashUtils.xorWithKey(System.currentTimeMillis() + "" + new Random().nextInt());
            }
            sharedPreferences.edit().putString("config_imei", imei).apply();
        }
        return imei;
    }

    /**
     * Reads the telephony device id on every call, with no caching, unlike the other getters.
     */
    public static String getDeviceId2(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getDeviceId();
    }

    /**
     * Returns 0 when the package's own info cannot be found.
     */
    public static int getVersionCode(Context context) {
        int vc = 0;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            vc = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return vc;
    }

    /**
     * Returns 0 when the package info cannot be found. The uploader sends this value as
     * installtime.
     */
    public static long getFirstInstallTime(Context context) {
        long time = 0l;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            time = packageInfo.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Locale.TRADITIONAL_CHINESE and Locale.SIMPLIFIED_CHINESE share the language code zh, so
     * these checks differ only in the country they compare.
     */
    public static boolean isTraditionalChineseNoCountry() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
                && (Locale.getDefault().getCountry().equalsIgnoreCase("")));
    }

    public static boolean isTaiwan() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
                && (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.TAIWAN.getCountry())));
    }

    /**
     * Either a Japan country code or the Japanese language is enough.
     */
    public static boolean isJapanese() {
        return Locale.getDefault().getCountry().equalsIgnoreCase(Locale.JAPAN.getCountry())
                || Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.JAPANESE.getLanguage());
    }

    public static boolean isUs() {
        return Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry());
    }

    public static boolean isNoCountry() {
        return Locale.getDefault().getCountry().equalsIgnoreCase("");
    }

    public static boolean isSimplifiedChinese() {
        return (Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && (Locale.getDefault().getCountry().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getCountry())));
    }

    /**
     * AdvertisingIdClient.getAdvertisingIdInfo blocks and may not run on the main thread, hence
     * the separate thread. Failures are dropped silently, and an empty id leaves any earlier
     * stored value in place.
     */
    public static void fetchGoogleAdId(final Context context) {
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!TextUtils.isEmpty(adInfo.getId())) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
                        sharedPreferences.edit().putString("config_google_ad_id", adInfo.getId()).apply();
                    }
                } catch (Exception e) {
                }
            }
        };
        thread.start();
    }

    /**
     * Returns the empty value until fetchGoogleAdId has stored an id.
     */
    public static String getGoogleAdId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        return sharedPreferences.getString("config_google_ad_id", EMPTY_VALUE);
    }
}
