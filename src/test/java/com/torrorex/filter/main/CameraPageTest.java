package com.torrorex.filter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.stub.server.LocalServer;
import com.torrorex.xcamera.core.CameraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPageTest.JpegCamera.class)
public class CameraPageTest {

    /**
     * Robolectric's camera, handing over a real JPEG of the picture size (the shadow's is empty):
     * the sensor's left half white, the right half black.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            BufferedImage picture = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            picture.getGraphics().fillRect(0, 0, size.width / 2, size.height);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(picture, "jpg", out);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            jpeg.onPictureTaken(out.toByteArray(), real);
        }

        /** A back camera (id 0, sensor at 90) and a front one (id 1, at 270), storage mounted. */
        public static void setUpDevice() {
            for (int id = 0; id < 2; id++) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                info.facing = id;
                info.orientation = id == 0 ? 90 : 270;
                ShadowCamera.addCameraInfo(id, info);
            }
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(
                    0, CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                    4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        }
    }

    /** Idles the main looper until the scanner got a file (the save runs on its own thread). */
    public static String awaitScan() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowMediaScannerConnection.getSavedPaths().size());
        return ShadowMediaScannerConnection.getSavedPaths().iterator().next();
    }

    @Before
    public void setUp() throws Exception {
        JpegCamera.setUpDevice();
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
        // The camera is kept in statics, which outlive the test: back to the back camera, closed.
        if (CameraManager.getCameraId() != 0) CameraManager.switchCameraFacing();
        CameraManager.releaseCamera();
    }

    /** Swipes the home page to the camera and picks the filter at position pick of the list. */
    private static View cameraPage(MainActivity main, int pick) {
        ((ViewPager) main.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View page = main.cameraFragment.getView();
        page.findViewById(R.id.iv_filter).performClick();
        RecyclerView filters = page.findViewById(R.id.rv_filter);
        filters.measure(0, 0);
        filters.layout(0, 0, 2000, 200);
        filters.getChildAt(pick).performClick();
        return page;
    }

    /** Width, height and whether the top quarter and the bottom quarter are light. */
    private static String layout(String path) {
        Bitmap b = BitmapFactory.decodeFile(path);
        int x = b.getWidth() / 2, h = b.getHeight();
        return b.getWidth() + "x" + h + " top " + (Color.red(b.getPixel(x, h / 4)) > 128)
                + " bottom " + (Color.red(b.getPixel(x, h * 3 / 4)) > 128);
    }

    @Test
    public void cameraPageCapturesFilteredSquarePhotoAndOpensItInTheHub() throws Exception {
        MainActivity main = TestApp.home();
        View page = cameraPage(main, 2);
        page.findViewById(R.id.iv_rect_1_1).performClick();
        page.findViewById(R.id.iv_capture).performClick();
        String path = awaitScan();
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "Filter_master/photo/photo_").getPath()));
        // the 1280x960 picture, turned upright for the back sensor at 90 degrees, cut square
        assertEquals("960x960 top true bottom false", layout(path));
        page.findViewById(R.id.iv_preview).performClick();
        Intent hub = TestApp.nextStarted(main, MainEditActivity.class);
        assertEquals(path, hub.getStringExtra("intent_path_edit_image"));
    }

    @Test
    public void captureModeReturnsOkWithThePhotoAtExtraOutput() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "out/shot.jpg");
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(out));
        TestApp.grantPermissions();
        Activity splash = Robolectric.buildActivity(SplashActivity.class, capture).setup().get();
        MainActivity main = TestApp.follow(splash, MainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        View page = main.cameraFragment.getView();
        assertEquals(View.INVISIBLE, page.findViewById(R.id.iv_gallery).getVisibility());
        page.findViewById(R.id.iv_rect_3_4).performClick();
        page.findViewById(R.id.iv_capture).performClick();
        assertEquals(out.getPath(), awaitScan());
        assertEquals("960x1280 top true bottom false", layout(out.getPath()));
        page.findViewById(R.id.iv_preview).performClick();
        assertTrue(main.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
    }

    /** The front camera's picture is turned the other way (and mirrored); flash steps from off to auto. */
    @Test
    public void frontCameraPictureTurnsTheOtherWayAndFlashSteps() throws Exception {
        View page = cameraPage(TestApp.home(), 0);
        page.findViewById(R.id.iv_switch).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        CameraManager.getParameters().set("flash-mode-values", "off,auto,on");
        CameraManager.getParameters().setFlashMode("off");
        page.findViewById(R.id.iv_flash).performClick();
        assertEquals("auto", CameraManager.getParameters().getFlashMode());
        page.findViewById(R.id.iv_capture).performClick();
        assertEquals("960x1280 top false bottom true", layout(awaitScan()));
    }

    /** The self-timer captures after 3 s; capture pressed while it counts cancels it. */
    @Test
    public void selfTimerWaitsThreeSecondsAndCapturePressCancelsIt() throws Exception {
        View page = cameraPage(TestApp.home(), 0);
        page.findViewById(R.id.iv_delay_03).performClick();
        View capture = page.findViewById(R.id.iv_capture);
        File dir = new File(Environment.getExternalStorageDirectory(), "Filter_master/photo");
        capture.performClick();
        run(2000);
        capture.performClick();
        run(5000);
        assertFalse(dir.exists() && dir.list().length > 0);
        capture.performClick();
        run(2900);
        assertFalse(dir.exists() && dir.list().length > 0);
        run(300);
        assertTrue(awaitScan().startsWith(dir.getPath()));
    }

    /** A downloaded package's sticker lies over the photo; a long press on the package deletes it. */
    @Test
    public void downloadedStickerOverlaysPhotoAndLongPressDeletesPackage() throws Exception {
        File pkg = new File(ResourcePaths2.getStickerPackagePath(), "sticker_pkg_7");
        File sticker = new File(pkg, "sticker_1");
        assertTrue(sticker.mkdirs());
        Bitmap red = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(new File(sticker, "sticker.png"))) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = TestApp.home();
        View page = cameraPage(main, 0);
        page.findViewById(R.id.iv_sticker).performClick();
        RecyclerView list = page.findViewById(R.id.rv_sticker);
        tap(list, 1, false); // the package (after "more")
        tap(list, 1, false); // its sticker (after "back")
        page.findViewById(R.id.iv_capture).performClick();
        Bitmap photo = BitmapFactory.decodeFile(awaitScan());
        int middle = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        assertTrue(Color.red(middle) > 200 && Color.green(middle) < 60);
        assertTrue(Color.red(photo.getPixel(5, photo.getHeight() - 5)) < 60);

        tap(list, 0, false); // back to the packages
        tap(list, 2, true); // a built-in package: only a hint
        assertEquals(main.getString(R.string.decorate_delete_asset_res_hint), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        int count = list.getAdapter().getItemCount();
        tap(list, 1, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.right_operation_tv).performClick();
        assertFalse(pkg.exists());
        assertEquals(count - 1, list.getAdapter().getItemCount());
    }

    /** Runs the main looper for ms of clock time, in 10 ms steps. */
    private static void run(long ms) {
        for (long t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static void tap(RecyclerView list, int position, boolean longPress) {
        shadowOf(Looper.getMainLooper()).idle();
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        View thumb = list.getChildAt(position).findViewById(R.id.iv_thumb);
        if (longPress) thumb.performLongClick(); else thumb.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
