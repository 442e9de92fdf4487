/*
 * Derives and caches device identifiers and reads package and locale facts. Each identifier getter
 * keeps its result in the private "ad_config" preferences. Once a usable value is stored, later
 * calls return it without reading Settings again. getUserId builds on getImei and isValidId, adds
 * ANDROID_ID and a fixed app name, and stores the MD5 hex string produced by HashUtils.hashChars.
 * The locale checks read Locale.getDefault() on every call, so they follow any change of the
 * default locale.
 */
package com.torrorex.game.ad.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class DeviceUtils {


    private static final String emptyString = "";


    /**
     * Exact values that isValidId rejects on top of its length rule; duplicate entries make no
     * difference to contains().
     */
    private static List<String> invalidIds = new ArrayList<>();


    static {
        invalidIds.add(emptyString);

        invalidIds.add(emptyString);

        invalidIds.add("00000000000000");
        invalidIds.add("000000000000000");
    }

    /**
     * Returns the cached id if one is stored; otherwise it builds, hashes and stores a new one. If
     * MD5 is unavailable, hashChars returns an empty string. That value is stored but still reads
     * as empty, so the next call builds the id again.
     */
    public static String getUserId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String userId = sharedPreferences.getString("config_user_id", emptyString);

        if (TextUtils.isEmpty(userId)) {
            String imei = getImei(context);

            // The value from getImei is kept only if isValidId accepts it; otherwise it
            // contributes nothing to the id.
            if (isValidId(imei) == false || TextUtils.isEmpty(imei)) {
                imei = emptyString;
            }


            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (TextUtils.isEmpty(androidId) || emptyString.equals(androidId.toLowerCase())) {
                androidId = emptyString;
            }


            String appName = "example_app";
            // Example: ids "abc1234567" and "d4" give "abc1234567d4example_app" before hashing.
            String fullUserId = imei + androidId;

            // With no usable device ids, the current time keeps the id unique
            if (imei.isEmpty() && androidId.isEmpty()) {
                fullUserId += (System.currentTimeMillis() + appName);
            } else {
                fullUserId += appName;
            }

            // The hash is always 32 lowercase hex characters, whatever the length of the input.
            userId = HashUtils.hashChars(fullUserId);

            sharedPreferences.edit().putString("config_user_id", userId).apply();
        }

        return userId;
    }

    /**
     * A null ANDROID_ID, or an exception or Error while reading it, is stored as an empty string.
     * Only a null cache entry triggers a lookup, so that empty value is returned from then on.
     */
    public static String getAndroidId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String aId = sharedPreferences.getString("config_android_id", null);

        if (aId == null) {

            try {
                aId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            } catch (Error e) {
            }


            if (aId == null) {
                aId = "";
            }

            sharedPreferences.edit().putString("config_android_id", aId).apply();
        }


        return aId;
    }

    public static boolean isValidId(String serialId) {
        // Example: "123456789" fails the length test (9 < 10), and a listed value fails even at 14
        // or 15 characters.
        if (TextUtils.isEmpty(serialId) || serialId.length() < 10 || invalidIds.contains(serialId)) {
            return false;
        }

        return true;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID. If that read throws, a string built from the current time
     * and a random int, passed through xorWithKey, is used instead. The result is cached, but an
     * empty cached value is fetched again on the next call.
     */
    public static String getImei(Context context) {

        SharedPreferences sharedPreferences = context.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        String imei = sharedPreferences.getString("config_imei", emptyString);

        if (TextUtils.isEmpty(imei)) {
            try {
                imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
                imei = HashUtils.xorWithKey(System.currentTimeMillis() + emptyString + new Random().nextInt());
            } catch (Error e) {
                imei = HashUtils.xorWithKey(System.currentTimeMillis() + emptyString + new Random().nextInt());
            }

            sharedPreferences.edit().putString("config_imei", imei).apply();
        }

        return imei;
    }

    public static int getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        // Returns 0 when the package lookup fails, so 0 doubles as the failure value.
        int version = 0;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return version;
    }


    public static long getFirstInstallTime(Context context) {
        // Returns 0 when the install time cannot be read.
        long time = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            time = info.firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return time;
    }

    public static boolean isTraditionalChinese() {
        // TRADITIONAL_CHINESE and SIMPLIFIED_CHINESE share one language code, so only the country
        // comparison separates these Chinese checks.
        return Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equalsIgnoreCase(emptyString);
    }

    public static boolean isTaiwan() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.TRADITIONAL_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equalsIgnoreCase(Locale.TAIWAN.getCountry());
    }


    public static boolean isJapan() {
        String country = Locale.getDefault().getCountry();
        return country.equalsIgnoreCase(Locale.JAPAN.getCountry()) || country.equalsIgnoreCase(Locale.JAPANESE.getCountry());
    }

    public static boolean isUs() {
        return Locale.getDefault().getCountry().equalsIgnoreCase(Locale.US.getCountry());
    }

    /**
     * True when the default locale has no country part, as with a language-only locale.
     */
    public static boolean hasEmptyCountry() {
        return Locale.getDefault().getCountry().equalsIgnoreCase("");
    }


    public static boolean isSimplifiedChinese() {
        return Locale.getDefault().getLanguage().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getLanguage())
                && Locale.getDefault().getCountry().equalsIgnoreCase(Locale.SIMPLIFIED_CHINESE.getCountry());
    }
}
