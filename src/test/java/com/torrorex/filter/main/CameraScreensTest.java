package com.torrorex.filter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.xcamera.activity.ShowPhotoVideo;
import com.torrorex.xcamera.activity.XCameraActivity;
import com.torrorex.xcamera.fragment.SettingsFragment;
import com.torrorex.xcamera.view.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

/** The camera screens that are started by explicit intent. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraPageTest.JpegCamera.class)
public class CameraScreensTest {

    @Before
    public void setUp() {
        CameraPageTest.JpegCamera.setUpDevice();
        TestApp.grantPermissions();
    }

    private static CameraPreview preview(Activity a, int containerId) {
        return (CameraPreview) ((FrameLayout) a.findViewById(containerId)).getChildAt(0);
    }

    /** CameraActivity: capture waits for the first frame; the thumbnail returns the photo's path. */
    @Test
    public void cameraActivityCapturesAfterFirstFrameAndReturnsPath() throws Exception {
        CameraActivity screen = Robolectric.buildActivity(CameraActivity.class).setup().get();
        screen.findViewById(R.id.iv_capture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
        CameraPreview preview = preview(screen, R.id.camera_container);
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[16]);
        screen.findViewById(R.id.iv_capture).performClick();
        String path = CameraPageTest.awaitScan();
        // written as the camera handed it over (the camera turns it by the rotation parameter)
        assertEquals(1280, BitmapFactory.decodeFile(path).getWidth());
        screen.findViewById(R.id.iv_preview).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("path"));
    }

    /** CameraGLActivity: the preview starts from its surface; capture and result as above. */
    @Test
    public void cameraGLActivityStartsOnSurfaceAndCaptures() throws Exception {
        CameraGLActivity screen = Robolectric.buildActivity(CameraGLActivity.class).setup().get();
        CameraPreview preview = preview(screen, R.id.camera_container);
        preview.surfaceCreated(preview.getHolder());
        shadowOf(preview.getCameraInstance()).invokePreviewCallback(new byte[16]);
        screen.findViewById(R.id.iv_capture).performClick();
        String path = CameraPageTest.awaitScan();
        screen.findViewById(R.id.iv_preview).performClick();
        assertEquals(path, shadowOf(screen).getResultIntent().getStringExtra("path"));
    }

    /** CameraPipActivity: filtered capture; the thumbnail opens the photo in the hub. */
    @Test
    public void cameraPipActivityCapturesWithFilterAndOpensHub() throws Exception {
        CameraPipActivity screen = Robolectric.buildActivity(CameraPipActivity.class).setup().get();
        screen.findViewById(R.id.iv_filter).performClick();
        RecyclerView filters = screen.findViewById(R.id.rv_filter);
        filters.measure(0, 0); filters.layout(0, 0, 2000, 200);
        filters.getChildAt(3).performClick();
        screen.findViewById(R.id.iv_capture).performClick();
        String path = CameraPageTest.awaitScan();
        assertEquals(960, BitmapFactory.decodeFile(path).getWidth());
        screen.findViewById(R.id.iv_preview).performClick();
        Intent hub = TestApp.nextStarted(screen, MainEditActivity.class);
        assertEquals(path, hub.getStringExtra("intent_path_edit_image"));
    }

    /** XCameraActivity: photo, a recording on the shadow recorder, settings; the thumbnail shows the video. */
    @Test
    public void xCameraTakesPhotoRecordsVideoAndShowsIt() throws Exception {
        ActivityController<XCameraActivity> controller = Robolectric.buildActivity(XCameraActivity.class).setup();
        XCameraActivity screen = controller.get();
        int frame = com.torrorex.xcamera.R.id.camera_preview;
        controller.pause().resume();
        assertEquals(1, ((FrameLayout) screen.findViewById(frame)).getChildCount());
        CameraPreview preview = preview(screen, frame);
        preview.surfaceCreated(preview.getHolder());
        screen.findViewById(com.torrorex.xcamera.R.id.button_capture_photo).performClick();
        File photo = new File(preview.getOutputMediaFileUri().getPath());
        assertTrue(photo.getName().startsWith("IMG_") && photo.length() > 0);

        Button video = screen.findViewById(com.torrorex.xcamera.R.id.button_capture_video);
        video.performClick();
        assertTrue(preview.isRecording());
        video.performClick();
        assertFalse(preview.isRecording());
        assertTrue(preview.getOutputMediaFileUri().getPath().endsWith(".mp4"));

        screen.findViewById(com.torrorex.xcamera.R.id.media_preview).performClick();
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShowPhotoVideo.class.getName(), show.getComponent().getClassName());
        assertEquals("video/*", show.getType());
        Robolectric.buildActivity(ShowPhotoVideo.class, show).setup();

        screen.findViewById(com.torrorex.xcamera.R.id.button_settings).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.getFragmentManager().findFragmentById(frame) instanceof SettingsFragment);
    }
}
