package com.torrorex.filter.edit.function.sticker;

import static com.torrorex.filter.edit.function.collage.CollageTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.function.overlay.DecalLibrary;
import com.torrorex.filter.edit.view.sticker.StickerItem;
import com.torrorex.filter.edit.view.sticker.StickerView;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.config.ImageRenderConfig;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditCallback;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.image.processor.ImageProcessor;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Stickers over a photo, and the text and decal drawing of the Java channel. */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {

    static final int GREEN = 0xFF20C020, GREY = 0xFFD0D0D0, PKG2_STICKER1 = 0xFF5C6BC0;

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

    static void png(File f, Bitmap b) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** A downloaded package as the resource centre leaves it, with one sticker: red left half, green right half. */
    static void downloadedPackage() throws Exception {
        File pkg = new File(ResourcePaths2.getStickerPackagePath(), "sticker_pkg_901");
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        b.eraseColor(RED);
        Canvas c = new Canvas(b);
        c.clipRect(50, 0, 100, 100);
        c.drawColor(GREEN);
        png(new File(pkg, "sticker_thumb.jpg"), b);
        png(new File(pkg, "sticker_1/sticker.png"), b);
        png(new File(pkg, "sticker_1/sticker_thumb.jpg"), b);
    }

    /** A one-finger drag on the sticker canvas between two points of the picture; the screen is drawn at each move. */
    static void drag(StickerView v, float x0, float y0, float x1, float y1) {
        float s = field(v, "scale"), ox = field(v, "offsetX"), oy = field(v, "offsetY");
        Canvas frame = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        long t = SystemClock.uptimeMillis();
        touch(v, MotionEvent.ACTION_DOWN, new float[]{ox + x0 * s, oy + y0 * s}, t);
        for (int i = 1; i <= 4; i++) {
            touch(v, MotionEvent.ACTION_MOVE, new float[]{ox + (x0 + (x1 - x0) * i / 4) * s, oy + (y0 + (y1 - y0) * i / 4) * s}, t);
            v.draw(frame);
        }
        touch(v, MotionEvent.ACTION_UP, new float[]{ox + x1 * s, oy + y1 * s}, t);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tapAt(StickerView v, float x, float y) {
        drag(v, x, y, x, y);
    }

    /** Opens the alpha bar of the param panel; returns the alpha it shows. */
    static int alphaOnBar(StickerActivity a) {
        View button = a.bottomLayout.findViewById(R.id.btn_alpha);
        if (button.isSelected()) button.performClick();
        button.performClick();
        assertEquals(View.VISIBLE, a.seekLayout.getVisibility());
        return a.progressBar.getProgress() + 1; // the bar starts at alpha 1
    }

    static int indexOf(List<StickerResource> packages, int id) {
        for (int i = 0; i < packages.size(); i++) if (packages.get(i).id == id) return i;
        return -1;
    }

    @Test
    public void twoStickersMovedFlippedFadedAndMaskedAreSaved() throws Exception {
        downloadedPackage();
        StickerActivity a = start(StickerActivity.class, pickFromHome(1, photo("s.png", GREY)));
        assertTrue(TestApp.waitFor(() -> a.backgroundLoaded));
        screen(a);
        StickerView canvas = a.stickerView;
        Bitmap base = field(canvas, "baseBitmap");
        int w = base.getWidth(), h = base.getHeight();

        // the downloaded package's sticker, moved to the left
        tapRow(a.stickerList, indexOf(a.stickerItems, 901));
        tapRow(a.stickerList, 1);
        StickerItem halves = canvas.getCurrent();
        assertTrue(halves.packageName.startsWith(StickerLoader.DISK_PREFIX));
        drag(canvas, w / 2f, h / 2f, w / 4f, h / 2f);
        // a built-in one, moved to the right
        tapRow(a.stickerList, 0); // back to the packages
        tapRow(a.stickerList, indexOf(a.stickerItems, 2));
        tapRow(a.stickerList, 1);
        StickerItem blue = canvas.getCurrent();
        assertEquals(StickerLoader.LOCAL_PREFIX + "sticker-package/sticker_pkg_2/sticker_1/sticker.png", blue.packageName);
        drag(canvas, w / 2f, h / 2f, 3 * w / 4f, h / 2f);

        // the first one again: flip it and fade it to about half
        tapAt(canvas, w / 4f, h / 2f);
        assertSame(halves, canvas.getCurrent());
        a.findViewById(R.id.tv_param).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.bottomLayout.findViewById(R.id.btn_convert).performClick();
        a.bottomLayout.findViewById(R.id.btn_alpha).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View seek = a.seekLayout;
        long t = SystemClock.uptimeMillis();
        float sw = seek.getWidth();
        assertTrue(sw > 0);
        touch(seek, MotionEvent.ACTION_DOWN, new float[]{0.9f * sw, 5}, t);
        touch(seek, MotionEvent.ACTION_MOVE, new float[]{0.45f * sw, 5}, t);
        touch(seek, MotionEvent.ACTION_UP, new float[]{0.45f * sw, 5}, t);
        assertTrue(halves.flipped);
        int alpha = halves.alpha;
        assertTrue("alpha " + alpha, alpha > 30 && alpha < 70);
        // the bar shows the selected sticker's own alpha
        tapAt(canvas, 3 * w / 4f, h / 2f);
        assertSame(blue, canvas.getCurrent());
        assertEquals(100, alphaOnBar(a));
        tapAt(canvas, w / 4f, h / 2f);
        assertEquals(alpha, alphaOnBar(a));

        // the mask brush paints the photo back over the middle of the blue one
        a.findViewById(R.id.tv_mask).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        drag(canvas, 3 * w / 4f, h / 2f - 20, 3 * w / 4f, h / 2f + 20);

        Bitmap out = saveAndOpenHub(a, R.id.iv_right);
        float s = (float) out.getWidth() / w;
        assertEquals((float) h / w, (float) out.getHeight() / out.getWidth(), 0.01f);
        int side = Math.min(w, h) / 4; // a new sticker is a quarter of the shorter side wide
        int left = out.getPixel((int) ((w / 4f - side / 4f) * s), (int) (h / 2f * s));
        int right = out.getPixel((int) ((w / 4f + side / 4f) * s), (int) (h / 2f * s));
        assertColor("flipped: green on the left, faded", blend(GREEN, GREY, alpha), left);
        assertColor("flipped: red on the right, faded", blend(RED, GREY, alpha), right);
        assertColor("blue sticker", PKG2_STICKER1, out.getPixel((int) ((3 * w / 4f - 0.42f * side) * s), (int) (h / 2f * s)));
        assertColor("photo painted back over it", GREY, out.getPixel((int) (3 * w / 4f * s), (int) (h / 2f * s)));
        assertColor("photo", GREY, out.getPixel((int) (w / 2f * s), (int) (h / 8f * s)));
    }

    static int blend(int fg, int bg, int percent) {
        int[] c = new int[3];
        for (int i = 0; i < 3; i++) {
            int f = fg >> (16 - 8 * i) & 0xFF, b = bg >> (16 - 8 * i) & 0xFF;
            c[i] = (f * percent + b * (100 - percent)) / 100;
        }
        return 0xFF000000 | c[0] << 16 | c[1] << 8 | c[2];
    }

    /** Runs one call of the EditJava client on the cached background and returns its result (status 0 expected). */
    static Bitmap runEditJava(Bitmap background, java.util.function.Consumer<EditEngine> call) {
        Context ctx = RuntimeEnvironment.getApplication();
        BitmapCache cache = CacheManager.getInstance(ctx);
        cache.saveBitmap(background, "java_src");
        cache.remove("java_dst");
        int[] status = {Integer.MIN_VALUE};
        EditEngine engine = (EditEngine) OperationFactory.createRemoteOperation(ctx, EditConstants.OpType.OP_EDITJAVA);
        engine.setCallback(new EditCallback() {
            public void onProgress(int progress) { status[0] = progress; }
            public void onComplete(String path) { }
            public void onError(int code) { status[0] = code; }
        });
        engine.setCache(EditConstants.CacheKey.Cache_Path, cache.getCachePath());
        engine.setCache(EditConstants.CacheKey.Cache_Src, "java_src");
        engine.setCache(EditConstants.CacheKey.Cache_Dest, "java_dst");
        call.accept(engine);
        assertTrue(TestApp.waitFor(() -> status[0] != Integer.MIN_VALUE));
        assertEquals(0, status[0]);
        return cache.loadBitmap("java_dst");
    }

    static int count(Bitmap b, int color, int l, int t, int r, int bottom) {
        int n = 0;
        for (int y = t; y < bottom; y++) for (int x = l; x < r; x++) if (distance(color, b.getPixel(x, y)) < 60) n++;
        return n;
    }

    @Test
    public void javaChannelDrawsTextAndDecals() throws Exception {
        Bitmap background = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        background.eraseColor(0xFFFFFFFF);
        ImageProcessor renderer = ImageRenderConfig.getRenderer();

        ImageProcessor.TextItem text = new ImageProcessor.TextItem();
        text.matrix = new Matrix();
        text.centerX = 280;
        text.centerY = 200;
        text.scale = text.scaleX = text.scaleY = 1;
        text.align = 1;
        text.textColor = RED;
        text.textAlpha = 100;
        text.fontPath = "asset:font/KOMIKAX.ttf";
        text.text = "HELLO";
        text.texturePath = "none";
        int[] ints = new int[20];
        float[] floats = new float[20];
        String[] strings = new String[10];
        renderer.packTextStyle(new ImageProcessor.TextItem[]{text}, ints, floats, strings);
        Bitmap out = runEditJava(background, e -> e.textDraw(RuntimeEnvironment.getApplication(), null, null, 400, 300, ints, floats, strings, 1));
        assertTrue("text around its centre", count(out, RED, 160, 150, 400, 250) > 200);
        assertEquals("nothing elsewhere", 0, count(out, RED, 0, 0, 400, 140) + count(out, RED, 0, 0, 150, 300));

        ImageProcessor.StickerStyle2 decal = new ImageProcessor.StickerStyle2();
        decal.matrix = new Matrix();
        decal.scale = 0.5f; // the 200 px circle of decal_39 at 100 px
        decal.scaleX = decal.scaleY = 1;
        decal.centerX = decal.centerY = 100;
        decal.color = decal.strokeColor = BLUE;
        decal.alpha = 100;
        decal.decalId = DecalLibrary.DECALS_PREFIX + 0;
        decal.decalPath = "decal_39.svg";
        int[] dInts = new int[10];
        float[] dFloats = new float[20];
        String[] dStrings = new String[10];
        renderer.packTextStyle2(new ImageProcessor.StickerStyle2[]{decal}, dInts, dFloats, dStrings);
        Bitmap decals = runEditJava(background, e -> e.decalsDraw(RuntimeEnvironment.getApplication(), null, null, 400, 300, dInts, dFloats, dStrings, 1));
        assertColor("decal recoloured", BLUE, decals.getPixel(100, 100));
        assertColor("outside its circle", 0xFFFFFFFF, decals.getPixel(100, 160));
        assertColor("photo", 0xFFFFFFFF, decals.getPixel(300, 200));
    }

    /** decal_39's 200 px circle at 100 px, centred on (100, 100), drawn in blue over a white photo. */
    static Bitmap blueDecal(String id, String path, int shadowColor) {
        Bitmap background = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        background.eraseColor(0xFFFFFFFF);
        ImageProcessor.StickerStyle2 decal = new ImageProcessor.StickerStyle2();
        decal.matrix = new Matrix();
        decal.scale = 0.5f;
        decal.scaleX = decal.scaleY = 1;
        decal.centerX = decal.centerY = 100;
        decal.color = decal.strokeColor = BLUE;
        decal.shadowColor = shadowColor;
        decal.alpha = 100;
        decal.decalId = id;
        decal.decalPath = path;
        int[] ints = new int[10];
        float[] floats = new float[20];
        String[] strings = new String[10];
        ImageRenderConfig.getRenderer().packTextStyle2(new ImageProcessor.StickerStyle2[]{decal}, ints, floats, strings);
        return runEditJava(background, e -> e.decalsDraw(RuntimeEnvironment.getApplication(), null, null, 400, 300, ints, floats, strings, 1));
    }

    @Test
    public void decalUnderAWhiteShadowKeepsItsFillColour() throws Exception {
        Bitmap out = blueDecal(DecalLibrary.DECALS_PREFIX + 0, "decal_39.svg", 0xFFFFFFFF);
        assertColor("decal recoloured", BLUE, out.getPixel(100, 100));
    }

    @Test
    public void downloadedDecalWithoutHexColoursIsDrawn() throws Exception {
        File svg = new File(ResourcePaths2.getDecalsPath(), "decal_901/decal.svg");
        svg.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(svg)) {
            out.write("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"200\"><circle cx=\"100\" cy=\"100\" r=\"90\"/></svg>".getBytes("UTF-8"));
        }
        Bitmap out = blueDecal("decal_901", svg.getAbsolutePath(), 0);
        assertColor("decal recoloured", BLUE, out.getPixel(100, 100));
    }

    /** A photo larger than the sticker canvas on both axes is shown whole: 300x260 in 100x80 fits by height. */
    @Test
    public void largerPhotoFitsInsideTheStickerCanvas() {
        StickerView v = new StickerView(RuntimeEnvironment.getApplication(), null, null);
        v.setSourceBitmap(Bitmap.createBitmap(300, 260, Bitmap.Config.ARGB_8888));
        v.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 100, 80);
        v.draw(new Canvas(Bitmap.createBitmap(100, 80, Bitmap.Config.ARGB_8888)));
        float s = field(v, "scale");
        assertTrue("shown " + 300 * s + "x" + 260 * s, 300 * s <= 100.5f && 260 * s <= 80.5f);
    }
}
