package com.torrorex.filter.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;

import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.SettingActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The two services the start chain starts: new-photo tips (MediaManagerService) and screen-on statistics (PhotoService). */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServicesTest {

    /** The system's media store, as far as the tips read it: an image table that notifies its observers on insert. */
    public static class MediaProvider extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, date_added INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("images", null, values);
            getContext().getContentResolver().notifyChange(uri, null);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** Before the Application is created, which posts the "init" event. */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @After
    public void restartServer() throws Exception {
        LocalServer.stop();
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Creates the service the app asked to start, with the intent it started it with. */
    private <T extends Service> T started(Class<T> cls) {
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(cls, i).create().startCommand(0, 1).get();
            }
        }
        throw new AssertionError(cls.getSimpleName() + " was not started");
    }

    /** A camera app or a screenshot saves a photo and adds it to the media store, dated ageSeconds ago; returns the floating tips. */
    private List<View> addPhoto(String dir, long ageSeconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), dir + "/IMG_" + System.nanoTime() + ".jpg");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.Images.Media.DATA, file.getPath());
        v.put(MediaStore.Images.Media.SIZE, file.length());
        v.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000 - ageSeconds);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
        shadowOf(Looper.getMainLooper()).idle();
        return tips();
    }

    /** The overlay windows shown over other apps. */
    private List<View> tips() {
        List<View> tips = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (((WindowManager.LayoutParams) v.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) tips.add(v);
        }
        return tips;
    }

    @Test
    public void newCameraPhotoShowsTipThatOpensItInTheHub() throws Exception {
        MainActivity main = TestApp.home();
        ShadowSettings.setCanDrawOverlays(true); // the user allowed it on the screen the splash opened
        MediaManagerService service = started(MediaManagerService.class);
        service.onStartCommand(null, 0, 2); // the splash starts it again at every launch
        assertEquals(1, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());

        assertEquals(0, addPhoto("DCIM/Camera", 3600).size()); // an old photo copied back shows nothing
        List<View> tips = addPhoto("DCIM/Camera", 0);
        assertEquals(1, tips.size());
        tips.get(0).findViewById(R.id.iv_image).performClick();
        Intent open = TestApp.nextStarted(main, MainEditActivity.class);
        assertTrue(open.getStringExtra("intent_path_edit_image").contains("/DCIM/Camera/IMG_"));
        assertFalse(Robolectric.buildActivity(MainEditActivity.class, open).setup().get().isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tips().isEmpty());
        service.onDestroy();
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
    }

    @Test
    public void settingSwitchTurnsItsKindOfTipOff() throws Exception {
        MainActivity main = TestApp.home();
        ShadowSettings.setCanDrawOverlays(true);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) f.getView().findViewById(R.id.iv_setting).performClick();
        }
        SettingActivity setting = TestApp.follow(main, SettingActivity.class);
        RecyclerView rows = setting.findViewById(R.id.rv_setting);
        assertTrue(rows.getChildAt(0).findViewById(R.id.iv_btn).isSelected());
        rows.getChildAt(0).findViewById(R.id.iv_btn).performClick(); // camera tips off
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rows.getChildAt(0).findViewById(R.id.iv_btn).isSelected());
        assertTrue(rows.getChildAt(1).findViewById(R.id.iv_btn).isSelected());

        started(MediaManagerService.class);
        assertEquals(0, addPhoto("DCIM/Camera", 0).size());
        assertEquals(1, addPhoto("Pictures/Screenshots", 0).size());
    }

    @Test
    public void screenOnSendsTheBackStatisticsOnceADay() throws Exception {
        TestApp.home();
        assertTrue(TestApp.waitFor(() -> LocalServer.received("sourceopenstatistics_new.php").stream()
                .anyMatch(p -> "init".equals(p.get("event"))) && LocalServer.received("sourceopenstatistics.php").size() == 1));
        started(PhotoService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(TestApp.waitFor(() -> !ChannelInfo.getBackStatisticsDate(app).isEmpty()));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        TestApp.waitFor(() -> false);
        assertEquals(1, LocalServer.received("sourcebackstatistics.php").size());

        ChannelInfo.setBackStatisticsDate(app, "2000-01-01"); // a day later
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(TestApp.waitFor(() -> LocalServer.received("sourcebackstatistics.php").size() == 2));
    }
}
