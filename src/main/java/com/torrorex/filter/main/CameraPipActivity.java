/*
 * Runs a filtered camera preview through a MagicEngine built on the CameraPipPreview view, with a
 * horizontal filter list, flash and facing buttons, and a thumbnail of the last capture. Flash
 * state lives in the shared session from CameraManager.getSession, which may be null, so each
 * flash path checks it first. Capture saves to a fresh path. The save callback posts to a Handler
 * created with the activity, which scans the file, loads the thumbnail and only then sets
 * savedPath. onResume starts the camera and enables the orientation listener, and onPause stops
 * both.
 */
package com.torrorex.filter.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.function.sticker.StickerInfo;
import com.torrorex.filter.edit.function.sticker.StickerLoader;
import com.torrorex.filter.edit.view.camera.CameraPipPreview;
import com.torrorex.filter.main.adapter.FilterCameraAdapter;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.xcamera.AppConstants;
import com.torrorex.xcamera.core.MagicEngine;
import com.torrorex.xcamera.core.CameraManager;
import com.torrorex.xcamera.camera.CameraSettings;
import com.torrorex.xcamera.camera.OrientationListener;
import com.torrorex.xcamera.filter.FilterType;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.xcamera.util.ImageSaver;
import com.torrorex.xcamera.util.MediaScanner;
import com.torrorex.xcamera.view.FocusTouchView;
import com.torrorex.xcamera.view.TouchHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera screen driven by MagicEngine with live filters. Tapping the thumbnail opens
 * MainEditActivity on the last saved photo.
 */
public class CameraPipActivity extends BaseActivity {
    ImageView backButton;
    ImageView flashButton;
    ImageView previewButton;
    ImageView switchButton;
    ImageView captureButton;
    ImageView filterButton;
    ImageView stickerButton;
    CameraPipPreview pipPreview;
    FocusTouchView focusTouchView;
    MagicEngine pipCamera;
    RelativeLayout effectLayout;
    RecyclerView filterList;
    FilterCameraAdapter filterAdapter;

    StickerLoader stickerManager;
    List<StickerInfo> stickers;

