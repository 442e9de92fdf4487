package com.torrorex.filter.album;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.torrorex.filter.LegacyMediaStore;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.function.AdjustToolsTest;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.edit.function.collage.CollageCell;
import com.torrorex.filter.edit.function.collage.CollageEngine;
import com.torrorex.filter.edit.function.photoframe.PhotoFrameActivity;
import com.torrorex.filter.edit.function.pip.PipActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** The album picker: multi pick (several to the collage, limit, one photo to the frame), album grid and back, pick for an editor, camera preview entry. */
@RunWith(RobolectricTestRunner.class)
public class AlbumPickTest {
    static final int COLLAGE = 2, PIP = 4;
    static final long NOON = 1_699_963_200L; // 2023-11-14 12:00 UTC
    File cameraOld, cameraNew, screenshot;

    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    /** Camera photos of two days and a tall screenshot of the newer day, as the media scanner lists them. */
    @Before
    public void photosInTheMediaStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LegacyMediaStore store = LegacyMediaStore.install();
        store.add(cameraOld = photo("DCIM/Camera/old.png", 64, 48), 1_600_000_000L);
        store.add(cameraNew = photo("DCIM/Camera/new.png", 64, 48), NOON);
        store.add(screenshot = photo("Pictures/Screenshots/shot.png", 30, 90), NOON + 600);
    }

    static File photo(String path, int w, int h) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), path);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Taps a home grid entry (0 store, 1 sticker, 2 collage, 3 filter, 4 pip, 5 pro edit) and opens the album. */
    static AlbumSetActivity album(int entry) throws Exception {
        MainActivity main = TestApp.home();
        ((RecyclerView) main.findViewById(R.id.recyclerView)).getChildAt(entry).performClick();
        return TestApp.follow(main, AlbumSetActivity.class);
    }

    static RecyclerView shown(RecyclerView list, int count) {
        assertTrue("listed", TestApp.waitFor(() -> list.getAdapter().getItemCount() >= count));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    /** The day sections page: header, screenshot, camera new (same day), header, camera old. */
    static RecyclerView sections(AlbumSetActivity album) {
        android.support.v4.view.ViewPager pager = album.findViewById(R.id.view_pager);
        RecyclerView list = shown((RecyclerView) pager.getChildAt(0), 5);
        assertEquals("one header a day", 5, list.getAdapter().getItemCount());
        return list;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void collagePicksSeveralPhotosAndLetsOneGo() throws Exception {
        AlbumSetActivity album = album(COLLAGE);
        RecyclerView sections = sections(album);
        for (int row : new int[]{1, 2, 4}) sections.getChildAt(row).performClick();
        RecyclerView picked = shown(album.findViewById(R.id.rv_bottom), 3);
        picked.getChildAt(1).findViewById(R.id.iv_delete).performClick();
        assertEquals(album.getString(R.string.select_photos_num_max_select, 9, 2), text(album, R.id.tv_select_num));
        album.findViewById(R.id.iv_start).performClick();
        Intent collage = TestApp.nextStarted(album, CollageActivity.class);
        assertEquals(java.util.Arrays.asList(screenshot.getAbsolutePath(), cameraOld.getAbsolutePath()),
                collage.getStringArrayListExtra("intent_path_list_edit_image"));
        assertTrue(album.isFinishing());
    }

    @Test
    public void collagePickKeepsToItsLimit() throws Exception {
        AlbumSetActivity album = album(COLLAGE);
        album.findViewById(R.id.iv_start).performClick();
        assertEquals(album.getString(R.string.select_photos_num_max_select, 9, 0), ShadowToast.getTextOfLatestToast());
        assertNull("nothing picked, nothing opened", shadowOf(album).getNextStartedActivity());
        RecyclerView sections = sections(album);
        for (int i = 0; i < 10; i++) sections.getChildAt(4).performClick();
        assertEquals(album.getString(R.string.photos_mast_less_max_select, 9), ShadowToast.getTextOfLatestToast());
        assertEquals(album.getString(R.string.select_photos_num_max_select, 9, 9), text(album, R.id.tv_select_num));
    }

    @Test
    public void pipPicksFromAnAlbumAfterBackLeavesAnother() throws Exception {
        AlbumSetActivity album = album(PIP);
        View banner = album.findViewById(R.id.alumb_container);
        android.support.v4.view.ViewPager pager = album.findViewById(R.id.view_pager);
        assertTrue("banner in", TestApp.waitFor(banner::isShown));
        assertTrue("the photo pages keep their room above the banner", TestApp.waitFor(() -> pager.getHeight() > 0 && pager.getBottom() <= banner.getTop()));
        album.findViewById(R.id.tv_title_album).performClick();
        RecyclerView albums = shown(AdjustToolsTest.find(pager.getChildAt(1), RecyclerView.class), 3);
        for (int id : new int[]{R.id.tv_name, R.id.tv_num}) {
            TextView line = albums.getChildAt(0).findViewById(id);
            assertTrue("name and count fit in the cell", line.getHeight() >= line.getLayout().getHeight());
        }
        // "ALL" first, then each folder in order of its newest photo.
        assertEquals(3, albums.getAdapter().getItemCount());
        assertEquals("ALL", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("3", ((TextView) albums.getChildAt(0).findViewById(R.id.tv_num)).getText().toString());
        albums.getChildAt(0).performClick();
        RecyclerView photos = shown(album.findViewById(R.id.rv_album), 3);
        assertEquals(View.GONE, album.findViewById(R.id.tv_title_photo).getVisibility());

        // Back closes the album's photos, not the picker.
        album.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(album.isFinishing());
        assertEquals(View.GONE, photos.getVisibility());
        assertEquals(0, photos.getAdapter().getItemCount());
        assertEquals(album.getString(R.string.album), text(album, R.id.tv_title_album));
        assertEquals(View.VISIBLE, album.findViewById(R.id.tv_title_photo).getVisibility());

        shown(albums, 3).getChildAt(2).performClick();
        assertEquals("Camera", text(album, R.id.tv_title_album));
        shown(photos, 2);
        assertEquals("the Camera folder only", 2, photos.getAdapter().getItemCount());
        photos.getChildAt(1).performClick();
        Intent pip = TestApp.nextStarted(album, PipActivity.class);
        assertEquals(cameraOld.getAbsolutePath(), pip.getStringExtra("intent_path_edit_image"));
        assertEquals(Uri.fromFile(cameraOld), pip.getData());
    }

    @Test
    public void oneCollagePhotoOpensTheFrameWhichSwapsItThroughTheAlbum() throws Exception {
        AlbumSetActivity album = album(COLLAGE);
        sections(album).getChildAt(4).performClick();
        album.findViewById(R.id.iv_start).performClick();
        Intent start = TestApp.nextStarted(album, PhotoFrameActivity.class);
        assertEquals(cameraOld.getAbsolutePath(), start.getStringExtra("intent_path_edit_image"));
        assertEquals(Uri.fromFile(cameraOld), start.getData());
        assertTrue(album.isFinishing());

        PhotoFrameActivity frame = Robolectric.buildActivity(PhotoFrameActivity.class, start).setup().get();
        assertFalse(frame.isFinishing());
        CollageEngine engine = field(frame, "collageManager");
        assertTrue("frame laid out", TestApp.waitFor(() -> engine.getLayout() != null && !engine.getLayout().cells.isEmpty()));
        View canvas = field(frame, "frameView");
        View root = frame.getWindow().getDecorView();
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
        CollageCell cell = engine.getLayout().cells.get(0);
        RectF r = new RectF(cell.rect);
        ((Matrix) field(canvas, "displayMatrix")).mapRect(r);
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        ((View) field(frame, "bottomMenu")).findViewById(R.id.btn_add_pic).performClick();

        // The editor's pick: the album answers with the tapped photo instead of opening an editor.
        ShadowActivity.IntentForResult pick = shadowOf(frame).getNextStartedActivityForResult();
        assertEquals(AlbumSetActivity.class.getName(), pick.intent.getComponent().getClassName());
        AlbumSetActivity again = Robolectric.buildActivity(AlbumSetActivity.class, pick.intent).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.layout_bottom).getVisibility());
        sections(again).getChildAt(1).performClick();
        assertTrue(again.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        Intent result = shadowOf(again).getResultIntent();
        assertEquals(screenshot.getAbsolutePath(), result.getStringExtra("intent_path_edit_image"));
        assertEquals(Uri.fromFile(screenshot), result.getData());

        shadowOf(frame).receiveResult(pick.intent, Activity.RESULT_OK, result);
        assertEquals("the screenshot fills the cell", 30f / 90, (float) cell.itemInfo.width / cell.itemInfo.height, 0.01f);
    }

    @Test
    public void cameraPreviewBeforeAnyShotPicksForTheHub() throws Exception {
        com.torrorex.filter.main.CameraPageTest.JpegCamera.setUpDevice();
        MainActivity main = TestApp.home();
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((android.support.v4.app.Fragment) field(main, "cameraFragment")).getView().findViewById(R.id.iv_preview).performClick();
        AlbumSetActivity album = TestApp.follow(main, AlbumSetActivity.class);
        sections(album).getChildAt(2).performClick();
        Intent hub = TestApp.nextStarted(album, MainEditActivity.class);
        assertEquals(cameraNew.getAbsolutePath(), hub.getStringExtra("intent_path_edit_image"));
        assertEquals(Uri.fromFile(cameraNew), hub.getData());
        com.torrorex.xcamera.core.CameraManager.releaseCamera(); // kept in statics
    }

    @Test
    public void testActivityBlursThePhotoPickedThroughItsButton() throws Exception {
        com.torrorex.filter.test.TestActivity test = Robolectric.buildActivity(com.torrorex.filter.test.TestActivity.class).setup().get();
        test.findViewById(R.id.btn_select).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(test).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        AlbumSetActivity album = Robolectric.buildActivity(AlbumSetActivity.class, pick.intent).setup().get();
        sections(album).getChildAt(4).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(test).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) test.findViewById(R.id.iv_image)).getDrawable()).getBitmap();
        assertEquals("the blurred copy of the old camera photo", "64x48", shown.getWidth() + "x" + shown.getHeight());
        assertNotSame(field(test, "sourceBitmap"), shown);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
