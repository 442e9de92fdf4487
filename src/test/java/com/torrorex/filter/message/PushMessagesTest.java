package com.torrorex.filter.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.SplashActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

/** Push messages and the push token, handed in as the Firebase SDK hands them to the app's services. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @After
    public void restartServer() throws Exception {
        deliver(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, (String) null));
        LocalServer.stop();
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Runs the manifest's service for the event's action, as the SDK does. */
    private static void deliver(Intent event) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String name = app.getPackageManager().resolveService(event.setPackage(app.getPackageName()), 0).serviceInfo.name;
        Robolectric.buildService(Class.forName(name).asSubclass(Service.class), event).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagePostsNotificationThatOpensTheSplash() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("msg", "{\"messageid\":0,\"message\":\"no id\"}"));
        assertNull(shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID));

        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).putExtra("msg", "{\"messageid\":7,\"message\":\"New stickers\"}"));
        Notification n = shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
        assertEquals("New stickers", shadowOf(n).getContentText());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), open.getComponent().getClassName());

        assertTrue(TestApp.waitFor(() -> !LocalServer.received("savereqmsg.php").isEmpty()));
        Map<String, Object> report = LocalServer.received("savereqmsg.php").get(0);
        assertEquals("7", report.get("messageid"));
        assertEquals("1", report.get("opentype"));
    }

    @Test
    public void newTokenReachesTheServerAndTheStartSeesItSent() throws Exception {
        deliver(new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).putExtra(FirebaseInstanceIdService.EXTRA_TOKEN, "token-1"));
        assertTrue(TestApp.waitFor(() -> "token-1".equals(ChannelInfo.getPushToken(app))));
        List<Map<String, Object>> sent = LocalServer.received("savetoken.php");
        assertEquals("token-1", sent.get(0).get("token"));
        assertEquals(DeviceInfo.getUserId(app), sent.get(0).get("uid"));

        TestApp.home(); // the splash uploads the token again only if it changed
        TestApp.waitFor(() -> false);
        assertEquals(1, LocalServer.received("savetoken.php").size());
    }
}
