package com.torrorex.ad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Install-channel and statistics state, kept in the "channel_info" preferences: the UTM values,
 * the install referrer, the dates the daily reports went out, the last ad-statistics upload and
 * the push token. Text getters give "" when nothing is stored, never null.
 */
public class ChannelInfo {
    private static final String PREFS_NAME = "channel_info";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private static void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getUtmSource(Context context) {
        return get(context, "utm_source");
    }

    public static void setUtmSource(Context context, String value) {
        set(context, "utm_source", value);
    }

    public static String getUtmMedium(Context context) {
        return get(context, "utm_medium");
    }

    public static void setUtmMedium(Context context, String value) {
        set(context, "utm_medium", value);
    }

    public static String getUtmTerm(Context context) {
        return get(context, "utm_term");
    }

    public static String getUtmContent(Context context) {
        return get(context, "utm_content");
    }

    public static String getUtmCampaign(Context context) {
        return get(context, "utm_campaign");
    }

    /** The install referrer. */
    public static String getReferrer(Context context) {
        return get(context, "referrer");
    }

    public static boolean isSourceStatisticsSent(Context context) {
        return prefs(context).getBoolean("source_statistics_sent", false);
    }

    public static void setSourceStatisticsSent(Context context, boolean sent) {
        prefs(context).edit().putBoolean("source_statistics_sent", sent).apply();
    }

    /** The day (DateFormatter.format) the open statistics were last sent. */
    public static String getOpenStatisticsDate(Context context) {
        return get(context, "open_statistics_date");
    }

    public static void setOpenStatisticsDate(Context context, String date) {
        set(context, "open_statistics_date", date);
    }

    /** The day (DateFormatter.format) the back statistics were last sent. */
    public static String getBackStatisticsDate(Context context) {
        return get(context, "back_statistics_date");
    }

    public static void setBackStatisticsDate(Context context, String date) {
        set(context, "back_statistics_date", date);
    }

    /** When the ad statistics were last uploaded, in ms; 0 before the first upload. */
    public static long getLastAdUploadTime(Context context) {
        return prefs(context).getLong("last_ad_upload_time", 0L);
    }

    public static void setLastAdUploadTime(Context context, long time) {
        prefs(context).edit().putLong("last_ad_upload_time", time).apply();
    }

    /** The push token last uploaded to the server. */
    public static String getPushToken(Context context) {
        return get(context, "push_token");
    }

    public static void setPushToken(Context context, String token) {
        set(context, "push_token", token);
    }
}
