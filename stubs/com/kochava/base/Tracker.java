// Stand-in for the Kochava Tracker SDK (com.kochava.base, not served): configure() keeps the
// configuration and logs it; no attribution traffic is sent.
package com.kochava.base;

import android.content.Context;
import android.util.Log;

public class Tracker {
    private static Configuration configuration;

    public static void configure(Configuration config) {
        configuration = config;
        if (config.logLevel > 0) {
            Log.i("Tracker", "configured app guid " + config.appGuid + " (stand-in, nothing is sent)");
        }
    }

    public static class Configuration {
        final Context context;
        String appGuid;
        int logLevel;

        public Configuration(Context context) {
            this.context = context;
        }

        public Configuration setAppGuid(String appGuid) {
            this.appGuid = appGuid;
            return this;
        }

        public Configuration setLogLevel(int logLevel) {
            this.logLevel = logLevel;
            return this;
        }
    }
}
