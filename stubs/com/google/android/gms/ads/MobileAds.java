// Stand-in for Google Mobile Ads (play-services-ads, not served): SDK start-up; it keeps the app
// id it was given.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    static String applicationId;

    public static void initialize(Context context) {
        initialize(context, null);
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
