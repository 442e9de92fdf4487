package com.torrorex.photo.image;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import com.torrorex.photo.image.effect.CacheSaveAction;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.AdjustOperation;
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
import org.robolectric.annotation.GraphicsMode;

/**
 * Rules the edit tools rest on: the disk cache, the Java channel's dispatch and the full-size
 * replay of a preview operation. Native graphics, so that Canvas draws real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EngineRulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    static Bitmap gradient(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, 0xFF000000 | (x * 5 << 16) | (y * 7 << 8) | 0x40);
        return b;
    }

    static Bitmap stripes(int size) {
        Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < size; y++) for (int x = 0; x < size; x++) b.setPixel(x, y, x % 2 == 0 ? 0xFF000000 : 0xFFFFFFFF);
        return b;
    }

    @Test
    public void cacheEntryRoundTripsUnderItsKey() {
        BitmapCache cache = CacheManager.getInstance(app);
        Bitmap b = gradient(37, 21);
        b.setPixel(0, 0, 0x80FF0000);
        assertTrue(cache.saveBitmap(b, 7));
        Bitmap back = cache.loadBitmap("7");
        assertEquals(37, back.getWidth());
        assertEquals(21, back.getHeight());
        assertEquals(b.getPixel(0, 0), back.getPixel(0, 0));
        assertEquals(b.getPixel(36, 20), back.getPixel(36, 20));
        int[] size = new int[4];
        assertTrue(cache.readSize(size, 7));
        assertArrayEquals(new int[]{37, 21, 148, 1}, size);
        assertTrue(cache.remove("7"));
        assertNull(cache.loadBitmap(7 + ""));
        assertFalse(cache.readSize(size, "7"));
    }

    @Test
    public void javaChannelDispatchesByOpCode() {
        Bitmap src = gradient(40, 30);
        Bitmap dst = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        EditEngine java = (EditEngine) OperationFactory.createNativeOperation(app, EditConstants.OpType.OP_EDITJAVA);
        assertEquals(0, java.rotate(src, dst, true, false, 0, false));
        assertEquals(src.getPixel(0, 7), dst.getPixel(39, 7));
        assertEquals(-31, BitmapEngine.process(src, dst, null, new int[0], new float[0], EditConstants.OpType.OP_EDITJAVA,
                EditConstants.EditJavaOp.EditJava_Test.ordinal(), true, 0, null));
        AdjustOperation adjust = (AdjustOperation) OperationFactory.createNativeOperation(app, EditConstants.OpType.OP_ADJUST);
        assertEquals(0, adjust.adjustBrightnessContrast(src, dst, 50, 50));
    }

    @Test
    public void previewParamsScaleToTheFullSizeReplay() {
        BitmapCache cache = CacheManager.getInstance(app);
        Bitmap full = stripes(400);
        cache.saveBitmap(full, "40");
        Bitmap preview = stripes(100);
        EditEngine lens = (EditEngine) OperationFactory.createNativeOperation(app, EditConstants.OpType.OP_EDITJAVA);
        ((ImageOperation) lens).prepare();
        ((ImageOperation) lens).setPrepared(true);
        assertEquals(0, lens.maskBlur(preview, preview.copy(Bitmap.Config.ARGB_8888, true), MaskParams.MaskMode.Circle,
                50, 50, 0, 20, 0, true, 100, BaseProcess.ProcessMode.Normal));
        CacheSaveAction save = new CacheSaveAction(app, ImageWarmer.getInstance(app).getOperation());
        save.setParam(EditConstants.CacheKey.Cache_Src, "40");
        save.setParam(EditConstants.CacheKey.Cache_Dest, "41");
        final int[] status = {1};
        save.setListener(new EditCallback() {
            public void onProgress(int progress) { status[0] = progress; }
            public void onComplete(String path) { }
            public void onError(int code) { status[0] = code; }
        });
        assertEquals(0, save.execute(400, 400));
        for (int i = 0; i < 100 && status[0] == 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try { Thread.sleep(100); } catch (InterruptedException e) { break; }
        }
        assertEquals(0, status[0]);
        Bitmap saved = cache.loadBitmap("41");
        // The focus circle (50, 50, radius 20) on the 100 px preview is (200, 200, radius 80) at 400 px.
        assertEquals(full.getPixel(261, 200), saved.getPixel(261, 200));
        assertNotEquals(full.getPixel(350, 200), saved.getPixel(350, 200));
    }
}
