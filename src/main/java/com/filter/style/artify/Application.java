/*
 * Application subclass that, when the process starts, stores itself in AdContext.application,
 * initializes the Facebook SDK and sets AdSlotConfig.configUrl. Before that, attachBaseContext
 * installs MultiDex so classes in secondary dex files can load.
 */
package com.filter.style.artify;

import android.content.Context;
import android.support.multidex.MultiDex;

import com.torrorex.ad.core.AdContext;
import com.torrorex.filter.App;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.facebook.FacebookSdk;

public class Application extends App {

    @Override
    public void onCreate() {

        super.onCreate();
        // super.onCreate() runs first, so App's own setup finishes before the static ad context
        // and SDKs are set.
        AdContext.application = this;

        FacebookSdk.sdkInitialize(getApplicationContext());
        AdSlotConfig.configUrl = "http://ads.example/api/artify/ads_and_type.php";


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install needs the base context, so it must come after super.attachBaseContext.
        MultiDex.install(this);
    }
}
