/*
 * Runs a background service that, each time the screen turns on, may send a once-a-day open
 * statistics report and upload ad records at most every six hours. onCreate starts a
 * ScreenObserver whose screen-on callback calls reportStatistics, and onDestroy stops it. The
 * service refuses binding by returning null from onBind.
 */
package com.torrorex.filter.background;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.common.util.DateFormatter;
import com.torrorex.filter.channel.statistics.OpenStatisticsReporter;
import com.torrorex.photo.resdownload.util.ResourceUrls;

import java.util.Date;

public class PhotoService extends Service {
    private ScreenObserver screenObserver;

    public PhotoService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;

    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenObserver = new ScreenObserver(this);
        screenObserver.startObserver(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                Log.d("demo3", "onScreenOn");
                reportStatistics(getApplicationContext());
            }

            @Override
            public void onScreenOff() {
            }
        });
    }

    /**
     * Runs on every screen-on, but stored values in ChannelInfo gate both parts. The report goes
     * out only on a new day, and the ad upload only after six hours have passed.
     */
    private static void reportStatistics(Context context) {
        String currentDate = DateFormatter.format(new Date());
        String lastDate = ChannelInfo.getBackStatisticsDate(context);
        // The back statistics are sent only when today differs from the date the reporter stored
        // after the last one went out.
        if (!lastDate.equals(currentDate)) {
            Log.e("123", "openStatistics");
            String utmSource = ChannelInfo.getUtmSource(context);
            String utmMedium = ChannelInfo.getUtmMedium(context);
            String utmTerm = ChannelInfo.getUtmTerm(context);
            String utmContent = ChannelInfo.getUtmContent(context);
            String utmCampaign = ChannelInfo.getUtmCampaign(context);
            String resurl = ResourceUrls.getResUrl(context);
            // No separator is added here, so the base URL must end with a slash for the path to
            // form correctly.
            String statisticUrl = resurl + "api/artify/sourcebackstatistics.php";
            OpenStatisticsReporter reporter = new OpenStatisticsReporter();
            reporter.sendOpenStatistics(context, utmSource, utmMedium, utmTerm, utmContent, utmCampaign, statisticUrl);
        }

        // 广告记录上传
        long current_time = System.currentTimeMillis();
        long latest_ad_rd_upload_time = ChannelInfo.getLastAdUploadTime(context);
        //上传间隔6小时  6* 3600 * 1000 = 21600000L
        if (current_time - latest_ad_rd_upload_time > 21600000L) {
            // The time is stored before uploading, so the next attempt waits six hours whatever
            // the upload's outcome.
            ChannelInfo.setLastAdUploadTime(context, current_time);
            AdStatsUploader.uploadRecords(context);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with startObserver in onCreate; the listener stops firing once this runs.
        screenObserver.stopObserver();
    }
}
