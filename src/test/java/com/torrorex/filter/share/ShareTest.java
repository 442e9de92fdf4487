package com.torrorex.filter.share;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;

import com.torrorex.filter.LegacyMediaStore;
import com.torrorex.filter.R;
import com.torrorex.stub.server.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The share screen that the hub opens after a save (extras "path" and "kind"), its buttons and its "more" list. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    static final int INSTAGRAM = 0, FACEBOOK = 1, TWITTER = 2, MORE = 3;
    File photo;
    Uri row;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** A saved photo that the media scanner has listed. */
    @Before
    public void savedPhoto() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        photo = new File(Environment.getExternalStorageDirectory(), "Filter_master/photo/saved.jpg");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        row = LegacyMediaStore.install().add(photo, 1_700_000_000L);
    }

    /** An app with an activity that takes ACTION_SEND of images. */
    static ComponentName install(String pkg, String cls) throws Exception {
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("image/*");
        ComponentName c = new ComponentName(pkg, cls);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, send);
        return c;
    }

    ActivityController<ShareActivity> share() {
        Intent hub = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)
                .putExtra("path", photo.getAbsolutePath()).putExtra("kind", "image");
        return Robolectric.buildActivity(ShareActivity.class, hub).setup();
    }

    static Intent tap(ShareActivity a, int button) {
        RecyclerView buttons = a.findViewById(R.id.rv_share);
        buttons.measure(0, 0);
        buttons.layout(0, 0, 900, 600);
        buttons.getChildAt(button).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void withoutItsAppsFacebookAndTwitterOpenTheWebAndInstagramNothing() throws Exception {
        ShareActivity a = share().get();
        assertNull(tap(a, INSTAGRAM));
        Intent facebook = tap(a, FACEBOOK);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php", facebook.getDataString());
        Intent twitter = tap(a, TWITTER);
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertTrue(twitter.getDataString(), twitter.getDataString().startsWith("https://twitter.com/intent/tweet?text="));
    }

    @Test
    public void twitterGetsThePhotosGalleryEntryAndTheReturnShowsNoError() throws Exception {
        ComponentName twitter = install(ShareHelper.PACKAGE_TWITTER, "com.twitter.composer.SelfThreadActivity");
        ActivityController<ShareActivity> c = share();
        Intent sent = tap(c.get(), TWITTER);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(twitter, sent.getComponent());
        assertEquals("image/*", sent.getType());
        assertEquals(row, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // Back from Twitter: the screen offers its return ad and stays.
        c.pause().stop().restart().resume();
        assertFalse(c.get().isFinishing());
    }

    @Test
    public void moreListsTheAppsThatTakeImagesAndSendsToThePickedOne() throws Exception {
        ActivityController<ShareActivity> c = share();
        tap(c.get(), MORE);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse("no app takes images: no list", ShadowDialog.getLatestDialog().isShowing());

        ComponentName chat = install("com.example.chat", "com.example.chat.SendActivity");
        install(ShareHelper.PACKAGE_FACESWAPER, "com.torrorex.faceswaper.Share");
        ComponentName instagram = install(ShareHelper.PACKAGE_INSTAGRAM, "com.instagram.share.ShareActivity");
        tap(c.get(), MORE);
        Dialog more = ShadowDialog.getLatestDialog();
        assertTrue(more.isShowing());
        GridView grid = more.findViewById(R.id.gv_share);
        // Outside China the apps keep the system's order, without the maker's own face swap app.
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(instagram.getPackageName(), ((com.torrorex.filter.share.model.ShareTarget) grid.getAdapter().getItem(1)).packageName);
        grid.performItemClick(null, 0, 0);
        Intent sent = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(chat, sent.getComponent());
        assertEquals(row, sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertFalse(more.isShowing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void inChinaMoreListsTheKnownSharingAppsFirst() throws Exception {
        install("com.example.chat", "com.example.chat.SendActivity");
        install(ShareHelper.PACKAGE_INSTAGRAM, "com.instagram.share.ShareActivity");
        install(ShareHelper.PACKAGE_TWITTER, "com.twitter.composer.SelfThreadActivity");
        ShareActivity a = share().get();
        tap(a, MORE);
        GridView grid = ShadowDialog.getLatestDialog().findViewById(R.id.gv_share);
        StringBuilder order = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            order.append(((com.torrorex.filter.share.model.ShareTarget) grid.getAdapter().getItem(i)).packageName).append(' ');
        }
        assertEquals("com.instagram.android com.twitter.android com.example.chat ", order.toString());
    }

    @Test
    public void withoutAPhotoTheShareScreenCloses() {
        ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class)).setup().get();
        assertTrue(a.isFinishing());
    }
}