    OrientationListener orientationListener;
    Bitmap previewBitmap;
    String savedPath;
    /**
     * onResume starts the camera only while this is true and pipPreview exists.
     */
    boolean needsStart = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCamera();
        initViews();
    }

    private void initCamera() {
        // Created but not enabled here; onResume enables it when detection is available.
        orientationListener = new OrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        stickerManager = new StickerLoader(context);
        stickers = new ArrayList<>();
    }

    private void initViews() {
        setContentView(R.layout.activity_camera_pip);
        pipPreview = (CameraPipPreview) findViewById(R.id.camera_preview);
        focusTouchView = (FocusTouchView) findViewById(R.id.view_focus_touch);
        focusTouchView.setCameraTouchListener(touchListener);

        // The engine is bound to the preview view, so the view must be looked up before this line.
        pipCamera = new MagicEngine.Builder().build(pipPreview);

        filterList = (RecyclerView) findViewById(R.id.rv_filter);
        backButton = (ImageView) findViewById(R.id.iv_back);
        flashButton = (ImageView) findViewById(R.id.iv_flash);
        previewButton = (ImageView) findViewById(R.id.iv_preview);
        switchButton = (ImageView) findViewById(R.id.iv_switch);
        captureButton = (ImageView) findViewById(R.id.iv_capture);
        filterButton = (ImageView) findViewById(R.id.iv_filter);
        stickerButton = (ImageView) findViewById(R.id.iv_sticker);

        effectLayout = (RelativeLayout) findViewById(R.id.layout_effect);

        backButton.setOnClickListener(clickListener);
        flashButton.setOnClickListener(clickListener);
        previewButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        captureButton.setOnClickListener(clickListener);
        filterButton.setOnClickListener(clickListener);
        stickerButton.setOnClickListener(clickListener);

        // filterTypes is already set here because field initializers run before onCreate.
        filterAdapter = new FilterCameraAdapter(context, filterTypes);
        filterAdapter.setOnFilterSelectedListener(filterListener);
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the camera and refreshes the flash icon; if the session is still null, the icon
        // keeps its previous image.
        if (needsStart && pipPreview != null) {
            pipPreview.startCamera(true);
            updateFlashIcon();
        }

        // The sticker list is rebuilt from the loader on every resume rather than appended to.
        stickers.clear();
        stickers.addAll(stickerManager.getAllStickers());

        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pipPreview != null) {
            pipPreview.stopCamera();
        }
        // Disabled on every pause, including when onResume could not enable it.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * Resets the preview's camera after a facing switch and refreshes the flash icon from the
     * session.
     */
    private void resetPreview() {
        if (pipPreview != null) {
            pipPreview.resetCamera();
        }
        updateFlashIcon();
    }


    private void updateFlashIcon() {
        CameraSettings controller = CameraManager.getSession();
        // With no session yet, the icon is left unchanged.
        if (controller == null) {
            return;
        }
        String flashMode = controller.getFlashMode();
        // auto and on get their own icons; off, null and any other mode show the off icon.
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
        CameraSettings controller = CameraManager.getSession();
        if (pipPreview != null && controller != null) {
            controller.toggleFlashMode();
            updateFlashIcon();
        }
    }

    private synchronized void switchCamera() {
        int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
        CameraSettings controller = CameraManager.getSession();
        // Needs a preview, a live session and at least two cameras; the engine switches facing,
        // and resetPreview then updates the icon for the new camera.
        if (pipPreview != null && controller != null && numberOfCameras >= 2) {
            pipCamera.switchCamera();
            resetPreview();
        }
    }

    private void takePicture() {
        // Cleared before saving, so a thumbnail tap during a save or after a failed one opens
        // nothing.
        savedPath = null;
        String savePath = ResourcePaths2.createPhotoPath();
        if (TextUtils.isEmpty(savePath)) {
            ToastUtil.showLongToast(AppConstants.application, "Save error.");
        } else {
            File savedFile = new File(savePath);
            if (savedFile.exists()) {
                // A leftover file at the path is deleted first; the delete result is ignored.
                savedFile.delete();
            }
            // The device orientation is set on the preview before saveMedia is called.
            pipPreview.setDeviceOrientation(orientationListener.getLastOrientation());
            pipCamera.saveMedia(savedFile, new ImageSaver.SaveCallback() {
                @Override
                public void onSaved(String path) {
                    // The callback does not touch views; it posts the path to handler3, so
                    // showSavedPreview runs on the thread whose looper handler3 was created with,
                    // the one that built the activity.
                    Message message = new Message();
                    message.what = savedMessage;
                    message.obj = path;
                    handler3.sendMessage(message);
                }
            });
        }
    }

    /**
     * Message code shared by the save callback and handler3; messages with other codes are
     * ignored.
     */
    final int savedMessage = 111;
    Handler handler3 = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            if (msg.what == savedMessage) {
                String savePath = (String) msg.obj;
                showSavedPreview(savePath);
            }
        }
    };

    private void showSavedPreview(String savePath) {
        MediaScanner.scanFile(AppConstants.application, savePath);
        // The button is cleared before the old bitmap is recycled, so it does not keep a recycled
        // bitmap.
        previewButton.setImageBitmap(null);
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // Product of two dip2px(40) results, e.g. 120 × 120 = 14400 when 40dp is 120 pixels.
        long size = DensityUtil.dip2px(AppConstants.application, 40.0F) * DensityUtil.dip2px(AppConstants.application, 40.0F);
        previewBitmap = ImageUtils.loadBitmap(AppConstants.application, savePath, size);
        // savedPath is set only when a usable thumbnail has loaded, so a failed load leaves the
        // thumbnail tap inert.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewButton.setImageBitmap(previewBitmap);
            savedPath = savePath;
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
                if (!TextUtils.isEmpty(savedPath)) {
                    Intent mainIntent = new Intent(context, MainEditActivity.class);
                    mainIntent.putExtra("intent_path_edit_image", savedPath);
                    mainIntent.setData(Uri.parse("file://" + savedPath));
                    startActivity(mainIntent);

                }
            } else if (v.getId() == R.id.iv_switch) {
                switchCamera();
            } else if (v.getId() == R.id.iv_capture) {
                takePicture();
            } else if (v.getId() == R.id.iv_filter) {
                toggleFilterList();
            } else if (v.getId() == R.id.iv_sticker) {
                showStickers();
            }
        }
    };

    private void toggleFilterList() {
        // isShown also requires every ancestor to be visible, so a list under a hidden parent is
        // set VISIBLE on tap; INVISIBLE keeps its layout space.
        if (filterList.isShown()) {
            filterList.setVisibility(View.INVISIBLE);
        } else {
            filterList.setVisibility(View.VISIBLE);
        }
    }

    private void showStickers() {

    }


    /**
     * Passed to the adapter in this order, with NONE first.
     */
    private final FilterType[] filterTypes = new FilterType[]{
            FilterType.NONE, FilterType.SAKURA, FilterType.LATTE, FilterType.CALM, FilterType.SKINWHITEN, FilterType.HEALTHY, FilterType.SIERRA,
            FilterType.TENDER, FilterType.TOASTER2, FilterType.VALENCIA, FilterType.BLACKCAT, FilterType.WHITECAT, FilterType.INKWELL, FilterType.SKETCH, FilterType.CRAYON, FilterType.ROMANCE, FilterType.COOL, FilterType.SWEETS,
            FilterType.XPROII, FilterType.AMARO, FilterType.BROOKLYN, FilterType.EARLYBIRD, FilterType.HEFE, FilterType.SUTRO, FilterType.FREUD, FilterType.ANTIQUE, FilterType.BRANNAN,
            FilterType.EMERALD, FilterType.EVERGREEN, FilterType.NOSTALGIA, FilterType.KEVIN, FilterType.WARM, FilterType.N1977, FilterType.PIXAR, FilterType.WALDEN,
            FilterType.SUNSET, FilterType.SUNRISE, FilterType.RISE, FilterType.NASHVILLE, FilterType.HUDSON
    };

    private FilterCameraAdapter.OnFilterSelectedListener filterListener = new FilterCameraAdapter.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(FilterType filterType) {
            // The chosen filter is applied through the engine, not through the preview view.
            pipCamera.setFilter(filterType);
        }
    };
    TouchHandler touchListener = new TouchHandler() {
        @Override
        public boolean handleTouch(MotionEvent event) {
            if (pipPreview != null) {
                pipPreview.handleTouch(event);
            }
            // Every event goes to the preview when it exists, and false is returned in all cases.
            return false;
        }
    };
}
