package com.torrorex.filter.edit.function.collage;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.function.photoframe.PhotoFrameActivity;
import com.torrorex.filter.edit.function.pip.PipActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Collage, photo frame and picture-in-picture, from the home grid to the saved file. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    public static final int RED = 0xFFE02020, GREEN = 0xFF20C020, BLUE = 0xFF2040E0;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        SelectionState.getInstance().reset();
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        LocalServer.stop();
    }

    /** A photo of the colour, or of two halves (left, right); 800x600: more pixels than a template, so the engine renders it. */
    public static String photo(String name, int color, int... right) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        Canvas c = new Canvas(b);
        c.clipRect(400, 0, 800, 600);
        c.drawColor(right.length > 0 ? right[0] : color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Taps the home grid's item; returns the intent with which the album hands the picked photos on. */
    public static Intent pickFromHome(int gridPos, String... paths) throws Exception {
        MainActivity home = TestApp.home();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) {
                RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
                rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
                rv.layout(0, 0, 1080, 20000);
                rv.findViewHolderForAdapterPosition(gridPos).itemView.findViewById(R.id.layout_root).performClick();
            }
        }
        TestApp.nextStarted(home, AlbumSetActivity.class);
        // as AlbumSetActivity does: multi pick of one photo goes to the frame editor
        Intent intent = new Intent().setComponent(new ComponentName(home, AlbumManager.getInstance().getPath()));
        if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_MUTIL && paths.length > 1) {
            return intent.putStringArrayListExtra("intent_path_list_edit_image", new ArrayList<>(Arrays.asList(paths)));
        }
        if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_MUTIL) {
            intent.setClass(home, PhotoFrameActivity.class);
        }
        return intent.putExtra("intent_path_edit_image", paths[0]).setData(Uri.parse("file://" + paths[0]));
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw new AssertionError(e);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Draws the screen (the canvas fits its picture when drawn). */
    public static Bitmap screen(Activity a) {
        View v = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot;
    }

    public static void touch(View v, int action, float[] p, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the list's entry at pos once the list has loaded. */
    public static void tapRow(RecyclerView rv, int pos) {
        assertTrue(TestApp.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > pos));
        rv.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 5000, 300);
        clickable(rv.findViewHolderForAdapterPosition(pos).itemView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The row's first view that takes clicks. */
    public static View clickable(View v) {
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i));
                if (c != null) return c;
            }
        }
        return null;
    }

    /** Taps OK, confirms the ad if one is offered, and returns the saved file that the hub opens. */
    public static Bitmap saveAndOpenHub(Activity a, int okId) {
        a.findViewById(okId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.tv_del) != null) d.findViewById(R.id.tv_del).performClick();
        TestApp.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null); // the render and the save run on threads
        Intent hub = TestApp.nextStarted(a, MainEditActivity.class);
        String path = hub.getStringExtra("intent_path_edit_image");
        assertEquals(Uri.parse("file://" + path), hub.getData());
        assertTrue(new File(path).length() > 0);
        return BitmapFactory.decodeFile(path);
    }

    public static int distance(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.green(a) - Color.green(b)) + Math.abs(Color.blue(a) - Color.blue(b));
    }

    public static void assertColor(String what, int expected, int actual) {
        assertTrue(what + String.format(": %08x vs %08x", expected, actual), distance(expected, actual) < 40);
    }

    /** The saved picture has the layout's proportions; returns its scale against the layout. */
    static float scaleOf(Bitmap out, CallbackGroup layout) {
        assertEquals((float) layout.height / layout.width, (float) out.getHeight() / out.getWidth(), 0.01f);
        return (float) out.getWidth() / layout.width;
    }

    @Test
    public void collageSwapsCellsAndSavesTheTemplate() throws Exception {
        Intent pick = pickFromHome(2, photo("c0.png", RED), photo("c1.png", GREEN), photo("c2.png", BLUE));
        CollageActivity a = start(CollageActivity.class, pick);
        tapRow(a.findViewById(R.id.rv_res), 2); // "more", 3 cells (preset for 3 photos), 2x2
        CollageView canvas = (CollageView) ((android.view.ViewGroup) a.findViewById(R.id.layout_canvas)).getChildAt(0);
        screen(a);
        Matrix m = field(canvas, "displayMatrix");
        float[] p0 = {150, 150}, p1 = {450, 150};
        m.mapPoints(p0);
        m.mapPoints(p1);
        long t = SystemClock.uptimeMillis();
        touch(canvas, MotionEvent.ACTION_DOWN, p0, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(canvas, MotionEvent.ACTION_MOVE, p1, t);
        touch(canvas, MotionEvent.ACTION_UP, p1, t);
        // a filter on the bottom-right cell, from its menu (the GL stand-in hands the photo back as it was)
        CollageCell last = ((CollageEngine) field(a, "collageModel")).getLayout().cells.get(3);
        float[] p3 = {450, 450};
        m.mapPoints(p3);
        touch(canvas, MotionEvent.ACTION_DOWN, p3, t);
        touch(canvas, MotionEvent.ACTION_UP, p3, t);
        a.findViewById(R.id.btn_filter).performClick();
        tapRow(a.findViewById(R.id.filters_rv), 3);
        assertTrue(TestApp.waitFor(() -> last.itemInfo.displayId.endsWith(CollageEngine.FILTER_CACHE_TAG)));
        Bitmap out = saveAndOpenHub(a, R.id.iv_right);
        int s = out.getWidth() / 4;
        assertColor("top left", GREEN, out.getPixel(s, s));
        assertColor("top right", RED, out.getPixel(3 * s, s));
        assertColor("bottom left", BLUE, out.getPixel(s, 3 * s));
    }

    @Test
    public void frameHoldsThePhotoInTheChosenFrame() throws Exception {
        PhotoFrameActivity a = start(PhotoFrameActivity.class, pickFromHome(2, photo("f.png", RED)));
        View canvas = a.findViewById(R.id.center_super_container), list = a.findViewById(R.id.bottom_operation);
        assertTrue("the canvas has a height, the frame list lies below it",
                TestApp.waitFor(() -> canvas.getHeight() > 0 && canvas.getBottom() <= list.getTop()));
        tapRow(field(a, "frameList"), 3); // "more", the first (preset), ...
        CollageEngine engine = field(a, "collageManager");
        CallbackGroup layout = engine.getLayout();
        Bitmap frame = engine.getBackgroundBitmap();
        Bitmap out = saveAndOpenHub(a, R.id.iv_right);
        float s = scaleOf(out, layout);
        RectF cell = layout.cells.get(0).rect;
        assertColor("photo in the cell", RED, out.getPixel((int) (cell.centerX() * s), (int) (cell.centerY() * s)));
        int x = (int) cell.left / 2, y = (int) cell.centerY();
        assertColor("frame art around it", frame.getPixel(x, y), out.getPixel((int) (x * s), (int) (y * s)));
    }

    @Test
    public void pipBlursTheBackgroundCellOnly() throws Exception {
        PipActivity a = start(PipActivity.class, pickFromHome(4, photo("halves.png", RED, BLUE)));
        tapRow(field(a, "templateList"), 2);
        a.findViewById(R.id.txt_params).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View progress = field(a, "progressView");
        long t = SystemClock.uptimeMillis();
        touch(progress, MotionEvent.ACTION_DOWN, new float[]{10, 10}, t);
        touch(progress, MotionEvent.ACTION_MOVE, new float[]{210, 10}, t);
        touch(progress, MotionEvent.ACTION_UP, new float[]{210, 10}, t);
        int level = ((ProgressBar) progress.findViewById(R.id.progress)).getProgress();
        assertEquals(100, level); // 100 up from where it stood, stopped at the end
        assertEquals(String.valueOf(level), ((TextView) field(a, "valueText")).getText().toString());
        CallbackGroup layout = ((CollageEngine) field(a, "collageController2")).getLayout();
        assertTrue(TestApp.waitFor(() -> layout.cells.get(1).blurLevel == level));
        shadowOf(Looper.getMainLooper()).idle();
        RectF window = layout.cells.get(0).rect;
        Bitmap preview = ((CollageView) field(a, "previewView")).copyBitmap();
        assertColor("preview: the sharp window on top", RED, preview.getPixel((int) window.centerX() - 12, (int) window.centerY()));
        Bitmap out = saveAndOpenHub(a, R.id.iv_right);
        float s = scaleOf(out, layout);
        int wy = (int) (window.centerY() * s), d = (int) (12 * s);
        assertColor("sharp window, left", RED, out.getPixel((int) (window.centerX() * s) - d, wy));
        assertColor("sharp window, right", BLUE, out.getPixel((int) (window.centerX() * s) + d, wy));
        int by = (int) (s * (window.top > layout.height - window.bottom ? window.top / 2 : (window.bottom + layout.height) / 2));
        int mixed = out.getPixel((int) ((layout.width / 2 - 6) * s), by); // the photo's edge lies mid-cell
        assertTrue(String.format("blurred background %08x", mixed), distance(RED, mixed) > 50 && distance(BLUE, mixed) > 50);
    }

    static ResourceItem item(int id) {
        ResourceItem item = new ResourceItem();
        item.id = id;
        return item;
    }

    @Test
    public void collageTakesTheTemplateChosenInTheResourceCentre() throws Exception {
        Intent pick = pickFromHome(2, photo("r0.png", RED), photo("r1.png", GREEN));
        SelectionState.getInstance().setSelectedItem(item(10202)); // chosen before the album: two rows
        ActivityController<CollageActivity> c = Robolectric.buildActivity(CollageActivity.class, pick).setup();
        CollageEngine engine = field(c.get(), "collageModel");
        assertTrue(TestApp.waitFor(() -> engine.getLayout() != null));
        assertEquals(new RectF(0, 0, 600, 300), engine.getLayout().cells.get(0).rect);
        // "more" opens the resource centre, which hands back the one chosen there: two columns
        tapRow(c.get().findViewById(R.id.rv_res), 0);
        TestApp.nextStarted(c.get(), ResCenterActivity.class);
        SelectionState.getInstance().setPendingItem(item(10201));
        c.pause().resume();
        assertTrue(TestApp.waitFor(() -> engine.getLayout().cells.get(0).rect.equals(new RectF(0, 0, 300, 600))));
    }
}
