package com.torrorex.filter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.main.fragment.CameraFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPageTest.JpegCamera.class)
public class CameraPageTest {

    /** Robolectric's camera, handing over a real JPEG of the picture size (the shadow's is empty). */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        @RealObject Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            Camera.Size size = getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB), "jpg", out);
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
    public void setUp() {
        JpegCamera.setUpDevice();
    }

    @Test
    public void filterRatioCaptureWritesScannedJpeg() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraFragment page = new CameraFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        View root = page.getView();
        root.findViewById(R.id.iv_filter).performClick();
        RecyclerView filters = root.findViewById(R.id.rv_filter);
        filters.measure(0, 0); filters.layout(0, 0, 2000, 200);
        filters.getChildAt(2).performClick();
        root.findViewById(R.id.iv_rect_1_1).performClick();
        root.findViewById(R.id.iv_capture).performClick();
        String path = awaitScan();
        assertTrue(path.startsWith(new File(Environment.getExternalStorageDirectory(), "Filter_master/photo/photo_").getPath()));
        Bitmap b = BitmapFactory.decodeFile(path);
        System.out.println("bitmap " + b.getWidth() + "x" + b.getHeight() + " len " + new File(path).length());
    }
}
