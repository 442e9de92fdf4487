/*
 * Runs a camera screen inside a Fragment: a live preview with selectable colour filters, a sticker
 * layer drawn over the preview, a settings panel for frame ratio and capture delay, and a
 * thumbnail of the last saved photo. Capture goes through one Handler: startCapture posts a
 * countdown message, handleCountdown reposts itself every 20 ms until the count hits zero,
 * saveCapture hands the file to the camera engine, and the engine's save callback posts MSG_SAVED
 * so showPreview updates the thumbnail. The camera is opened in applyCameraParameters and released
 * in onPause or when the fragment stops being visible to the user. Sticker packages come from one
 * shared StickerLoader; a single RecyclerView swaps between a package list and the stickers of one
 * package.
 */
package com.torrorex.filter.main.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.edit.dialog.FrameApplyDialog;
import com.torrorex.filter.edit.function.sticker.StickerAdapter;
import com.torrorex.filter.edit.function.sticker.StickerAdapter2;
import com.torrorex.filter.edit.function.sticker.StickerInfo;
import com.torrorex.filter.edit.function.sticker.StickerLoader;
import com.torrorex.filter.edit.function.sticker.StickerResource;
import com.torrorex.filter.edit.view.camera.CameraEffectPreview;
import com.torrorex.filter.edit.view.sticker.StickerFrameView;
import com.torrorex.filter.edit.view.sticker.StickerItem;
import com.torrorex.filter.main.adapter.FilterCameraAdapter;
import com.torrorex.filter.util.CameraSettings;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.xcamera.AppConstants;
import com.torrorex.xcamera.camera.OrientationListener;
import com.torrorex.xcamera.core.CameraManager;
import com.torrorex.xcamera.core.MagicEngine;
import com.torrorex.xcamera.filter.FilterType;
import com.torrorex.xcamera.util.ImageSaver;
import com.torrorex.xcamera.util.MediaScanner;
import com.torrorex.xcamera.view.FocusTouchView;
import com.torrorex.xcamera.view.TouchHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CameraFragment extends Fragment {
    Context context;
    RelativeLayout settingLayout;
    ImageView settingButton, rect34Button, rect11Button, delay00Button, delay03Button,delay10Button;

    View previewBackground;
    ImageView backButton, flashButton, previewButton, switchButton, captureButton, filterButton, stickerButton, galleryButton;
    TextView tipsText;
    RelativeLayout effectLayout;
    CameraEffectPreview cameraPreview;
    FocusTouchView focusTouchView;
    StickerFrameView stickerFrameView;

    RecyclerView filterRecycler, stickerRecycler;
    FilterCameraAdapter filterAdapter;

    StickerLoader stickerManager;
    StickerAdapter stickerAdapter;
    StickerAdapter2 stickerSubAdapter;

    List<StickerInfo> stickerList;
    List<StickerResource> stickerPackages;
    OrientationListener orientationListener;

    /**
     * Read only in onCreateView, so setGalleryHidden has to be called before the view is built to
     * have any effect.
     */
    boolean galleryHidden = false;
    /**
     * Last value passed to setUserVisibleHint; onResume only restarts the camera when this is
     * true, so a page that is resumed but not shown keeps the camera closed.
     */
    boolean userVisible = false;
    /**
     * True while a countdown is running; startCapture reads it to decide whether the capture
     * button starts a countdown or cancels the current one.
     */
    boolean capturing = false;
    Bitmap previewBitmap;
    MagicEngine cameraController;
    /**
     * Path of the photo now shown on the thumbnail button; cleared when a new save starts and set
     * again only once the new thumbnail has loaded.
     */
    String previewPath;
    /**
     * Optional target file chosen by the host; when empty, saveCapture creates a fresh path for
     * each photo instead.
     */
    String savePath;

    /**
     * Message codes for handler; MSG_SAVED carries the saved path in obj, MSG_COUNTDOWN carries
     * the remaining seconds in arg1 and the milliseconds left in the current second in arg2.
     */
    final int MSG_SAVED = 111;
    final int MSG_COUNTDOWN = 222;

    /**
     * Created when the fragment is constructed, so its messages are handled on that thread, which
     * is where the view updates in showPreview and handleCountdown need to run.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SAVED) {
                String _path = (String) msg.obj;
                showPreview(_path);
            } else if (msg.what == MSG_COUNTDOWN) {
                handleCountdown(msg.arg1, msg.arg2);
            }
        }
    };

    /**
     * Handles the settings panel: tapping the dimmed panel background closes it, the settings
     * button toggles it, and the ratio and delay buttons store a choice and refresh the selected
     * state.
     */
    View.OnClickListener settingClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.layout_setting) {
                showSettingLayout(false);
            } else if (v.getId() == R.id.iv_setting) {
                showSettingLayout(!settingButton.isSelected());
            } else if (v.getId() == R.id.iv_rect_3_4) {
                // Ratio choices are stored as 0 for the 3:4 button and 1 for the 1:1 button;
                // updateRatioSelection reads the value back to mark the buttons and pass it to the
                // sticker layer.
                CameraSettings.setCameraRect(context, 0);
                updateRatioSelection();
            } else if (v.getId() == R.id.iv_rect_1_1) {
                CameraSettings.setCameraRect(context, 1);
                updateRatioSelection();
            } else if (v.getId() == R.id.iv_delay_00) {
                // Delay is stored as an index, not in seconds: 0, 1 and 2 map to 0, 3 and 10
                // seconds in startCapture.
                CameraSettings.setCaptureDelay(context, 0);
                updateDelaySelection();
            } else if (v.getId() == R.id.iv_delay_03) {
                CameraSettings.setCaptureDelay(context, 1);
                updateDelaySelection();
            } else if (v.getId() == R.id.iv_delay_10) {
                CameraSettings.setCaptureDelay(context, 2);
                updateDelaySelection();
            }
        }
    };

    View.OnClickListener viewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_back) {
                if (cameraActionListener != null) {
                    cameraActionListener.onBack();
                }
            } else if (v.getId() == R.id.iv_flash) {
                toggleFlash();
            } else if (v.getId() == R.id.iv_preview) {
                if (cameraActionListener != null) {
                    // Passes previewPath, which is null until a photo has been saved and its
                    // thumbnail loaded.
                    cameraActionListener.onPhotoSelected(previewPath);
                }
            } else if (v.getId() == R.id.iv_switch) {
                switchCamera();
            } else if (v.getId() == R.id.iv_capture) {
                startCapture();
            } else if (v.getId() == R.id.iv_filter) {
                toggleFilterList();
            } else if (v.getId() == R.id.iv_sticker) {
                toggleStickerList();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Context is cached here and used by the click listeners and the sticker code, so those
        // paths assume onCreate has already run.
        context = getContext();
        orientationListener = new OrientationListener(context, SensorManager.SENSOR_DELAY_NORMAL);
        stickerManager = new StickerLoader(context);
        stickerList = new ArrayList<>();
        // The package list is loaded once here and refilled in place in onResume; onCreateView
        // hands this same list object to stickerAdapter.
        stickerPackages = stickerManager.getStickerPackages(context);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_camera, container, false);
        previewBackground = view.findViewById(R.id.bg_preview);
        cameraPreview = (CameraEffectPreview) view.findViewById(R.id.camera_preview);
        focusTouchView = (FocusTouchView)view.findViewById(R.id.view_focus_touch);
        stickerFrameView = (StickerFrameView)view.findViewById(R.id.view_sticker_frame);
        // Touches on the focus overlay go to cameraTouchListener, which lets the sticker layer
        // claim them before the camera sees them.
        focusTouchView.setCameraTouchListener(cameraTouchListener);
        // The engine is built around the preview view, so it is recreated each time the view is
        // inflated.
        cameraController = new MagicEngine.Builder().build(cameraPreview);
        stickerFrameView.setResMgr(stickerManager);
        stickerFrameView.setOperation(new StickerOperationListener());

        filterRecycler = (RecyclerView) view.findViewById(R.id.rv_filter);
        stickerRecycler = (RecyclerView) view.findViewById(R.id.rv_sticker);

        backButton = (ImageView) view.findViewById(R.id.iv_back);
        flashButton = (ImageView) view.findViewById(R.id.iv_flash);
        previewButton = (ImageView) view.findViewById(R.id.iv_preview);
        switchButton = (ImageView) view.findViewById(R.id.iv_switch);
        captureButton = (ImageView) view.findViewById(R.id.iv_capture);
        filterButton = (ImageView) view.findViewById(R.id.iv_filter);
        stickerButton = (ImageView) view.findViewById(R.id.iv_sticker);
        galleryButton = (ImageView) view.findViewById(R.id.iv_gallery);
        effectLayout = (RelativeLayout) view.findViewById(R.id.layout_effect);

        backButton.setOnClickListener(viewClickListener);
        flashButton.setOnClickListener(viewClickListener);
        previewButton.setOnClickListener(viewClickListener);
        switchButton.setOnClickListener(viewClickListener);
        captureButton.setOnClickListener(viewClickListener);
        filterButton.setOnClickListener(viewClickListener);
        stickerButton.setOnClickListener(viewClickListener);

        previewBackground.setVisibility(View.INVISIBLE);

        // galleryHidden is applied only at inflation time; later calls to setGalleryHidden do not
        // change an existing view.
        if (galleryHidden) {
            galleryButton.setVisibility(View.INVISIBLE);
        }

        filterAdapter = new FilterCameraAdapter(getContext(), filterTypes);
        filterAdapter.setOnFilterSelectedListener(filterSelectListener);

        filterRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        filterRecycler.setAdapter(filterAdapter);

        // Two adapters share stickerRecycler: stickerAdapter lists packages and stickerSubAdapter
        // lists the stickers of one package, and the item listeners swap between them.
        stickerAdapter = new StickerAdapter(context, stickerPackages, new StickerItemListener());
        stickerAdapter.setLayoutRes(R.layout.item_sticker_camera_pkg);
        stickerSubAdapter = new StickerAdapter2(context, stickerManager, new FilterItemListener());
        stickerRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        stickerRecycler.setAdapter(stickerAdapter);
        initSettingViews(view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera is restarted only when the fragment is the page shown to the user; a resumed
        // but hidden page leaves it closed until setUserVisibleHint(true).
        if (userVisible) {
            if (cameraPreview != null) {
                applyCameraParameters();
                cameraPreview.startPreview(true);
            }
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
        // Reloaded on every resume so packages added or removed elsewhere, such as from the
        // resource center opened by the MORE item, appear when the user comes back; clearing and
        // refilling keeps the list object the adapter holds.
        stickerPackages.clear();
        stickerPackages.addAll(stickerManager.getStickerPackages(context));
        if(stickerAdapter != null) {
            stickerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Releases the camera and sticker bitmaps on every pause, whether or not the page was visible,
     * so onResume or setUserVisibleHint must reopen them.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
        if (cameraPreview != null) {
            cameraPreview.releaseCamera();
        }
        if (stickerFrameView != null){
            stickerFrameView.recycleBitmaps();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Can be called before onCreateView, so every view touched below is null-checked.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            //本Fragment转为可见，开始启动相机预览
            applyCameraParameters();
            if (orientationListener != null && orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        } else {
            //本Fragment转为不可见，停止相机预览
            if (cameraPreview != null) {
                cameraPreview.releaseCamera();
            }
            if (stickerFrameView != null) {
                stickerFrameView.recycleBitmaps();
                stickerFrameView.invalidate();
            }
            if (orientationListener != null) {
                orientationListener.disable();
            }
            // Hiding both lists and deselecting their buttons means the page comes back with no
            // list open.
            if (stickerRecycler != null) stickerRecycler.setVisibility(View.INVISIBLE);
            if (filterRecycler != null) filterRecycler.setVisibility(View.INVISIBLE);
            if (stickerButton != null) stickerButton.setSelected(false);
            if (filterButton != null) filterButton.setSelected(false);

        }
        this.userVisible = isVisibleToUser;
    }

    public void setGalleryHidden(boolean flag) {
        galleryHidden = flag;
    }

    /**
     * Opens the camera and then reads the parameters of the opened session, so the order matters:
     * reading before openCamera would give stale or missing parameters.
     */
    private void applyCameraParameters() {
        if (cameraPreview != null) {
            cameraPreview.openCamera();
        }
        Camera.Parameters parameters = CameraManager.getParameters();
        if(parameters != null && stickerFrameView != null) {
            Log.d("demo123", "openCamera:"+parameters.getPictureSize().width+"|"+parameters.getPictureSize().height);
            Log.d("demo123", "openCamera:"+parameters.getPreviewSize().width+"|"+parameters.getPreviewSize().height);
            // Passes the short side first and the long side second whatever the sensor reports; a
            // 4000 x 3000 picture size gives resetLayers(3000, 4000), so the sticker layer is
            // sized to portrait picture pixels.
            stickerFrameView.resetLayers(Math.min(parameters.getPictureSize().width, parameters.getPictureSize().height), Math.max(parameters.getPictureSize().width, parameters.getPictureSize().height));
        }
        // 设置闪光灯图标
        updateFlashIcon();
    }

    /**
     * Maps the session flash mode to an icon; "auto" and "on" have their own icons, and "off" or
     * any other or null mode shows the off icon.
     */
    private void updateFlashIcon() {
        com.torrorex.xcamera.camera.CameraSettings settings = CameraManager.getSession();
        if (settings != null && flashButton != null) {
            String mode = settings.getFlashMode();
            if ("auto".equals(mode)) {
                flashButton.setImageResource(R.mipmap.ic_flash_auto);
            } else if ("on".equals(mode)) {
                flashButton.setImageResource(R.mipmap.ic_flash_on);
            } else if ("off".equals(mode)) {
                flashButton.setImageResource(R.mipmap.ic_flash_off);
            } else {
                flashButton.setImageResource(R.mipmap.ic_flash_off);
            }
        }
    }

    private void initSettingViews(View rootView) {
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.layout_setting);
        settingButton = (ImageView) rootView.findViewById(R.id.iv_setting);
        rect34Button = (ImageView) rootView.findViewById(R.id.iv_rect_3_4);
        rect11Button = (ImageView) rootView.findViewById(R.id.iv_rect_1_1);
        delay00Button = (ImageView) rootView.findViewById(R.id.iv_delay_00);
        delay03Button = (ImageView) rootView.findViewById(R.id.iv_delay_03);
        delay10Button = (ImageView) rootView.findViewById(R.id.iv_delay_10);
        tipsText = (TextView)rootView.findViewById(R.id.tv_tips_anim);

        settingLayout.setOnClickListener(settingClickListener);
        settingButton.setOnClickListener(settingClickListener);
        rect34Button.setOnClickListener(settingClickListener);
        rect11Button.setOnClickListener(settingClickListener);
        delay00Button.setOnClickListener(settingClickListener);
        delay03Button.setOnClickListener(settingClickListener);
        delay10Button.setOnClickListener(settingClickListener);

        // The panel starts closed, and both selectors are set from stored settings so the buttons
        // match the values saved in an earlier session.
        showSettingLayout(false);
        updateRatioSelection();
        updateDelaySelection();
    }

    private void showSettingLayout(boolean flag) {
        settingLayout.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
        settingButton.setSelected(flag);
    }

    private void updateRatioSelection() {
        int rect = CameraSettings.getCameraRect(context);
        // A stored value other than 0 or 1 leaves both ratio buttons unselected.
        rect34Button.setSelected(rect == 0 ? true : false);
        rect11Button.setSelected(rect == 1 ? true : false);
        if (stickerFrameView != null) {
            // The sticker layer is told the ratio so its drawn frame matches the chosen crop.
            stickerFrameView.setRectModel(rect);
            stickerFrameView.invalidate();
        }
    }

    private void updateDelaySelection() {
        int delay = CameraSettings.getCaptureDelay(context);
        // Exactly one delay button is selected for stored values 0 to 2, and none for any other
        // value.
        delay00Button.setSelected(delay == 0 ? true : false);
        delay03Button.setSelected(delay == 1 ? true : false);
        delay10Button.setSelected(delay == 2 ? true : false);
    }

    private void toggleFlash() {
        com.torrorex.xcamera.camera.CameraSettings settings = CameraManager.getSession();
        if (cameraPreview != null && settings != null) {
            // Changes the mode on the open session, then refreshes the icon from that session so
            // the icon shows the mode actually set.
            settings.toggleFlashMode();
            updateFlashIcon();
        }
    }

    /**
     * Does nothing on devices with fewer than two cameras; after switching, applyCameraParameters
     * reopens the camera and resizes the sticker layer for the new camera's picture size.
     */
    private synchronized void switchCamera() {
        int numberOfCameras = Camera.getNumberOfCameras();
        com.torrorex.xcamera.camera.CameraSettings settings = CameraManager.getSession();
        if (cameraPreview != null && settings != null && numberOfCameras >= 2) {
            cameraController.switchCamera();
            applyCameraParameters();
        }
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String path) {
        savePath = path;
    }

    /**
     * Picks a target file, makes sure its parent directory exists and the file itself does not,
     * prepares the sticker bitmap and orientation on the preview, then starts an asynchronous save
     * whose result comes back through handler.
     */
    private void saveCapture() {
        // Cleared first so the thumbnail button does not hand out the old photo while the new one
        // is being written.
        previewPath = null;
        String photoPath = savePath;
        if (TextUtils.isEmpty(photoPath)) photoPath = ResourcePaths2.createPhotoPath();
        if (TextUtils.isEmpty(photoPath)) {
            ToastUtil.showLongToast(AppConstants.application, "Save error.");
            return;
        }
        final File photoFile = new File(photoPath);
        File photoDir =  photoFile.getParentFile();
        // A plain file sitting where the directory should be is removed so mkdirs can create the
        // directory.
        if(photoDir.exists() && !photoDir.isDirectory()) {
            //路径是文件，删除
            photoDir.delete();
        }
        if(!photoDir.exists()) {
            photoDir.mkdirs();
        }
        if(photoFile.exists()) {
            photoFile.delete();
        }
        // Checks again after the cleanup: if the directory could not be made or the old file could
        // not be removed, the save stops with an error toast instead of writing.
        if(!photoDir.exists() || !photoDir.isDirectory() || photoFile.exists()) {
            ToastUtil.showLongToast(AppConstants.application, "Save error.");
            return;
        }
        // resetAll runs before the frames are read so the base bitmap handed to the preview
        // reflects the current sticker state; with no stickers, null is passed so no overlay is
        // blended in.
        stickerFrameView.resetAll();
        ArrayList<StickerItem> frames = stickerFrameView.getFrames();
        if (frames != null && !frames.isEmpty()) {
            cameraPreview.setOrientation(orientationListener.getLastOrientation());
            cameraPreview.setStickerBitmap(stickerFrameView.getBaseBitmap());
        } else {
            cameraPreview.setStickerBitmap(null);
        }
        // Device orientation is set for every save, while the sticker orientation is set only when
        // there are stickers to draw.
        cameraPreview.setDeviceOrientation(orientationListener.getLastOrientation());
        // The callback may arrive off the UI thread, so it posts the path through handler and
        // showPreview runs on the thread that owns the views.
        cameraController.saveMedia(photoFile, new ImageSaver.SaveCallback() {
            @Override
            public void onSaved(String path) {
                Message msg = new Message();
                msg.what = MSG_SAVED;
                msg.obj = path;
                handler.sendMessage(msg);
            }
        });
    }

    private void showPreview(String path) {
        // Tells the media scanner about the new file so it shows up in the device gallery.
        MediaScanner.scanFile(AppConstants.application, path);
        previewButton.setImageBitmap(null);
        previewBackground.setVisibility(View.INVISIBLE);

        // 回收原位图并显示新预览图
        if (previewBitmap != null) {
            previewBitmap.recycle();
            previewBitmap = null;
        }
        // Target pixel count for a 40 dp thumbnail; on a screen where 40 dp is 120 px, 120 * 120
        // gives 14400 pixels, so a much smaller bitmap than the photo is decoded.
        long pixelCount = DensityUtil.dip2px(AppConstants.application, 40.0F) * DensityUtil.dip2px(AppConstants.application, 40.0F);
        previewBitmap = ImageUtils.loadBitmap(AppConstants.application, path, pixelCount);
        // If loading fails, the button stays empty, the background stays hidden and previewPath
        // stays null, so tapping the thumbnail passes null to the listener.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewButton.setScaleType(ImageView.ScaleType.CENTER_CROP);
            previewButton.setImageBitmap(previewBitmap);
            previewBackground.setVisibility(View.VISIBLE);
            previewPath = path;
        }
    }

    /**
     * Each call draws one animation frame: interval counts down the milliseconds of the current
     * second in 20 ms steps, and countdown is the seconds left. Starting from (3, 1000), calls run
     * (3, 980), (3, 960) down to (3, 0), then (2, 1000), and so on, about one second per number. A
     * countdown of 0 saves the photo; a negative one cancels without saving.
     */
    private  void handleCountdown(int countdown, int interval) {
        if (countdown > 0) {
            capturing = true;
            captureButton.setImageResource(R.drawable.capture_stop_btn);
            if (interval > 0) {
                tipsText.setVisibility(View.VISIBLE);
                tipsText.setText(String.valueOf(countdown));
                // Fades and shrinks the digit over the second: at interval 1000 alpha is 1.0 and
                // scale 1.0, at 500 alpha 0.5 and scale 0.7, at 20 alpha 0.02 and scale 0.412.
                tipsText.setAlpha((float)interval / 1000);
                tipsText.setScaleX((float)(0.4f + 0.6f * interval / 1000));
                tipsText.setScaleY((float)(0.4f + 0.6f * interval / 1000));
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = countdown;
                msg.arg2 = interval - 20;
                handler.sendMessageDelayed(msg, 20);
            } else {
                Message msg = new Message();
                msg.what = MSG_COUNTDOWN;
                msg.arg1 = countdown - 1;
                msg.arg2 = 1000;
                handler.sendMessageDelayed(msg, 20);
            }
        } else {
            capturing = false;
            captureButton.setImageResource(R.drawable.capture_btn);
            // Drops any frame still queued, so a cancel stops the running countdown instead of
            // racing with it.
            handler.removeMessages(MSG_COUNTDOWN);
            tipsText.setVisibility(View.INVISIBLE);
            // Only a finished countdown saves; the -1 sent by startCapture to cancel only resets
            // the button and hides the text.
            if (countdown == 0) {
                saveCapture();
            }
        }
    }

    /**
     * The filter and sticker lists share space, so opening one always closes the other and clears
     * its button.
     */
    private void toggleFilterList() {
        if (filterButton.isSelected()) {
            filterRecycler.setVisibility(View.INVISIBLE);
            filterButton.setSelected(false);
        } else {
            filterRecycler.setVisibility(View.VISIBLE);
            stickerRecycler.setVisibility(View.INVISIBLE);
            filterButton.setSelected(true);
            stickerButton.setSelected(false);
        }
    }

    private void toggleStickerList() {
        if (stickerButton.isSelected()) {
            stickerRecycler.setVisibility(View.INVISIBLE);
            stickerButton.setSelected(false);
        } else {
            stickerRecycler.setVisibility(View.VISIBLE);
            filterRecycler.setVisibility(View.INVISIBLE);
            stickerButton.setSelected(true);
            filterButton.setSelected(false);
        }
    }

    CameraActionListener cameraActionListener;
    /**
     * Lets the host react to the back button and to a tap on the thumbnail of the last saved
     * photo.
     */
    public interface CameraActionListener {
        void onBack();

        void onPhotoSelected(String path);
    }

    public void setCameraActionListener(CameraActionListener cameraActionListener) {
        this.cameraActionListener = cameraActionListener;
    }

    /**
     * Starts a countdown from the stored delay, or cancels the running one when capturing is true.
     * The message is always sent with arg2 = 1000, so the first number is shown at full size. With
     * a delay of 0, or any stored value other than 1 or 2, arg1 stays 0 and the photo is saved
     * right away.
     */
    public void startCapture() {
        int delay = CameraSettings.getCaptureDelay(context);
        Message msg = new Message();
        msg.what = MSG_COUNTDOWN;
        if (capturing) {
            msg.arg1 = -1;
        } else {
            if (delay == 0) {
                msg.arg1 = 0;
            } else if (delay == 1) {
                msg.arg1 = 3;
            } else if (delay == 2) {
                msg.arg1 = 10;
            }
        }
        msg.arg2 = 1000;
        handler.sendMessage(msg);
    }

    /**
     * Adds the chosen sticker to the overlay; a null info is ignored.
     */
    private void applyStickerFrame(StickerInfo info) {
        if (info == null) return;
        if(stickerList != null) {
            stickerFrameView.addSticker(info);
        }
    }

    /**
     * Renders an icon for each entry in filterTypes, reading from the filter_icon_in folder and
     * writing to filter_icon_out under external storage; cameraPreview must exist, so this needs
     * the view to have been created.
     */
    public void prepareFilterIcons() {
        // 滤镜图标路径
        File filterInDirectory = new File(ResourcePaths2.getExternalStoragePath(), "Filter_master/filter_icon_in");
        File filterOutDirectory = new File(ResourcePaths2.getExternalStoragePath(), "Filter_master/filter_icon_out");
        cameraPreview.generateFilterIcons(filterTypes, filterInDirectory.getAbsolutePath(), filterOutDirectory.getAbsolutePath());
    }

    /**
     * Order of this array is the order of the filter list; FilterType.NONE is first.
     */
    private final FilterType[] filterTypes = { FilterType.NONE,
            FilterType.SAKURA, FilterType.LATTE, FilterType.CALM,
            FilterType.SKINWHITEN, FilterType.HEALTHY, FilterType.SIERRA,
            FilterType.TENDER, FilterType.TOASTER2, FilterType.VALENCIA,
            FilterType.BLACKCAT, FilterType.WHITECAT, FilterType.INKWELL,
            FilterType.SKETCH, FilterType.CRAYON, FilterType.ROMANCE,
            FilterType.COOL, FilterType.SWEETS, FilterType.XPROII,
            FilterType.AMARO, FilterType.BROOKLYN, FilterType.EARLYBIRD,
            FilterType.HEFE, FilterType.SUTRO, FilterType.FREUD,
            FilterType.ANTIQUE, FilterType.BRANNAN, FilterType.EMERALD,
            FilterType.EVERGREEN, FilterType.NOSTALGIA, FilterType.KEVIN,
            FilterType.WARM, FilterType.N1977, FilterType.PIXAR,
            FilterType.WALDEN, FilterType.SUNSET, FilterType.SUNRISE,
            FilterType.RISE, FilterType.NASHVILLE, FilterType.HUDSON };

    private FilterCameraAdapter.OnFilterSelectedListener filterSelectListener = new FilterCameraAdapter.OnFilterSelectedListener() {
        @Override
        public void onFilterSelected(FilterType type) {
            // The chosen filter goes straight to the engine and shows in the live preview.
            cameraController.setFilter(type);
        }
    };

    /**
     * Gives the sticker layer the first look at each touch; the camera preview only gets the touch
     * when no sticker is selected, and returning true marks the event as handled by a sticker.
     */
    TouchHandler cameraTouchListener = new TouchHandler() {
        @Override
        public boolean handleTouch(MotionEvent event) {
            if(stickerFrameView != null) {
                stickerFrameView.handleTouch(event);
            }
            if(null != cameraPreview && stickerFrameView.currentSticker == null) {
                cameraPreview.handleTouch(event);
            }
            // Reads currentSticker after stickerFrameView has handled the event, so a touch that
            // just selected a sticker is reported as consumed.
            return stickerFrameView.currentSticker != null;
        }
    };

    /**
     * Handles taps in the sticker list of one package: the BACK entry swaps the package list back
     * in, and any other entry adds that sticker to the overlay.
     */
    private class FilterItemListener implements FrameApplyDialog.ApplyDialogListener, StickerAdapter2.OnStickerActionListener {

        @Override
        public void onItemClick(int position, StickerInfo info) {
            if (StickerInfo.StickerSource.BACK == info.getSource()) {
                stickerRecycler.setAdapter(stickerAdapter);
            } else {
                applyStickerFrame(info);
            }
        }

        @Override
        public void onItemLongClick(int position, StickerInfo info) {
        }

        @Override
        public void onConfirm() {
        }
    }

    /**
     * Handles taps on sticker packages: a MORE item opens the resource center, a normal package
     * opens its sticker list, and a long press on a package stored on disk asks to delete it.
     */
    private class StickerItemListener implements FrameApplyDialog.ApplyDialogListener, StickerAdapter.StickerActionListener {

        /**
         * Package waiting for delete confirmation; set on long press and read in onConfirm once
         * the dialog is accepted.
         */
        StickerResource pendingPackage;

        @Override
        public void onItemClick(int position, StickerResource item) {
            if (StickerResource.ResourceSource.MORE == item.source) {
                Intent intent = new Intent(context, ResCenterActivity.class);
                intent.putExtra("from_type", 1);
                startActivity(intent);
            } else {
                // The BACK entry is inserted at index 0 so the first item in a package's list
                // always returns to the package list.
                List<StickerInfo> list = stickerManager.getStickers(item);
                StickerInfo info = new StickerInfo();
                info.setSource(StickerInfo.StickerSource.BACK);
                info.setAuthorName("res:back_package");
                list.add(0, info);
                stickerRecycler.setAdapter(stickerSubAdapter);
                stickerSubAdapter.setStickers(list);
            }
        }

        @Override
        public void onItemLongClick(int position, StickerResource item) {
            if (StickerResource.ResourceSource.DISK == item.source) {
                pendingPackage = item;
                new FrameApplyDialog(context, this).show();
            } else {
                pendingPackage = null;
                ToastUtil.showShortToastRes(context, R.string.decorate_delete_asset_res_hint);
            }
        }

        @Override
        public void onConfirm() {
            if (pendingPackage != null) {
                // The package's stickers are read before deletePackage runs so they can still be
                // removed from the overlay afterwards.
                List<StickerInfo> infos = stickerManager.getStickers(pendingPackage);
                if (stickerManager.deletePackage(pendingPackage)) {
                    stickerFrameView.removeStickers(infos);
                    // The package is looked up again by identity in the shared list so the adapter
                    // is told the exact row that was removed; if it is no longer there, a failure
                    // toast is shown even though the files were deleted.
                    int index = stickerPackages.indexOf(pendingPackage);
                    if (index >= 0) {
                        stickerPackages.remove(index);
                        stickerAdapter.notifyItemRemoved(index);
                    } else {
                        ToastUtil.showShortToastRes(context, R.string.decorate_delete_failed);
                    }
                } else {
                    ToastUtil.showShortToastRes(context, R.string.decorate_delete_failed);
                }
            }
        }
    }

    /**
     * Sticker selection and clearing events are received but lead to no action here.
     */
    private class StickerOperationListener implements StickerFrameView.OperationListener {
        @Override
        public void onSelected(StickerItem item) {
        }
        @Override
        public void onCleared() {
        }
    }
}
