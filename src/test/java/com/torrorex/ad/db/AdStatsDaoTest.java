package com.torrorex.ad.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.torrorex.ad.stats.AdStatsUploader;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.filter.background.PhotoService;
import com.torrorex.stub.server.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdStatsDaoTest {

    /** Ad events are counted in the database; PhotoService's upload posts them grouped and clears them. */
    @Test
    public void countedAdsAreUploadedGroupedAndThenDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Field db = AdDatabase.class.getDeclaredField("instance"); // an earlier test's database
        db.setAccessible(true);
        db.set(null, null);
        LocalServer.startAsProxy();
        try {
            AdStatsUploader.addRecord(context, "admob-express-setting", 2, 3);
            AdStatsUploader.addRecord(context, "admob-express-setting", 2, 3);
            AdStatsUploader.addRecord(context, "fb-native-setting", 1, 1);
            assertEquals(0, AdStatsDao.queryReadyRecords(context).size());

            // the service uploads on screen-on, at most every 6 hours (never before here)
            Robolectric.buildService(PhotoService.class).create();
            context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
            String uid = DeviceInfo.getUserId(context);
            for (int i = 0; i < 200 && (AdStatsUploader.uploading || LocalServer.adStats(uid).isEmpty()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            List<Object> sent = LocalServer.adStats(uid);
            assertEquals(2, sent.size());
            for (Object o : sent) {
                Map<?, ?> row = (Map<?, ?>) o;
                boolean shown = "admob-express-setting".equals(row.get("adkey"));
                assertTrue(shown || "fb-native-setting".equals(row.get("adkey")));
                assertEquals(shown ? "2" : "1", row.get("total"));
            }
            assertEquals(0, AdStatsDao.queryReadyRecords(context).size());
            assertEquals(0, AdStatsDao.markReady(context));
        } finally {
            LocalServer.stop();
        }
    }

    /** A reply whose errorcode refuses the rows keeps them for the next upload. */
    @Test
    public void rowsTheServerRefusesStayForTheNextUpload() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        refusing.createContext("/", x -> {
            byte[] reply = "{\"errorcode\":1}".getBytes();
            x.sendResponseHeaders(200, reply.length);
            x.getResponseBody().write(reply);
            x.close();
        });
        refusing.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(refusing.getAddress().getPort()));
        try {
            AdStatsUploader.addRecord(context, "admob-express-setting", 2, 3);
            AdStatsUploader.uploadRecords(context);
            for (int i = 0; i < 200 && AdStatsUploader.uploading; i++) Thread.sleep(50);
            assertEquals(1, AdStatsDao.queryReadyRecords(context).size());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            refusing.stop(0);
        }
    }
}
