package com.torrorex.filter.edit.function;

import static com.torrorex.filter.edit.function.ArtToolsTest.*;
import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.function.hsl.HSLActivity;
import com.torrorex.filter.edit.function.lensblur.LensBlurActivity;
import com.torrorex.filter.edit.view.lensblur.BlurCircleView;
import com.torrorex.filter.edit.view.lensblur.LensBlurPanel;
import com.torrorex.photo.image.config.ImageRenderConfig;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.MaskParams;
import com.torrorex.photo.image.processor.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Lens blur and HSL save at full size through the Java channel. */
@RunWith(RobolectricTestRunner.class)
public class LensBlurHslTest {

    /** Waits for a preview render of the focus mask after the view's layout (one before it has no focus yet). */
    static LensBlurPanel lensBlur(LensBlurActivity tool) {
        LensBlurPanel panel = find(tool.canvasLayout, LensBlurPanel.class);
        assertTrue("first render", TestApp.waitFor(() -> panel.getMaskModel() != null && panel.getCx() > 0 && panel.getFocus() < W));
        return panel;
    }

    /** Waits until the preview has rendered the given mask model. */
    static void rendered(LensBlurPanel panel, MaskParams.MaskMode mode) {
        assertTrue(mode + " rendered", TestApp.waitFor(() -> panel.getMaskModel() == mode));
    }

    /** The saved step is sharp (the photo's own pixel) at the first point and blurred at the second. */
    static void sharpAndBlurred(Bitmap step, LensBlurActivity tool, int sx, int sy, int bx, int by) {
        Bitmap photo = CacheManager.getInstance(tool).loadBitmap("0");
        assertEquals("sharp", Integer.toHexString(photo.getPixel(sx, sy)), Integer.toHexString(step.getPixel(sx, sy)));
        assertNotEquals("blurred", Integer.toHexString(photo.getPixel(bx, by)), Integer.toHexString(step.getPixel(bx, by)));
    }

    @Test
    public void lensBlurCircleFollowsTheTouchedFocus() throws Exception {
        LensBlurActivity tool = open(301);
        LensBlurPanel panel = lensBlur(tool);
        int cx = panel.getCx();
        // drag the circle by its middle a quarter of the width to the left
        View circle = find(panel, BlurCircleView.class);
        touch(panel, (circle.getLeft() + circle.getRight()) / 2f, (circle.getTop() + circle.getBottom()) / 2f, -panel.getWidth() / 4f, 0);
        assertTrue("focus moved", TestApp.waitFor(() -> panel.getCx() < cx - 10));
        int fx = panel.getCx() * W / tool.srcBitmap.getWidth(), fy = panel.getCy() * H / tool.srcBitmap.getHeight();
        sharpAndBlurred(ok(tool, R.id.iv_ok), tool, fx, fy, W - 4, fy);
    }

    @Test
    public void lensBlurModesAndInvert() throws Exception {
        int[] models = {R.id.btn_model_linear, R.id.btn_model_mirror, R.id.btn_type_invert};
        StringBuilder failures = new StringBuilder();
        for (int model : models) {
            try {
                LensBlurActivity tool = open(301);
                LensBlurPanel panel = lensBlur(tool);
                tool.findViewById(model).performClick();
                if (model == R.id.btn_model_linear) {
                    // one side of the line through the middle stays sharp, the other is blurred
                    rendered(panel, MaskParams.MaskMode.Linear);
                    sharpAndBlurred(ok(tool, R.id.iv_ok), tool, W / 2, 4, W / 2, H - 4);
                } else if (model == R.id.btn_model_mirror) {
                    // a sharp band through the middle, blurred on both sides
                    rendered(panel, MaskParams.MaskMode.Mirror);
                    Bitmap step = ok(tool, R.id.iv_ok);
                    sharpAndBlurred(step, tool, W / 2, H / 2, W / 2, 4);
                    sharpAndBlurred(step, tool, W / 2, H / 2, W / 2, H - 4);
                } else {
                    // inverted circle: the focus is blurred and the rest sharp
                    idle();
                    sharpAndBlurred(ok(tool, R.id.iv_ok), tool, 4, 4, W / 2, H / 2);
                }
            } catch (Throwable e) {
                failures.append(tool(model)).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }

    static String tool(int model) {
        return model == R.id.btn_model_linear ? "linear" : model == R.id.btn_model_mirror ? "mirror" : "invert";
    }

    /** Records the HSL calls that the Java channel hands to the registered renderer. */
    static List<Object[]> spyHsl() {
        ImageProcessor real = ImageRenderConfig.getRenderer();
        List<Object[]> calls = new CopyOnWriteArrayList<>();
        ImageRenderConfig.setRenderer((ImageProcessor) Proxy.newProxyInstance(ImageProcessor.class.getClassLoader(),
                new Class<?>[]{ImageProcessor.class}, (proxy, method, args) -> {
                    if (method.getName().equals("applyAdjust")) calls.add(args);
                    return method.invoke(real, args);
                }));
        return calls;
    }

    /** OK saves once through the Java channel, on the full-size image; returns the 22 values and the flag. */
    static String hslSave(HSLActivity tool) {
        List<Object[]> calls = spyHsl();
        ok(tool, R.id.iv_right);
        assertEquals(1, calls.size());
        Object[] a = calls.get(0);
        assertEquals(W, ((Bitmap) a[1]).getWidth());
        StringBuilder values = new StringBuilder();
        for (int i = 3; i < a.length; i++) values.append(a[i]).append(i < a.length - 1 ? "," : "");
        return values.toString();
    }

    @Test
    public void hslPresetSavesItsValues() throws Exception {
        HSLActivity tool = open(206);
        RecyclerView presets = find(tool.findViewById(R.id.layout_bottom), RecyclerView.class);
        layout(presets);
        presets.getChildAt(1).performClick();
        idle();
        assertEquals("215,25,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,100,true", hslSave(tool));
    }

    @Test
    public void hslColourRangeSavesTheSliderValuesFromTheMaskTab() throws Exception {
        HSLActivity tool = open(206);
        tool.findViewById(R.id.tv_param).performClick();
        RecyclerView colours = find(tool.findViewById(R.id.layout_bottom), RecyclerView.class);
        layout(colours);
        colours.getChildAt(1).performClick(); // red
        idle();
        View hue = tool.findViewById(R.id.seek_bar_h);
        View thumb = hue.findViewWithTag("TAG_OUTPUT_LEFT");
        touch(hue, (thumb.getLeft() + thumb.getRight()) / 2f, (thumb.getTop() + thumb.getBottom()) / 2f, 40, 0);
        String redHue = ((TextView) tool.findViewById(R.id.seek_value_h)).getText().toString();
        assertNotEquals("0", redHue);
        // the mask tab keeps the values of the tab before it
        tool.findViewById(R.id.tv_mask).performClick();
        idle();
        assertEquals("0,0,0," + redHue + ",0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,100,false", hslSave(tool));
    }
}
