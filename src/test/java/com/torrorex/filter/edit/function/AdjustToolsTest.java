package com.torrorex.filter.edit.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.filter.FilterManager2;
import com.torrorex.filter.edit.model.EffectLayer;
import com.torrorex.filter.edit.model.LayerShape;
import com.torrorex.filter.edit.view.curve.BezierCurveView;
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
import java.util.List;

/** Each adjust tool and each filter category, opened from the hub, adds a full-size step on OK. */
@RunWith(RobolectricTestRunner.class)
public class AdjustToolsTest {
    static final int W = 64, H = 48;

    public static File writePhoto(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) b.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8) | 0x40);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The hub as the album or home page opens it: the photo path as the file data Uri. */
    public static MainEditActivity openHub(File photo) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class).setData(Uri.fromFile(photo));
        return Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20000, 300);
    }

    /** Taps the function with this id in the hub's list (after the tab or group that lists it) and starts its tool. */
    public static CommonEditActivity openTool(MainEditActivity hub, int tabOrGroup, List<LayerShape> list, int id) throws Exception {
        if (tabOrGroup == R.id.rv_groups) {
            RecyclerView groups = hub.findViewById(R.id.rv_groups);
            layout(groups);
            groups.getChildAt(0).performClick();
        } else {
            hub.findViewById(tabOrGroup).performClick();
        }
        RecyclerView functions = hub.findViewById(R.id.rv_functions);
        layout(functions);
        int pos = 0;
        while (list.get(pos).startX != id) pos++;
        functions.getChildAt(pos).performClick();
        Class<?> type = list.get(pos).viewClass;
        CommonEditActivity tool = (CommonEditActivity) TestApp.follow(hub, type.asSubclass(CommonEditActivity.class));
        idle();
        return tool;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    public static void drag(View v, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Drags the thumb (found by its tag) of a level or balance slider sideways. */
    static void dragThumb(View slider, String tag, float dx) {
        View h = slider.findViewWithTag(tag);
        drag(slider, (h.getLeft() + h.getRight()) / 2f, (h.getTop() + h.getBottom()) / 2f, dx, 0);
    }

    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            T t = find(((ViewGroup) root).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    static void pick(CommonEditActivity tool, int position) {
        RecyclerView list = find(tool.basicLayout, RecyclerView.class);
        layout(list);
        list.getChildAt(position).performClick();
    }

    static String pending(CommonEditActivity tool) {
        CacheOperation o = ImageWarmer.getInstance(tool).getOperation();
        return o == null ? "none" : o.opType + "/" + o.op + Arrays.toString(o.intParams) + Arrays.toString(o.floatParams);
    }

    /** Moves the tool's own control the way a user does, and waits until the change reaches the operation kept for the replay. */
    public static void change(CommonEditActivity tool, int id) {
        String before = pending(tool);
        move(tool, id);
        assertTrue("control reaches the replayed operation", TestApp.waitFor(() -> !pending(tool).equals(before)));
        // The curve screen shows its result on the canvas directly; the others blend it in as the overlay.
        assertTrue("preview shown", id == 204 || TestApp.waitFor(() -> tool.overlayBitmap != null));
        if (id <= 202 || id >= 209 && id <= 212) {
            // A slider's value is the operation's first parameter (daylighting's in tenths).
            CacheOperation o = ImageWarmer.getInstance(tool).getOperation();
            assertEquals(tool.currentSeekItem.lineSpacing, o.intParams.length > 0 ? o.intParams[0] : o.floatParams[0] * 10, 0.01);
        }
    }

    /** The selected entry's label takes another colour than the entry's selected background (its own or its row's). */
    public static void assertLabelReads(TextView label) {
        View entry = label.getBackground() != null ? label : (View) label.getParent();
        assertTrue(entry.isSelected());
        assertNotEquals("label on its background", ((ColorDrawable) entry.getBackground().getCurrent()).getColor(), label.getCurrentTextColor());
    }

    /** The view is laid out whole above the tool's strip of buttons, so that neither hides the other. */
    static void aboveStrip(CommonEditActivity tool, View v) {
        int[] at = new int[2], strip = new int[2];
        assertTrue("above the strip", TestApp.waitFor(() -> {
            v.getLocationInWindow(at);
            tool.basicLayout.getLocationInWindow(strip);
            return v.getHeight() > 0 && at[1] + v.getHeight() <= strip[1];
        }));
    }

    static void move(CommonEditActivity tool, int id) {
        if (id == 203) {
            for (int part : new int[]{R.id.iv_histogram, R.id.color_output_view}) aboveStrip(tool, tool.findViewById(part));
            dragThumb(tool.findViewById(R.id.color_input_view), "TAG_INPUT_LEFT", 40);
        } else if (id == 204) {
            BezierCurveView curve = find(tool.findViewById(R.id.layout_other), BezierCurveView.class);
            Canvas canvas = new Canvas(Bitmap.createBitmap(curve.getWidth(), curve.getHeight(), Bitmap.Config.ARGB_8888));
            curve.draw(canvas);
            float r = curve.getCircleRadius();
            drag(curve, r, curve.getHeight() - r, 0, -100);
            curve.draw(canvas);
        } else if (id == 205) {
            tool.findViewById(R.id.btn_shadow).performClick();
            idle();
            aboveStrip(tool, tool.superPlusLayout.findViewById(R.id.b_view));
            dragThumb(tool.superPlusLayout.findViewById(R.id.r_view), "TAG_OUTPUT_LEFT", 40);
        } else if (id == 207 || id == 208 || id == 213) {
            pick(tool, 1);
        } else {
            assertEquals(View.VISIBLE, tool.seekLayout.getVisibility());
            ViewGroup strip = (ViewGroup) tool.basicLayout.getChildAt(0);
            int i = 0;
            while (!strip.getChildAt(i).isSelected()) i++;
            assertLabelReads(strip.getChildAt(i).findViewById(R.id.tv_name));
            drag(tool.seekLayout, 100, 10, 3000, 0);
        }
    }

    /** OK (confirming the save ad when one shows) adds step 1 at the photo's full size, and the hub shows it. */
    public static void okAddsStep(CommonEditActivity tool, MainEditActivity hub) {
        // a preview still rendering holds no operation yet: OK then closes without a step
        assertTrue("preview done", TestApp.waitFor(() -> ImageWarmer.getInstance(tool).getPendingCount() > 0));
        tool.findViewById(R.id.iv_ok).performClick();
        Dialog ad = ShadowDialog.getLatestDialog();
        if (ad instanceof com.torrorex.filter.dialog.ConfirmDialog && ad.isShowing()) {
            ad.findViewById(R.id.tv_del).performClick();
        }
        assertTrue("finished", TestApp.waitFor(tool::isFinishing));
        assertEquals(2, EditHistory.getInstance().getSteps().size());
        int[] size = new int[4];
        CacheManager.getInstance(tool).readSize(size, 1);
        assertEquals(W + "x" + H, size[0] + "x" + size[1]);
        assertTrue("hub can undo", hub.findViewById(R.id.iv_undo).isEnabled());
    }

    @Test
    public void eachAdjustToolAddsAStep() throws Exception {
        File photo = writePhoto("adjust.png");
        List<LayerShape> adjust = EditFunctionRegistry.getInstance().getGroups().get(0).children;
        StringBuilder failures = new StringBuilder();
        for (int id : new int[]{201, 202, 203, 204, 205, 207, 208, 209, 210, 211, 212, 213}) {
            try {
                MainEditActivity hub = openHub(photo);
                final CommonEditActivity tool = openTool(hub, R.id.rv_groups, adjust, id);
                change(tool, id);
                okAddsStep(tool, hub);
            } catch (Throwable e) {
                failures.append(id).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    @Test
    public void colourTemperatureIntensityAndPickedColour() throws Exception {
        MainEditActivity hub = openHub(writePhoto("temperature.png"));
        final CommonEditActivity tool = openTool(hub, R.id.rv_groups, EditFunctionRegistry.getInstance().getGroups().get(0).children, 208);
        change(tool, 208);
        tool.seekTab.performClick();
        assertEquals("seek_color_temperature", tool.currentSeekItem.label);
        String preset = pending(tool);
        drag(tool.seekLayout, 100, 10, 3000, 0);
        assertTrue("intensity", TestApp.waitFor(() -> !pending(tool).equals(preset)));
        String intensity = pending(tool);
        ((ViewGroup) tool.basicLayout.getChildAt(0)).getChildAt(1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure).performClick();
        assertTrue("picked colour", TestApp.waitFor(() -> !pending(tool).equals(intensity)));
        okAddsStep(tool, hub);
    }

    @Test
    public void whiteBalanceFromAPickedGreyPoint() throws Exception {
        MainEditActivity hub = openHub(writePhoto("grey.png"));
        final CommonEditActivity tool = openTool(hub, R.id.rv_groups, EditFunctionRegistry.getInstance().getGroups().get(0).children, 207);
        tool.tabViews.get(1).performClick();
        assertTrue("centre point", TestApp.waitFor(() -> !pending(tool).equals("none")));
        String centre = pending(tool);
        View touch = find(tool.findViewById(R.id.layout_other), com.torrorex.filter.edit.view.visualtouchview.VisualTouchView.class);
        drag(touch, touch.getWidth() / 2f, touch.getHeight() / 2f, -40, -40);
        assertTrue("picked point", TestApp.waitFor(() -> !pending(tool).equals(centre)));
        okAddsStep(tool, hub);
    }

    @Test
    public void toolStartedWithoutItsFunctionIdCloses() throws Exception {
        openHub(writePhoto("plain.png"));
        Intent bare = new Intent(RuntimeEnvironment.getApplication(), com.torrorex.filter.edit.function.brightness.BrightnessActivity.class);
        assertTrue(Robolectric.buildActivity(com.torrorex.filter.edit.function.brightness.BrightnessActivity.class, bare).setup().get().isFinishing());
    }

    @Test
    public void eachFilterCategoryAddsAStep() throws Exception {
        File photo = writePhoto("filter.png");
        List<LayerShape> filters = EditFunctionRegistry.getInstance().getFilterFunctions();
        StringBuilder failures = new StringBuilder();
        for (LayerShape filter : filters) {
            try {
                MainEditActivity hub = openHub(photo);
                final CommonEditActivity tool = openTool(hub, R.id.tv_filters, filters, filter.startX);
                pick(tool, 1);
                assertTrue("filter previewed", TestApp.waitFor(() -> tool.overlayBitmap != null && !pending(tool).equals("none")));
                assertEquals("strength slider", "SEEK_VISUAL_MAIN", tool.currentSeekItem.label);
                drag(tool.seekLayout, 100, 10, -60, 0);
                okAddsStep(tool, hub);
            } catch (Throwable e) {
                failures.append(filter.startX).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    @Test
    public void gpuEffectFiltersReachTheirOperationAndOriginalDropsTheFilter() throws Exception {
        File photo = writePhoto("gpu.png");
        List<LayerShape> filters = EditFunctionRegistry.getInstance().getFilterFunctions();
        int gpuEffects = 0;
        for (LayerShape filter : filters) {
            List<EffectLayer> items = new FilterManager2(RuntimeEnvironment.getApplication()).getFiltersForType(RuntimeEnvironment.getApplication(), filter.startX);
            MainEditActivity hub = null;
            CommonEditActivity tool = null;
            for (int pos = 0; pos < items.size(); pos++) {
                int count = items.get(pos).count;
                if (count < 1000) continue;
                if (tool == null) tool = openTool(hub = openHub(photo), R.id.tv_filters, filters, filter.startX);
                pick(tool, pos);
                CommonEditActivity shown = tool;
                assertTrue("filter " + count, TestApp.waitFor(() -> pending(shown).startsWith("OP_GPUEFFECT/" + (count - 1000) + "[")));
                gpuEffects++;
            }
            if (tool != null) okAddsStep(tool, hub);
        }
        assertEquals("1004, 1013, 1001, 1005, 1013 and 1012 listed", 6, gpuEffects);

        // People: filter 1, then "Original": OK closes on the unfiltered photo without a step.
        MainEditActivity hub = openHub(photo);
        CommonEditActivity tool = openTool(hub, R.id.tv_filters, filters, EditFunctionRegistry.FILTER_PEOPLE);
        pick(tool, 1);
        assertTrue("filter 1 previewed", TestApp.waitFor(() -> !pending(tool).equals("none")));
        pick(tool, 0);
        assertTrue("original shown", TestApp.waitFor(() -> tool.overlayBitmap == tool.srcBitmap && pending(tool).equals("none")));
        tool.findViewById(R.id.iv_ok).performClick();
        assertTrue("finished", TestApp.waitFor(tool::isFinishing));
        assertEquals(1, EditHistory.getInstance().getSteps().size());
    }

    @Test
    public void colourPickerBuiltWithoutAColour() throws Exception {
        MainEditActivity hub = openHub(writePhoto("no_colour.png"));
        assertNotNull(com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(hub).build());
    }
}
