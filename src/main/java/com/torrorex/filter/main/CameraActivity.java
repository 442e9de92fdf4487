/*
 * Shows a camera preview in a container, with buttons for flash, switching facing, capturing and
 * returning the last photo. startPreview builds a CameraPreview and its CameraSettings together
 * whenever no preview exists, so onPause and switchCamera only need to drop the view and the
 * reference to force a rebuild. Capture hands a fresh file and a rotation from the orientation
 * listener to the preview. cameraCallback later records the saved path, scans it into media and
 * shows a thumbnail. finishWithResult returns that path as the "path" extra with RESULT_OK.
 */
package com.torrorex.filter.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.xcamera.camera.CameraSettings;
import com.torrorex.xcamera.camera.OrientationListener;
import com.torrorex.xcamera.util.MediaScanner;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.xcamera.view.CameraPreview;

import java.io.File;

public class CameraActivity extends BaseActivity {

    public static final String TAG = "CameraActivity";
    FrameLayout cameraContainer;
    ImageView backButton;
    ImageView flashButton;
    ImageView previewButton;
    ImageView switchButton;
    ImageView captureButton;
    Bitmap previewBitmap;
    String savedPath;
    private CameraPreview cameraPreview;
    private CameraSettings cameraController;
    /**
     * Facing constant requested for the next CameraPreview; after each build it is overwritten
     * with the id the controller reports.
     */
    private int cameraId = 0;
    OrientationListener orientationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        // Enabled here and on every onResume, disabled on every onPause and in onDestroy.
        // takePicture reads it whether or not detection is possible.
        orientationListener = new OrientationListener(this, SensorManager.SENSOR_DELAY_NORMAL);
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        } else {
            Log.d("chengcj1", "Can't Detect Orientation");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
        startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the view and nulling the field makes the next onResume build a new preview and
        // controller instead of restarting this one.
        orientationListener.disable();
        cameraContainer.removeAllViews();
        this.cameraPreview = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        orientationListener.disable();
    }

    private void initViews() {
        setContentView(R.layout.activity_camera);
        cameraContainer = (FrameLayout) findViewById(R.id.camera_container);
        backButton = (ImageView) findViewById(R.id.iv_back);
        flashButton = (ImageView) findViewById(R.id.iv_flash);
        previewButton = (ImageView) findViewById(R.id.iv_preview);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        captureButton = (ImageView) findViewById(R.id.iv_capture);

        backButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        captureButton.setOnClickListener(clickListener);
    }

    /**
     * Synchronized on the activity, as switchCamera is. When a preview already exists, only its
     * startPreview and the flash icon refresh run, and the existing controller is reused.
     */
    private synchronized void startPreview() {
        if (cameraPreview == null) {
            cameraPreview = new CameraPreview(context, cameraCallback, cameraId);
            cameraContainer.removeAllViews();
            cameraContainer.addView(cameraPreview);
            Log.d("CameraPreview", "camera_container:" + cameraContainer.getChildCount());
            // The controller is built from the new preview's camera, so it must come after the
            // preview and before updateFlashIcon, which reads it.
            cameraController = new CameraSettings(context, cameraPreview.getCameraInstance(), cameraPreview.getCurrentCamera());
            cameraId = cameraController.getCameraId();
        }
        cameraPreview.startPreview();
        updateFlashIcon();
    }

    private void updateFlashIcon() {
        String flashMode = cameraController.getFlashMode();
        Log.d(TAG, "flashMode" + flashMode);
        // Any mode other than auto or on, including null, shows the off icon.
        if ("auto".equals(flashMode)) {
            flashButton.setImageResource(R.mipmap.ic_flash_auto);
        } else if ("on".equals(flashMode)) {
            flashButton.setImageResource(R.mipmap.ic_flash_on);
        } else if ("off".equals(flashMode)) {
            flashButton.setImageResource(R.mipmap.ic_flash_off);
        } else {
            flashButton.setImageResource(R.mipmap.ic_flash_off);
        }
    }

    private void toggleFlash() {
        // Flash changes are ignored until the preview reports a received frame.
        if (cameraPreview != null && this.cameraPreview.isFrameReceived()) {
            cameraController.toggleFlashMode();
            updateFlashIcon();
        }
    }

    private synchronized void switchCamera() {
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        // Needs a preview that has shown a frame and at least two cameras; on a one-camera device
        // the button does nothing.
        if (cameraPreview != null && this.cameraPreview.isFrameReceived() && numberOfCameras >= 2) {
            int camera = cameraPreview.getCurrentCamera();
            // CAMERA_FACING_BACK is 0 and CAMERA_FACING_FRONT is 1, so any value other than back
            // switches to back.
            if (camera == Camera.CameraInfo.CAMERA_FACING_BACK) {
                camera = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                camera = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
            cameraContainer.removeAllViews();
            this.cameraPreview = null;
            cameraId = camera;
            // With cameraPreview null, startPreview builds a preview for the flipped facing and a
            // new controller for it.
            startPreview();
        }
    }

    private void takePicture() {
        if (cameraPreview != null && cameraPreview.isFrameReceived()) {
            String savePath = ResourcePaths2.createPhotoPath();
            // A null or empty path from createPhotoPath ends in a toast and no capture.
            if (TextUtils.isEmpty(savePath)) {
                ToastUtil.showLongToast(this.context, "Save error.");
            } else {
                File savedFile = new File(savePath);
                // Any file already at the path is removed first; the result of delete is not
                // checked.
                if (savedFile.exists()) {
                    savedFile.delete();
                }
                // computeRotation turns the last reported device orientation into the rotation
                // passed with the file to savePicture.
                int rotation = this.cameraPreview.computeRotation(orientationListener.getLastOrientation());
                cameraPreview.savePicture(savedFile, rotation);
            }
        }
    }

    private void finishWithResult() {
        // Does nothing until a save has succeeded, since savedPath stays null otherwise.
        if (!TextUtils.isEmpty(savedPath)) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("path", this.savedPath);
            setResult(RESULT_OK, resultIntent);
            finish();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                onBackPressed();
            } else if (v.getId() == R.id.iv_flash) {
                toggleFlash();
            } else if (v.getId() == R.id.iv_preview) {
                finishWithResult();
            } else if (v.getId() == R.id.iv_switch) {
                switchCamera();
            } else if (v.getId() == R.id.iv_capture) {
                takePicture();
            }
        }
    };

    CameraPreview.ResultCallback cameraCallback = new CameraPreview.ResultCallback() {
        @Override
        public void onResult(int type, boolean success, String message) {
            Log.d("demo123", "type:" + type + "|success:" + success);
            Log.d("demo123", "message:" + message);
            // Cleared on every result, so a failed save also disables returning a path until the
            // next success.
            savedPath = null;
            // Only a successful result of type 1 is treated as a saved photo, with message holding
            // its path.
            if (success && type == 1) {
                savedPath = message;
                MediaScanner.scanFile(context, savedPath);
                // The thumbnail is detached before its old bitmap is recycled, so the ImageView is
                // not left holding a recycled bitmap.
                previewButton.setImageBitmap(null);
                if (previewBitmap != null) {
                    previewBitmap.recycle();
                    previewBitmap = null;
                }
                // Product of two dip2px(40) results, e.g. 120 × 120 = 14400 when 40dp maps to 120
                // pixels, passed to loadBitmap as its size argument.
                long size = DensityUtil.dip2px(context, 40.0F) * DensityUtil.dip2px(context, 40.0F);
                previewBitmap = ImageUtils.loadBitmap(context, savedPath, size);
                previewButton.setImageBitmap(previewBitmap);
            }
        }
    };
}
