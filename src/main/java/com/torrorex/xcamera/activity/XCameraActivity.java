/*
 * Main camera screen that puts a live camera preview into the camera_preview frame and wires the
 * settings, photo, video and media-preview buttons to it. Capture work is handed to the
 * CameraPreview. The CameraSettings object built from that preview's camera is passed to the
 * settings fragment. The preview and controller are rebuilt together in setupCamera: onPause
 * releases the camera and drops the preview, and onResume recreates both only when the reference
 * was cleared.
 */
package com.torrorex.xcamera.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrorex.xcamera.R;
import com.torrorex.xcamera.camera.CameraSettings;
import com.torrorex.xcamera.fragment.SettingsFragment;
import com.torrorex.xcamera.view.CameraPreview;

/**
 * 照相机测试页面
 *
 * XCameraActivity 照相机测试页面
 */
public class XCameraActivity extends Activity {
    private CameraPreview cameraView;
    /**
     * Built in setupCamera from the preview's current camera and id, so it is replaced each time
     * the preview is recreated.
     */
    private CameraSettings cameraController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_x_camera);
        // 添加preview界面
        setupCamera();

        // setting button
        Button buttonSettings = (Button) findViewById(R.id.button_settings);
        buttonSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingsFragment settingsFrag = new SettingsFragment();
                settingsFrag.setCameraSettings(cameraController);
                // The settings fragment takes over the preview frame. Adding the transaction to
                // the back stack lets Back restore the preview.
                getFragmentManager().beginTransaction().replace(R.id.camera_preview, settingsFrag).addToBackStack(null).commit();
            }
        });

        // capture photo button
        final ImageView mediaPreview = (ImageView) findViewById(R.id.media_preview);
        Button buttonCapturePhoto = (Button) findViewById(R.id.button_capture_photo);
        buttonCapturePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cameraView.takePicture();
            }
        });

        // capture video button
        final Button buttonCaptureVideo = (Button) findViewById(R.id.button_capture_video);
        buttonCaptureVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles recording. The label switches to stop only when startRecording reports
                // success, so a failed start leaves the button unchanged.
                if (cameraView.isRecording()) {
                    cameraView.stopRecording(mediaPreview);
                    buttonCaptureVideo.setText("录像");
                } else {
                    if (cameraView.startRecording()) {
                        buttonCaptureVideo.setText("停止");
                    }
                }
            }
        });

        mediaPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(XCameraActivity.this, ShowPhotoVideo.class);
                // Opens the most recent output file, passing its MIME type so ShowPhotoVideo can
                // choose between image and video display.
                intent.setDataAndType(cameraView.getOutputMediaFileUri(), cameraView.getOutputMediaFileType());
                startActivityForResult(intent, 0);
            }
        });
    }

    private void setupCamera() {
        // Create the preview view and add it to the camera_preview frame.
        cameraView = new CameraPreview(this);
        FrameLayout preview = (FrameLayout) findViewById(R.id.camera_preview);
        preview.addView(cameraView);
        // Must run after the preview is created, since the camera instance and id are read from
        // it.
        cameraController = new CameraSettings(this, cameraView.getCameraInstance(),
                cameraView.getCurrentCamera());
    }

    @Override
    public void onPause() {
        super.onPause();
        // The preview leaves the frame with its camera; clearing the reference makes onResume
        // build and add a new one.
        cameraView.releaseCamera();
        ((FrameLayout) findViewById(R.id.camera_preview)).removeView(cameraView);
        cameraView = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first launch onCreate has already built the preview, so this only rebuilds after
        // onPause cleared it.
        if (cameraView == null) {
            setupCamera();
        }
    }
}
