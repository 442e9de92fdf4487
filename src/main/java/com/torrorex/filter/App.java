/*
 * Publishes the Application as a static singleton, then at process start initialises image
 * processing, the ad-id lookup, the edit renderer, a stats controller and the analytics tracker,
 * in that order.
 */
package com.torrorex.filter;

import android.app.Application;

import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.filter.edit.render.EditRenderer;
import com.torrorex.filter.stats.StatsController;
import com.torrorex.photo.face.ImageProcess;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.config.ImageRenderConfig;
import com.torrorex.xcamera.AppConstants;
import com.kochava.base.Tracker;

public class App extends Application {

    private static App instance;

    /**
     * Returns null until onCreate has run.
     */
    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the init calls below, so code they run can already use getInstance() and
        // AppConstants.application.
        instance = this;
        AppConstants.application = instance;

        ImageProcess.init(this);
        ImagePreProcess.init(this);
        DeviceInfo.fetchGoogleAdId(this);
        // Registers an EditRenderer built from this Application as ImageRenderConfig's renderer.
        ImageRenderConfig.setRenderer(new EditRenderer(this));
        // The StatsController is created and started here and is not kept in a field.
        new StatsController(instance).start();

        initAnalytics();
    }

    private void initAnalytics() {
        Tracker.configure(new Tracker.Configuration(getApplicationContext())
                .setAppGuid("YOUR_KOCHAVA_APP_GUID")
                .setLogLevel(3));
    }
}
