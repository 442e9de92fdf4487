package com.torrorex.photo;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.classify.PlaceClassifier;
import com.torrorex.photo.face.Attr;
import com.torrorex.photo.face.FaceSwap;
import com.torrorex.photo.face.ZipExtractor;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.service.ImageProcessor;
import com.torrorex.sdkguide.GuideHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The engine's public calls that no screen reaches, on the native stand-ins (no face, no model).
 */
@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {
    private final Context app = RuntimeEnvironment.getApplication();

    static Bitmap gradient(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) b.setPixel(x, y, 0xFF000000 | (x * 5 << 16) | (y * 7 << 8) | 0x40);
        return b;
    }

    static File png(File dir, String name, Bitmap b) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void faceSwapFindsNoFaceAndReturnsTheSource() {
        assertTrue(FaceSwap.init(app));
        assertTrue(new File(Attr.attrDir, Attr.dataFolder).isDirectory());
        Bitmap source = gradient(40, 30);
        FaceSwap swap = new FaceSwap(app, source, gradient(20, 20));
        assertEquals(-12, swap.detectSourceFaces());
        assertEquals(-22, swap.detectTargetFaces());
        assertEquals(-1, swap.applyFaces(0, 0));
        Bitmap result = swap.getResult();
        assertNotSame(source, result);
        assertEquals(40, result.getWidth());
        assertEquals(source.getPixel(7, 5), result.getPixel(7, 5));
    }

    @Test
    public void placeClassifierLoadsItsLabelsAndClassifies() throws Exception {
        PlaceClassifier.initModels(app, true);
        PlaceClassifier classifier = PlaceClassifier.getInstance(app, PlaceClassifier.modelPath);
        assertEquals("forest\nstreet", GuideHelper.readLabelEx(new int[]{1, 2}, "placeClass.cfg", 0, 0));
        File photo = png(app.getFilesDir(), "scene.png", gradient(500, 460));
        assertTrue(classifier.classify(photo.getPath()).isEmpty());
        classifier.release();
    }

    @Test
    public void imageProcessorLoadsAFileIntoTheCache() throws Exception {
        BitmapCache cache = CacheManager.getInstance(app);
        cache.saveBitmap(Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888), "ref");
        Bitmap solid = Bitmap.createBitmap(128, 96, Bitmap.Config.ARGB_8888);
        solid.eraseColor(0xFF3366CC);
        File dir = app.getFilesDir();
        png(dir, "style.png", solid);
        ImageProcessor processor = new ImageProcessor(app);
        assertEquals(0, processor.processAndSave(dir.getPath(), "ref", "loaded", "style.png"));
        Bitmap loaded = cache.loadBitmap("loaded");
        assertEquals(32, loaded.getWidth());
        assertEquals(0xFF3366CC, loaded.getPixel(5, 5));
        assertEquals(-903, processor.processAndSave(dir.getPath(), "none", "x", "style.png"));
        assertEquals(-1, processor.applyStyleAndSave(null, "ref", "x", "a", "b", 1, 1));
    }

    static File zip(File f, String... namesAndTexts) throws Exception {
        try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                z.putNextEntry(new ZipEntry(namesAndTexts[i]));
                z.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return f;
    }

    @Test
    public void zipExtractorMakesFoldersAndRefusesEscapes() throws Exception {
        String out = ZipExtractor.ensureFilesDir(app, "unzipped");
        File nested = zip(new File(app.getCacheDir(), "nested.zip"), "models/a/b.cfg", "x");
        assertTrue(ZipExtractor.unzipFile(nested.getPath(), out));
        assertEquals("x", new String(Files.readAllBytes(new File(out, "models/a/b.cfg").toPath()), StandardCharsets.UTF_8));
        File evil = zip(new File(app.getCacheDir(), "evil.zip"), "../evil.txt", "y");
        assertFalse(ZipExtractor.unzipFile(evil.getPath(), out));
        assertFalse(new File(app.getFilesDir(), "evil.txt").exists());
    }

    @Test
    public void aPhotoThatCannotBeDecodedIsReportedNotThrown() throws Exception {
        File notAnImage = new File(app.getFilesDir(), "notes.jpg");
        Files.write(notAnImage.toPath(), "not a picture".getBytes(StandardCharsets.UTF_8));
        assertTrue(FaceSwap.init(app));
        FaceSwap swap = new FaceSwap(app, notAnImage.getPath(), notAnImage.getPath());
        assertEquals(-11, swap.detectSourceFaces());
        assertEquals(-21, swap.detectTargetFaces());
        PlaceClassifier.initModels(app, true);
        assertTrue(PlaceClassifier.getInstance(app, PlaceClassifier.modelPath).classify(notAnImage.getPath()).isEmpty());
    }
}
