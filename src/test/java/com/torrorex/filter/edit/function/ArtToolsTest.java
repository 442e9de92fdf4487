package com.torrorex.filter.edit.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.model.LayerShape;
import com.torrorex.filter.edit.view.visualtouchview.VisualTouchView;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.effect.CacheOperation;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The photo and art tools, opened from the hub, add a full-size step on OK; their kinds, presets and modes. */
@RunWith(RobolectricTestRunner.class)
public class ArtToolsTest {
    /** Larger than Robolectric's screen allows for the preview, so a full-size step is told apart. */
    static final int W = 600, H = 400;

    /** A checkerboard of 8 px squares: any blur turns it grey. */
    static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "art.png");
        if (f.isFile()) return f;
        f.getParentFile().mkdirs();
        int[] px = new int[W * H];
        for (int i = 0; i < px.length; i++) px[i] = ((i % W) / 8 + (i / W) / 8) % 2 == 0 ? 0xFFF0F0F0 : 0xFF202020;
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(px, W, H, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20000, 300);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Opens the hub on the photo, taps the function's group and the function, and follows the tool it starts. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class).setData(Uri.fromFile(photo()));
        MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
        int group = id / 100 - 2;
        RecyclerView groups = hub.findViewById(R.id.rv_groups);
        layout(groups);
        groups.getChildAt(group).performClick();
        List<LayerShape> list = EditFunctionRegistry.getInstance().getGroups().get(group).children;
        int pos = 0;
        while (list.get(pos).startX != id) pos++;
        RecyclerView functions = hub.findViewById(R.id.rv_functions);
        layout(functions);
        functions.getChildAt(pos).performClick();
        T tool = (T) TestApp.follow(hub, list.get(pos).viewClass.asSubclass(Activity.class));
        idle();
        return tool;
    }

    static CacheOperation pending(Activity tool) {
        return ImageWarmer.getInstance(tool).getOperation();
    }

    static String describe(CacheOperation o) {
        return o == null ? "none" : o.opType + "/" + o.op + Arrays.toString(o.intParams) + Arrays.toString(o.floatParams);
    }

    /** The preview has recorded a new operation (a preview clears the old one first). */
    static boolean changed(Activity tool, String before) {
        return pending(tool) != null && !describe(pending(tool)).equals(before);
    }

    /** Taps an entry of the tool's list and waits until the preview has recorded its operation for the replay. */
    static CacheOperation pick(CommonEditActivity tool, int position) {
        String before = describe(pending(tool));
        RecyclerView list = find(tool.basicLayout, RecyclerView.class);
        layout(list);
        list.getChildAt(position).performClick();
        assertTrue("entry " + position + " previewed", TestApp.waitFor(() -> tool.overlayBitmap != null && changed(tool, before)));
        return pending(tool);
    }

    static void touch(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** OK (confirming the save ad when one shows) closes the tool with step 1 at the photo's full size; returns it. */
    static Bitmap ok(Activity tool, int okId) {
        tool.findViewById(okId).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad instanceof ConfirmDialog && ad.isShowing()) ad.findViewById(R.id.tv_del).performClick();
        assertTrue("finished", TestApp.waitFor(tool::isFinishing));
        assertEquals(2, EditHistory.getInstance().getSteps().size());
        int[] size = new int[4];
        CacheManager.getInstance(tool).readSize(size, 1);
        assertEquals(W + "x" + H, size[0] + "x" + size[1]);
        return CacheManager.getInstance(tool).loadBitmap("1");
    }

    @Test
    public void eachToolAddsAFullSizeStep() throws Exception {
        StringBuilder failures = new StringBuilder();
        for (int id : new int[]{302, 303, 401, 402, 403, 404, 405, 406}) {
            try {
                CommonEditActivity tool = open(id);
                if (id == 406) {
                    drag(tool, 200); // the size slider opens first
                } else {
                    pick(tool, id == 302 ? 3 : 1);
                }
                ok(tool, R.id.iv_ok);
            } catch (Throwable e) {
                failures.append(id).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    @Test
    public void blurKindsReachTheirOwnOperationAndTheTouchSetsTheCentre() throws Exception {
        CommonEditActivity tool = open(302);
        Set<String> ops = new HashSet<>();
        CacheOperation op = null;
        for (int kind = 1; kind <= 10; kind++) {
            op = pick(tool, kind);
            ops.add(op.opType + "/" + op.op);
        }
        assertEquals("ten kinds, ten operations", 10, ops.size());
        assertEquals("median runs in the PS family", EditConstants.OpType.OP_PS, op.opType);

        pick(tool, 4); // zoom: its centre comes from the touch
        tool.tabViews.get(1).performClick();
        ((ViewGroup) tool.basicLayout.getChildAt(0)).getChildAt(4).performClick(); // location
        idle();
        VisualTouchView touchView = find(tool.findViewById(R.id.layout_other), VisualTouchView.class);
        assertEquals(View.VISIBLE, touchView.getVisibility());
        int tw = touchView.getWidth(), th = touchView.getHeight(), vw = tool.srcBitmap.getWidth(), vh = tool.srcBitmap.getHeight();
        float scale = Math.min((float) tw / vw, (float) th / vh);
        // the middle of the image's right half, on the fit-centred image
        float x = tw / 2f + scale * vw / 4, y = th / 2f;
        String before = describe(pending(tool));
        touch(touchView, x - 20, y, 20, 0);
        assertTrue(TestApp.waitFor(() -> changed(tool, before)));
        op = pending(tool);
        assertEquals(3 * vw / 4f, op.intParams[1], 1.5);
        assertEquals(vh / 2f, op.intParams[2], 1.5);
        ok(tool, R.id.iv_ok);
    }

    @Test
    public void blackAndWhitePresetsAndTheOriginalEntry() throws Exception {
        CommonEditActivity tool = open(303);
        Set<Integer> ops = new HashSet<>();
        for (int preset = 1; preset <= 5; preset++) {
            CacheOperation op = pick(tool, preset);
            assertEquals(EditConstants.OpType.OP_DECOLOR, op.opType);
            ops.add(op.op);
            if (preset == 2) assertEquals("contrast keeps its threshold", "[64][0.05]", Arrays.toString(op.intParams) + Arrays.toString(op.floatParams));
        }
        assertEquals(5, ops.size());
        // back to the original: nothing is left to replay, so OK closes without a step
        RecyclerView list = find(tool.basicLayout, RecyclerView.class);
        list.getChildAt(0).performClick();
        assertTrue(TestApp.waitFor(() -> pending(tool) == null));
        tool.findViewById(R.id.iv_ok).performClick();
        assertTrue(TestApp.waitFor(tool::isFinishing));
        assertEquals(1, EditHistory.getInstance().getSteps().size());
    }

    @Test
    public void colourPencilModes() throws Exception {
        CommonEditActivity tool = open(402);
        int sketch = EditConstants.OpenCvOp.Opencv_ExMtxxLifeSketch.ordinal(), pencil = EditConstants.OpenCvOp.Opencv_ExPencilDrawing.ordinal();
        // sketch and colour pencil blend a texture from the assets, kept in the cache for the full-size replay
        String[] expected = {sketch + "[100, 0]", sketch + "[100, 1]", pencil + "[1]", pencil + "[0]"};
        for (int mode = 1; mode <= 4; mode++) {
            CacheOperation op = pick(tool, mode);
            assertEquals(expected[mode - 1], op.op + Arrays.toString(op.intParams));
            if (mode <= 2) {
                int[] size = new int[4];
                CacheManager.getInstance(tool).readSize(size, op.maskCacheName);
                assertTrue("texture cached", size[0] > 0);
            }
        }
        ok(tool, R.id.iv_ok);
    }

    /** Drags the tool's slider and waits for the re-render; returns the slider's value. */
    static int drag(CommonEditActivity tool, float dx) {
        String before = describe(pending(tool));
        touch(tool.seekLayout, 1000, 10, dx, 0);
        assertTrue("slider reaches the operation", TestApp.waitFor(() -> changed(tool, before)));
        return tool.currentSeekItem.lineSpacing;
    }

    @Test
    public void sketchAndAbstractSlidersReachTheOperation() throws Exception {
        CommonEditActivity sketch = open(403);
        assertEquals("[25, 0]", Arrays.toString(pick(sketch, 2).intParams));
        sketch.tabViews.get(1).performClick(); // the radius of sketch II
        int radius = drag(sketch, 300);
        assertNotEquals(25, radius);
        assertEquals("[" + radius + ", 0]", Arrays.toString(pending(sketch).intParams));
        sketch.tabViews.get(0).performClick();
        assertEquals("a new kind starts from radius 25", "[25, 1]", Arrays.toString(pick(sketch, 4).intParams));
        ok(sketch, R.id.iv_ok);

        CommonEditActivity art = open(405);
        assertEquals("gta5: kernel 5 sent as 11", "[11, 11, 4, 50]", Arrays.toString(pick(art, 1).intParams));
        art.tabViews.get(1).performClick();
        ((ViewGroup) art.basicLayout.getChildAt(0)).getChildAt(1).performClick(); // kernel size
        int kernel = drag(art, -300);
        assertEquals("[11, " + (kernel * 2 + 1) + ", 4, 50]", Arrays.toString(pending(art).intParams));
        ok(art, R.id.iv_ok);
    }
}
