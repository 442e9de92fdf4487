/*
 * Starts app usage statistics. start() reads the five utm channel values once and sends an "init"
 * report. It then registers a ForegroundTracker. Each switch between foreground and background
 * sends a "pause" or "resume" report with the same channel values. Each activity resume and pause
 * is logged as a page start and end, named by the activity's simple class name.
 */
package com.torrorex.filter.stats;

import android.app.Activity;
import android.app.Application;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.common.stats.ActivityLogger;

public class StatsController {

    private Application app;
    private StatisticsReporter reporter;
    private ActivityLogger activityLogger;
    public StatsController(Application app) {
        this.app = app;
        reporter = new StatisticsReporter();
        activityLogger = new ActivityLogger(app);
    }

    /**
     * Each call sends another "init" and registers another tracker, so calling it twice doubles
     * every later report.
     */
    public void start(){
        // Read once and captured by the listener, so later reports reuse these values even if the
        // channel data changes.
        final String utmSource =  ChannelInfo.getUtmSource(app);
        final String utmMedium =  ChannelInfo.getUtmMedium(app);
        final String utmTerm =  ChannelInfo.getUtmTerm(app);
        final String utmContent =  ChannelInfo.getUtmContent(app);
        final String utmCampaign =  ChannelInfo.getUtmCampaign(app);
        reporter.report(app, utmSource
                , utmMedium
                , utmTerm
                , utmContent
                , utmCampaign
                , "init");
        app.registerActivityLifecycleCallbacks(new ForegroundTracker(new ForegroundTracker.ForegroundListener() {
            @Override
            public void onBackgroundChanged(boolean background) {
                reporter.report(app, utmSource
                        , utmMedium
                        , utmTerm
                        , utmContent
                        , utmCampaign
                        , background ? "pause" : "resume");
            }

            @Override
            public void onActivityResumed2(Activity activity) {
                if(null != activityLogger) {
                    // The simple class name is the page key, so two activity classes with the same
                    // simple name in different packages are logged as one page.
                    activityLogger.onPageStart(activity.getClass().getSimpleName());
                }
            }

            @Override
            public void onActivityPaused2(Activity activity) {
                if(null != activityLogger) {
                    activityLogger.onPageEnd(activity.getClass().getSimpleName());
                }
            }
        }));
    }
}
