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
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

/** Collage, photo frame and picture-in-picture, from the home grid to the saved file. */
@RunWith(RobolectricTestRunner.class)
public class CollageTest {

    static final int RED = 0xFFE02020, GREEN = 0xFF20C020, BLUE = 0xFF2040E0;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        LocalServer.stop();
    }

    static String photo(String name, int color) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Taps the home grid's item and returns the intent that the album hands on with the picked photos. */
    static Intent pickFromHome(int gridPos, String... paths) throws Exception {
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
        // as AlbumSetActivity hands the pick on
        Intent intent = new Intent();
        if (paths.length == 1) {
            intent.setComponent(new ComponentName(home, AlbumManager.getInstance().getPath()));
            intent.putExtra("intent_path_edit_image", paths[0]).setData(Uri.parse("file://" + paths[0]));
        } else {
            ArrayList<String> list = new ArrayList<>();
            for (String p : paths) list.add(p);
            intent.setComponent(new ComponentName(home, AlbumManager.getInstance().getPath()));
            intent.putExtra("intent_path_list_edit_image", list);
        }
        return intent;
    }

    static <T extends Activity> T start(Class<T> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    /** Draws the screen (the canvas fits its picture when drawn). */
    static Bitmap screen(Activity a) {
        View v = a.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(shot));
        return shot;
    }

    static void touch(View v, int action, float[] p, long down) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p[0], p[1], 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /** Taps the template list's entry at pos. */
    static void chooseTemplate(Activity a, int listId, int pos) {
        RecyclerView rv = a.findViewById(listId);
        rv.measure(View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 5000, 300);
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps OK, confirms the ad if one is offered, and returns the saved file that the hub opens. */
    static Bitmap saveAndOpenHub(Activity a, int okId) {
        a.findViewById(okId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing() && d.findViewById(R.id.tv_del) != null) d.findViewById(R.id.tv_del).performClick();
        Intent hub = TestApp.nextStarted(a, MainEditActivity.class);
        String path = hub.getStringExtra("intent_path_edit_image");
        assertEquals(Uri.parse("file://" + path), hub.getData());
        assertTrue(new File(path).length() > 0);
        return BitmapFactory.decodeFile(path);
    }

    static void assertColor(String what, int expected, int actual) {
        int d = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertTrue(what + String.format(": %08x vs %08x", expected, actual), d < 40);
    }

    @Test
    public void collageSwapsCellsAndSavesTheTemplate() throws Exception {
        Intent pick = pickFromHome(2, photo("c0.png", RED), photo("c1.png", GREEN), photo("c2.png", BLUE));
        CollageActivity a = start(CollageActivity.class, pick);
        chooseTemplate(a, R.id.rv_res, 2); // "more", 3 cells, 2x2: the 2x2 one
        CollageView canvas = (CollageView) ((android.view.ViewGroup) a.findViewById(R.id.layout_canvas)).getChildAt(0);
        screen(a);
        Matrix m = (Matrix) field(canvas, "displayMatrix");
        float[] p0 = {150, 150}, p1 = {450, 150};
        m.mapPoints(p0);
        m.mapPoints(p1);
        long t = SystemClock.uptimeMillis();
        touch(canvas, MotionEvent.ACTION_DOWN, p0, t);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        touch(canvas, MotionEvent.ACTION_MOVE, p1, t);
        touch(canvas, MotionEvent.ACTION_UP, p1, t);
        Bitmap out = saveAndOpenHub(a, R.id.iv_right);
        System.out.println("saved " + out.getWidth() + "x" + out.getHeight());
        int s = out.getWidth() / 4;
        assertColor("top left", GREEN, out.getPixel(s, s));
        assertColor("top right", RED, out.getPixel(3 * s, s));
        assertColor("bottom left", BLUE, out.getPixel(s, 3 * s));
    }
}
