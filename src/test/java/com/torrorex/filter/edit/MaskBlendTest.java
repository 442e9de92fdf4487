package com.torrorex.filter.edit;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.function.AdjustToolsTest;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.edit.function.collage.CollageTest;
import com.torrorex.filter.edit.view.maskview.MaskPaintView;
import com.torrorex.filter.edit.view.maskview.ToolManager;
import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.effect.CacheSaveAction;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditCallback;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.ImageOperation;
import com.torrorex.photo.image.engine.MaskParams;
import com.torrorex.photo.image.engine.OperationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The mask rule: on an edit screen's canvas the effect first shows everywhere, and the eraser
 * brings the source back under its stroke, in the preview and in the full-size replay on OK.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskBlendTest {
    static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

    static Bitmap fill(int size, int color) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    static void draw(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Equal up to the soft brush's rounding. */
    static void assertNear(String what, int expected, int actual) {
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(what + " " + Integer.toHexString(actual), expected >>> shift & 0xFF, actual >>> shift & 0xFF, 3);
        }
    }

    /** The mask tab's fill button is named for what its next tap does: the first takes the effect off the whole photo. */
    @Test
    public void fillButtonIsNamedForItsNextTap() throws Exception {
        MainEditActivity hub = AdjustToolsTest.openHub(AdjustToolsTest.writePhoto("fill.png"));
        CommonEditActivity tool = AdjustToolsTest.openTool(hub, R.id.tv_quick, EditFunctionRegistry.getInstance().getQuickFunctions(), 201);
        ((ViewGroup) tool.findViewById(R.id.layout_tabs)).getChildAt(1).performClick();
        MaskPaintView canvas = AdjustToolsTest.find(tool.findViewById(R.id.layout_canvas), MaskPaintView.class);
        TextView label = tool.findViewById(R.id.tv_fill);
        // a white mask shows the source, a black one the effect
        for (int[] step : new int[][]{{R.string.visual_mask_clean, Color.WHITE}, {R.string.visual_mask_fill, Color.BLACK}}) {
            assertEquals(tool.getString(step[0]), label.getText().toString());
            tool.findViewById(R.id.btn_fill).performClick();
            assertEquals(step[1], canvas.getMaskBitmap().getPixel(0, 0));
        }
    }

    @Test
    public void eraserStrokeKeepsTheSourceInPreviewAndReplay() {
        Context app = RuntimeEnvironment.getApplication();
        // Source red, effect blue, as CommonEditActivity hands them to its canvas.
        MaskPaintView canvas = new MaskPaintView(app, fill(100, RED), fill(100, BLUE));
        canvas.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 100, 100);
        draw(canvas);
        canvas.setIsEdit(true);
        canvas.setMask(ToolManager.findToolByName("PAINT_SRC"));
        // A stroke across the middle; the view draws between the finger's moves.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 50, 0));
        for (int x = 10; x <= 100; x += 10) {
            canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 50, 0));
            draw(canvas);
        }
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 50, 0));
        canvas.refresh();
        draw(canvas);
        Bitmap shown = canvas.getTempBitmap();
        assertNear("effect outside the stroke", BLUE, shown.getPixel(50, 5));
        assertNear("source under the stroke", RED, shown.getPixel(50, 50));

        // The replay of a blur outside a focus circle at (50, 50), limited by that mask at 4x size.
        BitmapCache cache = CacheManager.getInstance(app);
        Bitmap full = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) for (int y = 0; y < 400; y++) full.setPixel(x, y, x % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
        cache.saveBitmap(full, "30");
        cache.saveBitmap(canvas.getMaskBitmap(), "CACHE_TAG_MASK");
        Bitmap preview = Bitmap.createScaledBitmap(full, 100, 100, false);
        EditEngine lens = (EditEngine) OperationFactory.createNativeOperation(app, EditConstants.OpType.OP_EDITJAVA);
        ((ImageOperation) lens).prepare();
        ((ImageOperation) lens).setPrepared(true);
        lens.maskBlur(preview, preview.copy(Bitmap.Config.ARGB_8888, true), MaskParams.MaskMode.Circle,
                50, 50, 0, 10, 0, true, 100, BaseProcess.ProcessMode.Normal);
        CacheSaveAction save = new CacheSaveAction(app, ImageWarmer.getInstance(app).getOperation());
        save.setParam(EditConstants.CacheKey.Cache_Src, "30");
        save.setParam(EditConstants.CacheKey.Cache_Dest, "31");
        save.setTag("CACHE_TAG_MASK");
        final int[] status = {1};
        save.setListener(new EditCallback() {
            public void onProgress(int progress) { status[0] = progress; }
            public void onComplete(String path) { }
            public void onError(int code) { status[0] = code; }
        });
        assertEquals(0, save.execute(400, 400));
        assertTrue(TestApp.waitFor(() -> status[0] != 1));
        assertEquals(0, status[0]);
        Bitmap saved = cache.loadBitmap("31");
        assertNear("source under the stroke", full.getPixel(351, 200), saved.getPixel(351, 200));
        assertNotEquals("blurred outside it", full.getPixel(351, 20), saved.getPixel(351, 20));
    }

    /** A photo larger than the canvas on both axes is shown whole: 300x260 in 100x80 fits by height. */
    @Test
    public void largerPhotoFitsInsideTheCanvas() {
        Context app = RuntimeEnvironment.getApplication();
        Bitmap src = Bitmap.createBitmap(300, 260, Bitmap.Config.ARGB_8888);
        MaskPaintView canvas = new MaskPaintView(app, src, src.copy(Bitmap.Config.ARGB_8888, true));
        canvas.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        canvas.layout(0, 0, 100, 80);
        draw(canvas);
        float scale = CollageTest.field(canvas, "scale");
        assertTrue("shown " + 300 * scale + "x" + 260 * scale, 300 * scale <= 100.5f && 260 * scale <= 80.5f);
    }
}
