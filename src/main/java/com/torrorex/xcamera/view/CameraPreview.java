/*
 * Shows a live camera preview in a SurfaceView, rotated and letterboxed to fit the display, and
 * handles still photos, video recording, tap-to-focus and pinch zoom. When the surface is created,
 * surfaceCreated calls startPreview. That opens the camera, sets the orientation and layout, and
 * installs a preview callback that feeds a bounded queue; a FrameProcessor thread drains that
 * queue. When the surface is destroyed, surfaceDestroyed releases the recorder first and then the
 * camera. cameraId holds a facing value, and openCamera maps it to the first camera with that
 * facing. getOutputMediaFile records the Uri and MIME type of the last file it named, and
 * stopRecording and the getters read them.
 */
package com.torrorex.xcamera.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torrorex.xcamera.AppConstants;
import com.torrorex.xcamera.util.DisplayUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 自定义相机控件，用于显示预览和拍照
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * 定义拍照结果回调接口
     */
    public interface ResultCallback {

        /**
         * type is MEDIA_TYPE_IMAGE from savePicture; when result is true, msg carries the saved
         * file's absolute path, otherwise an error message.
         */
        void onResult(int type, boolean result, String msg);
    }

    private static final String TAG = "demo123";

    /**
     * Replaced by the holder passed to surfaceCreated; startPreview and prepareRecorder send the
     * preview to this holder's surface.
     */
    SurfaceHolder surfaceHolder;
    /**
     * A facing value (CAMERA_FACING_BACK or CAMERA_FACING_FRONT), not a camera index; openCamera
     * converts it to an index.
     */
    private int cameraId = 0;
    private Camera camera;
    /**
     * Non-null from prepareRecorder until releaseRecorder, so isRecording is already true once the
     * recorder is prepared.
     */
    private MediaRecorder recorder = null;
    /**
     * Set by getOutputMediaFile each time it names an image or video file.
     */
    private Uri outputUri;
    private String outputType;
    private boolean focusOnTouch = true;
    /**
     * Pixel distance between the first two pointers at the last pinch event; each move is compared
     * against it.
     */
    private float lastPinchDistance = 1.0f;
    /**
     * Holds at most FRAME_QUEUE_SIZE frames; a frame that finds it full is dropped. Frames stay
     * here until FrameProcessor takes them or releaseCamera clears the queue.
     */
    private LinkedBlockingQueue<byte[]> frameQueue;
    /**
     * FrameProcessor sleeps 500 ms per frame, so at most two frames wait here and newer ones are
     * dropped in the meantime.
     */
    private static final int FRAME_QUEUE_SIZE = 2;
    private FrameProcessor processor;

    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    String pendingPath;

    ResultCallback callback;

    /**
     * Set by the first preview frame and not cleared by releaseCamera or switchCamera.
     */
    boolean frameReceived = false;
    /**
     * Written by FrameProcessor after each logged frame and read by the preview callback when it
     * logs a null frame.
     */
    long lastFrameTime = 0l;

    /**
     * autoFocus requires a callback; the focus result is ignored.
     */
    Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean b, Camera camera) {
        }
    };

    /**
     * Registering as the holder callback makes surfaceCreated start the preview, which also
     * starts the frame processor thread.
     */
    public CameraPreview(Context context) {
        super(context);
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(CameraPreview.this);
        frameQueue = new LinkedBlockingQueue<>(FRAME_QUEUE_SIZE);
    }

    /**
     * 构造函数
     *
     * @param context  上下文对象
     * @param callback 回调接口
     */
    public CameraPreview(Context context, ResultCallback callback) {
        this(context, callback, 0);
    }

    /**
     * 构造函数
     *
     * @param context  上下文对象
     * @param callback 回调接口
     * @param id       摄像头id
     */
    public CameraPreview(Context context, ResultCallback callback, int id) {
        this(context);
        setCameraCallback(callback);
        // Any id other than front is treated as back, so for example id 5 requests the back
        // camera.
        if (Camera.CameraInfo.CAMERA_FACING_FRONT == id) {
            id = Camera.CameraInfo.CAMERA_FACING_FRONT;
        } else {
            id = Camera.CameraInfo.CAMERA_FACING_BACK;
        }
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // If front (1) is requested and the cameras face back then front, the loop first sets
        // cameraId to 0 and then to 1, where it stops. If no camera faces the requested way, the
        // facing of the last camera is kept.
        for (int cameraID = 0; cameraID < cameraCount; cameraID++) {
            Camera.getCameraInfo(cameraID, cameraInfo);
            if (cameraInfo.facing == id) {
                this.cameraId = id;
                break;
            } else {
                this.cameraId = cameraInfo.facing; // 防止没有指定摄像头,却没给默认值
            }
        }
    }

    public boolean isFrameReceived() {
        return frameReceived;
    }

    /**
     * Opens lazily and reuses the open camera. On failure it logs and returns null, so callers get
     * null.
     */
    public Camera getCameraInstance() {
        if (null == camera) {
            try {
                camera = openCamera(cameraId);
            } catch (Exception e) {
                Log.d(TAG, "camera is not available");
            }
        }
        return camera;
    }

    /**
     * Opens the first camera facing the given direction, or camera 0 if there is none.
     */
    private Camera openCamera(int id) {
        // Index 0 is the fallback, so a device with only a front camera that is asked for the back
        // one opens camera 0.
        int _id = 0;
        int cameraCount = Camera.getNumberOfCameras();
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int cameraID = 0; cameraID < cameraCount; cameraID++) {
            Camera.getCameraInfo(cameraID, cameraInfo);
            if (cameraInfo.facing == id) {
                _id = cameraID;
                break;
            }
        }
        return Camera.open(_id); // attempt to get a Camera instance
    }

    /**
     * 计算图片旋转角度
     * 
     * @param uiRotation 旋转角度
     * @return 计算后的结果
     */
    public int computeRotation(int uiRotation) {
        // Example: a back camera with sensor orientation 90 and uiRotation 90 gives (90+90)%360 =
        // 180. A front camera with orientation 270 and uiRotation 90 gives (270-90+360)%360 = 180.
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - uiRotation + 360) % 360;
        } else {
            return (info.orientation + uiRotation) % 360;
        }
    }

    /**
     * 拍照，图片保存在公共图片目录中
     */
    public void takePicture() {
        // getOutputMediaFile may return null; savePicture then still captures but reports failure
        // from the picture callback.
        savePicture(getOutputMediaFile(MEDIA_TYPE_IMAGE));
    }

    /**
     * 拍照，图片保存在公共图片目录中
     *
     * @param rotation 旋转角度
     */
    public void takePicture(int rotation) {
        savePicture(getOutputMediaFile(MEDIA_TYPE_IMAGE), rotation);
    }

    /**
     * 保存照片
     *
     * @param file 要保存图片的存放路径
     */
    public void savePicture(File file) {
        // Reuses the rotation already stored in the parameters, which setCameraRotation derives
        // from the display rotation.
        this.savePicture(file, null == camera ? 0 : camera.getParameters().getInt("rotation"));
    }

    /**
     * 保存照片
     *
     * @param file     要保存图片的存放路径
     * @param rotation 旋转角度
     */
    public void savePicture(final File file, int rotation) {
        // Without an open camera nothing is captured and failure is reported at once.
        if (null == camera) {
            if (null != callback) {
                callback.onResult(MEDIA_TYPE_IMAGE, false, "Error creating media file, check storage permissions");
            }
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // Saved so the parameters can be restored after this capture is requested.
        int lastRotation = parameters.getInt("rotation");
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
        // Asynchronous call with no shutter or raw callback; only the JPEG bytes arrive below,
        // after this method has returned.
        camera.takePicture(null, null, new Camera.PictureCallback() {

            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The null file is detected only here, after the picture has already been taken.
                if (file == null) {
                    Log.d(TAG, "Error creating media file, check storage permissions");
                    if (null != callback) {
                        callback.onResult(MEDIA_TYPE_IMAGE, false, "Error creating media file, check storage permissions");
                    }
                    return;
                }
                try {
                    Camera.Parameters p = camera.getParameters();
                    Log.d(TAG, "rotation: " + p.get("rotation"));
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        fos.write(data);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    boolean rst = file.setLastModified(System.currentTimeMillis());
                    Log.d(TAG, "rst: " + rst);
                    // The preview stops after a capture, so it is restarted before success is
                    // reported.
                    camera.startPreview();
                    if (null != callback) {
                        callback.onResult(MEDIA_TYPE_IMAGE, true, file.getAbsolutePath());
                    }
                } catch (Error | Exception e) {
                    Log.d(TAG, "File not found: " + e.getMessage());
                    if (null != callback) {
                        callback.onResult(MEDIA_TYPE_IMAGE, false, e.getMessage());
                    }
                }
            }
        });
        // Runs as soon as takePicture returns, before the JPEG callback, so later captures use the
        // previous rotation again.
        parameters.setRotation(lastRotation);
        camera.setParameters(parameters);
    }

    /**
     * 录制视频
     *
     * @return true:开始录制 false:准备录制失败
     */
    public boolean startRecording() {
        boolean ret = false;
        // When prepareRecorder fails it has already released the recorder, so releaseRecorder here
        // finds null and does nothing.
        if (prepareRecorder()) {
            recorder.start();
            ret = true;
        } else {
            releaseRecorder();
        }
        return ret;
    }

    /**
     * 停止录制视频
     *
     * @param result 视频缩略图在ImageView中显示
     */
    public void stopRecording(ImageView result) {
        try {
            if (recorder != null) {
                recorder.stop();
                // outputUri is the video path that prepareRecorder had getOutputMediaFile name,
                // unless another file was named since.
                result.setImageBitmap(
                        ThumbnailUtils.createVideoThumbnail(outputUri.getPath(), MediaStore.Video.Thumbnails.MINI_KIND));
            }
        } finally {
            // Runs even if stop or thumbnail creation throws; the exception still reaches the
            // caller.
            releaseRecorder();
        }
    }

    /**
     * 判断是否正在录制中
     *
     * @return true:录制中 false:录制结束
     */
    public boolean isRecording() {
        return recorder != null;
    }

    /**
     * 获取当前摄像头的类型
     *
     * @return 摄像头的类型 : {@link Camera.CameraInfo#CAMERA_FACING_BACK}
     */
    public int getCurrentCamera() {
        return cameraId;
    }

    /**
     * 销毁摄像头
     */
    public synchronized void releaseCamera() {
        try {
            if (camera != null) {
                // The callback is detached before the queue is cleared, so no new frame can enter
                // afterwards.
                camera.setPreviewCallback(null);
                // Frames left in the queue are discarded with the camera.
                frameQueue.clear();
                // Ends the thread, also when it waits in take; startPreview starts a new one.
                if (processor != null) processor.stopProcessing();
                // The camera must be released before it or another camera is opened again, for
                // example by switchCamera.
                camera.stopPreview();
                camera.release();        // release the camera for other applications
                camera = null;
            }
        } catch (Error | Exception e) {
        }
    }

    /**
     * 开始预览
     */
    public synchronized void startPreview() {
        try {
            // When no camera could be opened this is null, the next line throws, and the catch
            // below only logs, so no preview starts.
            camera = getCameraInstance();
            camera.setPreviewDisplay(surfaceHolder);
            camera.startPreview();
            // Orientation and layout need the open camera's info and preview size; surfaceChanged
            // applies them again later.
            updateDisplayOrientation();
            camera.autoFocus(autoFocusCallback);
            // A processor still running is reused; a stopped one, after releaseCamera, is replaced
            // by a new thread draining the same queue.
            if (processor == null || !processor.running) {
                processor = new FrameProcessor(frameQueue);
            }
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    // Set once and never reset, so it only tells whether any frame has arrived.
                    if (!frameReceived) frameReceived = true;
                    if (data == null) {
                        Log.d(TAG, "time:" + (System.currentTimeMillis() - lastFrameTime) + "|data:null");
                    } else {
                        // A frame that finds the queue full is dropped.
                        frameQueue.offer(data);
                    }
                }
            });
        } catch (Error | Exception e) {
            Log.d(TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * 切换摄像头，注意，必须重新预览
     *
     * @param id 摄像头的id
     */
    public void switchCamera(int id) {
        // Ids other than back or front are ignored without any effect.
        if (Camera.CameraInfo.CAMERA_FACING_BACK == id || Camera.CameraInfo.CAMERA_FACING_FRONT == id) {
            // The stored value is a facing; openCamera falls back to camera 0 if no camera has
            // that facing.
            if (Camera.getNumberOfCameras() >= 1) {
                this.cameraId = id;
                releaseCamera();
                startPreview();
            }
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("demo1", "surfaceCreated:" + (this.surfaceHolder == surfaceHolder));
        this.surfaceHolder = surfaceHolder;
        // Starting the preview needs the surface, so the camera is opened only once the surface
        // exists.
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("demo1", "surfaceDestroyed:" + (this.surfaceHolder == surfaceHolder));
        // Removing the callback stops later holder callbacks reaching this view.
        if (null != this.surfaceHolder)
            this.surfaceHolder.removeCallback(this);
        // The recorder goes first because releaseRecorder calls camera.lock() and needs the camera
        // still set.
        releaseRecorder();
        releaseCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("demo1", "surfaceChanged:" + width + "*" + height);
        // A size change can change the parent's visible area, so the layout is recomputed.
        updateDisplayOrientation();
    }

    /**
     * 根据旋转角度更新预览
     */
    private void updateDisplayOrientation() {
        if (camera != null) {
            int rotation = DisplayUtils.getDisplayRotation(getContext());
            // Preview degrees for setDisplayOrientation; layoutPreview also needs them to tell
            // portrait from landscape.
            int preViewRotation = getPreviewOrientation(rotation);
            camera.setDisplayOrientation(preViewRotation);
            // rotation is a Surface.ROTATION_* value; setCameraRotation takes degrees.
            setCameraRotation(rotation * 90);
            layoutPreview(preViewRotation);
        }
    }

    /**
     * Takes the display rotation in degrees, rounds it to a multiple of 90 and stores the JPEG
     * rotation in the camera parameters; an open camera is required.
     */
    public void setCameraRotation(int displayRotation) {
        // Store the current camera information.
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        // Rounds to the nearest multiple of 90: for example 100 gives 145/90*90 = 90, and 180
        // stays 180.
        int rotation = (displayRotation + 45) / 90 * 90;
        // Front cameras are mirrored, so the display rotation is subtracted; a back camera with
        // orientation 90 at display 90 gives 180.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = (cameraInfo.orientation - rotation + 360) % 360;
        } else {  // back-facing camera
            rotation = (cameraInfo.orientation + rotation) % 360;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setRotation(rotation);
        camera.setParameters(parameters);
    }

    /**
     * 按预览尺寸的比例在父控件中居中布局
     */
    private void layoutPreview(int preViewRotation) {
        // The view must already be in a ViewGroup; the parent's visible rectangle is the area to
        // fill.
        ViewGroup mSurfaceParent = (ViewGroup) getParent();

        Rect globalVisibleRect = new Rect();
        mSurfaceParent.getLocalVisibleRect(globalVisibleRect);
        int parentWidth = globalVisibleRect.width();
        int parentHeight = globalVisibleRect.height();
        int previewWidth = 0;
        int previewHeight = 0;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview size is reported in landscape, so at 90 or 270 degrees width and height
        // swap.
        if (preViewRotation == 90 || preViewRotation == 270) {
            previewWidth = size.height;
            previewHeight = size.width;
        } else {
            previewWidth = size.width;
            previewHeight = size.height;
        }
        // Compares aspect ratios by cross-multiplying. Example: a 1080x2340 parent with a
        // 1080x1920 preview gives 2073600 vs 2527200, so the else branch sets height 1920 and lays
        // out at (0,210,1080,2130).
        if (parentWidth * previewHeight > parentHeight * previewWidth) {
            previewWidth = parentHeight * previewWidth / previewHeight;
            previewHeight = parentHeight;

            // The parent is wider than the preview ratio, so the preview uses the full height and
            // is centred horizontally.
            this.layout((parentWidth - previewWidth) / 2, 0, (parentWidth + previewWidth) / 2, previewHeight);
        } else {
            previewHeight = parentWidth * previewHeight / previewWidth;
            previewWidth = parentWidth;

            this.layout(0, (parentHeight - previewHeight) / 2, previewWidth, (parentHeight + previewHeight) / 2);
        }
    }

    /**
     * Maps a Surface.ROTATION_* value to degrees for setDisplayOrientation; unknown values count
     * as 0.
     */
    public int getPreviewOrientation(int mScreenOrientation) {
        int degrees = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        android.hardware.Camera.getCameraInfo(cameraId, cameraInfo);
        switch (mScreenOrientation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        int result = 0;
        // Front example: orientation 270 at ROTATION_0 gives 270, then (360-270)%360 = 90. Back
        // example: orientation 90 at ROTATION_90 gives (90-90+360)%360 = 0.
        if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (cameraInfo.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (cameraInfo.orientation - degrees + 360) % 360;
        }
        return result;
    }

    private boolean prepareRecorder() {
        boolean ret = true;
        // If no camera can be opened this is null and the unlock below throws out of this method.
        camera = getCameraInstance();
        recorder = new MediaRecorder();

        // Step 1: Unlock and set camera to MediaRecorder
        camera.unlock();
        // The camera is unlocked just before, so MediaRecorder can take it over; releaseRecorder
        // locks it back.
        recorder.setCamera(camera);

        // Step 2: Set sources
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        // Step 3: Set a CamcorderProfile
        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // MediaRecorder needs the camera and sources set before the profile, and the profile
        // before the size, output file and prepare.
        recorder.setProfile(profile);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // video_size must read as width x height, e.g. "1280x720" gives 1280 by 720; any other
        // form throws out of this method. Until SettingsFragment stores one, the profile's size
        // is used.
        String sizeString = sp.getString("video_size", profile.videoFrameWidth + "x" + profile.videoFrameHeight);
        String[] sizeStringArray = sizeString.split("x");
        recorder.setVideoSize(Integer.parseInt(sizeStringArray[0]), Integer.parseInt(sizeStringArray[1]));

        // Step 4: Set output file
        File videoFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
        // getOutputMediaFile returns null when the media directory cannot be created.
        if (videoFile == null) {
            // No storage: nothing is recorded.
            releaseRecorder();
            return false;
        }
        recorder.setOutputFile(videoFile.toString());

        // Step 5: Set the preview output
        recorder.setPreviewDisplay(surfaceHolder.getSurface());

        // The same angle as the preview is written as a playback hint, so the video plays upright.
        int previewRotation = getPreviewOrientation(DisplayUtils.getDisplayRotation(getContext()));
        recorder.setOrientationHint(previewRotation);

        // Step 6: Prepare configured MediaRecorder
        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            Log.d(TAG, "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            ret = false;
        } catch (IOException e) {
            Log.d(TAG, "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            ret = false;
        }
        // On success the recorder stays configured in the field, ready for startRecording to call
        // start.
        return ret;
    }

    private void releaseRecorder() {
        // Does nothing without a recorder; with one, camera must be non-null for the lock below.
        if (recorder != null) {
            recorder.reset();   // clear recorder configuration
            recorder.release(); // release the recorder object
            recorder = null;
            // Takes the camera back from MediaRecorder so this process can use it again.
            camera.lock();           // lock camera for later use
        }
    }

    /**
     * Create a File for saving an image or video
     */
    private File getOutputMediaFile(int type) {
        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES), AppConstants.appName);
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            // When the directory can't be created, no file is named and outputUri and outputType
            // keep their old values.
            if (!mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
                return null;
            }
        }
        // Create a media file name
        String _name = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names carry the time only to the second, so two files of the same type named within one
        // second get the same path.
        File mediaFile = null;
        // Videos are also stored under the public Pictures directory, in the same app folder as
        // images.
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "IMG_" + _name + ".jpg");
            outputType = "image/*";
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
                    "VID_" + _name + ".mp4");
            outputType = "video/*";
        } else {
            // Any other type returns null and leaves outputUri and outputType unchanged.
            return mediaFile;
        }
        outputUri = Uri.fromFile(mediaFile);
        return mediaFile;
    }

    /**
     * @return 返回文件的Uri
     */
    public Uri getOutputMediaFileUri() {
        return outputUri;
    }

    public String getOutputMediaFileType() {
        return outputType;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even without a camera, so touches never pass to views underneath.
        if (camera == null) {
            return true;
        }
        // Every single-finger event, including moves and lifts, starts a new focus.
        if (event.getPointerCount() == 1) {
            if (focusOnTouch) focusOnTouch(event, camera);
        } else {
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_POINTER_DOWN:
                    // The distance is recorded when the second finger lands, so the first move
                    // compares against it.
                    lastPinchDistance = getFingerSpacing(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    float newPinchDistance = getFingerSpacing(event);
                    // Each move changes zoom by one step only, however far the fingers moved.
                    if (newPinchDistance > lastPinchDistance) {
                        //zoom in
                        adjustZoom(true, camera);
                    } else if (newPinchDistance < lastPinchDistance) {
                        //zoom out
                        adjustZoom(false, camera);
                    }
                    lastPinchDistance = newPinchDistance;
                    break;
            }
        }
        return true;
    }

    /**
     * Moves zoom one step within 0..maxZoom; for example, zooming out at 0 stays 0 and zooming in
     * at maxZoom stays there.
     */
    private void adjustZoom(boolean in, Camera camera) {
        Camera.Parameters params = camera.getParameters();
        if (params.isZoomSupported()) {
            int currentZoom = params.getZoom();
            int maxZoom = params.getMaxZoom();
            if (in) {
                if (currentZoom < maxZoom) {
                    currentZoom ++;
                }
            } else {
                if (currentZoom > 0) {
                    currentZoom --;
                }
            }
            params.setZoom(currentZoom);
            camera.setParameters(params);
        } else {
            Log.i(TAG, "zoom not supported");
        }
    }

    private void focusOnTouch(MotionEvent event, Camera camera) {
        int width = getWidth();
        int height = getHeight();
        Rect focusRect = calculateTapArea(event.getX(), event.getY(), 1f, width, height);
        Rect meteringRect = calculateTapArea(event.getX(), event.getY(), 1.5f, width, height);

        Camera.Parameters params = camera.getParameters();
        // Any focus still running is cancelled before new areas are set.
        camera.cancelAutoFocus();
        if (params.getMaxNumFocusAreas() > 0) {
            params.setFocusAreas(null);
            List<Camera.Area> arrayList = new ArrayList<>();
            // Weight 400 within the API's range of 1 to 1000; with a single area the weight only
            // needs to be valid.
            arrayList.add(new Camera.Area(focusRect, 400));
            params.setFocusAreas(arrayList);
        } else {
            Log.i(TAG, "focus areas not supported");
        }
        // The parameters, including the focus area, are written only if auto focus mode is
        // supported.
        if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            camera.setParameters(params);
            camera.autoFocus(autoFocusCallback);
        }
    }

    private static float getFingerSpacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * 将触摸点换算为相机坐标系(-1000~1000)中的区域
     */
    static Rect calculateTapArea(float x, float y, float coefficient, int width, int height) {
        // Side 300 for coefficient 1 and 450 for 1.5, in the camera's 2000-wide coordinate space.
        int focusAreaSize = Float.valueOf(300 * coefficient).intValue();
        // Example: a tap at x=540 on a 1080-wide view gives 0, and a tap at y=0 on a 1920-high
        // view gives -1000.
        int centerX = (int) (x / width * 2000 - 1000);
        int centerY = (int) (y / height * 2000 - 1000);
        int halfSize = focusAreaSize / 2;
        // With center (0,-1000) and half size 150 the top edge -1150 is clamped to -1000, giving
        // (-150,-1000,150,-850).
        RectF rectF = new RectF(clamp(centerX - halfSize, -1000, 1000), clamp(centerY - halfSize, -1000, 1000),
                clamp(centerX + halfSize, -1000, 1000), clamp(halfSize + centerY, -1000, 1000));
        return new Rect(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right), Math.round(rectF.bottom));
    }

    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }

    /**
     * 设置拍照回调
     *
     * @param callback 回调
     */
    public void setCameraCallback(ResultCallback callback) {
        this.callback = callback;
    }

    /**
     * Started by its own constructor; it takes queued frames and logs the time between them until
     * stopProcessing.
     */
    public class FrameProcessor extends Thread {

        private LinkedBlockingQueue<byte[]> frameQueue;
        /**
         * volatile so the loop sees stopProcessing's write from another thread.
         */
        private volatile boolean running;

        /**
         * The thread starts as soon as it is constructed, so startPreview only has to create it.
         */
        public FrameProcessor(LinkedBlockingQueue<byte[]> frameQueue) {
            this.frameQueue = frameQueue;
            running = true;
            start();
        }

        @Override
        public void run() {
            Log.d(TAG, "ProcessQueue:START");
            while (running) {
                byte[] frame = null;
                try {
                    // If interrupted, frame stays null and the loop continues, logging a null
                    // frame; stopProcessing interrupts the wait so that the loop ends.
                    frame = frameQueue.take();
                } catch (InterruptedException e) {
                    Log.d(TAG, "ProcessQueue:interrupted");
                }
                // Called for interrupted waits too, so a null frame is logged once before the loop
                // ends.
                logFrameInterval(frame);
            }
            Log.d(TAG, "ProcessQueue:END");
        }

        public void stopProcessing() {
            // The flag is cleared before the interrupt so that the woken take or sleep finds the
            // loop condition false.
            running = false;
            interrupt();
        }

        private void logFrameInterval(byte[] data) {
            try {
                // Sleeps 500 ms for each frame, so at most about two frames are handled per
                // second.
                Thread.sleep(500);
            } catch (Error|Exception e) {
            }
            long t = System.currentTimeMillis();
            if (data == null) {
                Log.d(TAG, "time:" + (t - lastFrameTime) + "|data:null");
            } else {
                Log.d(TAG, "time:" + (t - lastFrameTime) + "|data:" + data.length);
            }
            // Shared with the outer view, whose preview callback reads it.
            lastFrameTime = t;
        }
    }
}
