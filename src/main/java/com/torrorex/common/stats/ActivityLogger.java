package com.torrorex.common.stats;

import android.app.Application;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs how long each page (activity) stays in front.
 */
public class ActivityLogger {
    private static final String TAG = "ActivityLogger";

    private final Application application;
    private final Map<String, Long> startTimes = new HashMap<String, Long>();

    public ActivityLogger(Application application) {
        this.application = application;
    }

    public void onPageStart(String page) {
        startTimes.put(page, System.currentTimeMillis());
    }

    public void onPageEnd(String page) {
        Long start = startTimes.remove(page);
        if (start != null) {
            Log.i(TAG, application.getPackageName() + " " + page + " shown " + (System.currentTimeMillis() - start) + " ms");
        }
    }
}
