/*
 * Holds one shared camera in static fields, along with the id to open and the CameraSettings built
 * when it opens. Callers open or select a camera, bind a SurfaceTexture through startPreview, and
 * then take pictures or adjust parameters. Every operation on the device is skipped, or returns
 * null, while no camera is open. The last texture passed to startPreview is remembered so
 * switchCameraFacing can release, toggle the id between 0 and 1, reopen and rebind to the same
 * surface.
 */
package com.torrorex.xcamera.core;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceView;

import com.torrorex.xcamera.AppConstants;
import com.torrorex.xcamera.camera.CameraSettings;

import java.io.IOException;

/**
 * 相机设备管理类
 * CameraManager 相机设备管理类
 */
public class CameraManager {
    // 相机设备
    private static Camera camera = null;
    // 相机设备基本参数
    private static CameraSettings session;
    // 相机设备id , 默认采用后置相机
    private static int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;

    /**
     * 查询相机设备
     *
     * @return 相机设备
     */
    public static Camera getCamera() {
        return camera;
    }

    /**
     * 获取相机基本参数
     *
     * @return 相机基本参数
     */
    public static CameraSettings getSession() {
        return session;
    }

    /**
     * @see android.hardware.Camera#open
     * 打开相机设备
     *
     * @return boolean
     */
    public static boolean openCamera() {
        boolean isOk = false;
        // Opens only when none is open. It returns false when a camera is already open or when
        // Camera.open throws, for example because the device is busy.
        if (camera == null) {
            try {
                camera = Camera.open(cameraId);
                session = new CameraSettings(AppConstants.application, camera, cameraId);
                isOk = true;
            } catch (RuntimeException e) {
                // 相机无法打开
            }
        }
        return isOk;
    }

    /**
     * @see android.hardware.Camera#open
     * 选择相机设备 并打开
     *
     * @param id 要操作的相机ID
     * @return 是否打开成功
     */
    public static boolean selectCamera(int id) {
        // The id is stored even when a camera is already open. In that case openCamera keeps the
        // old device and returns false, so release first, as switchCameraFacing does.
        cameraId = id;
        return openCamera();
    }

    /**
     * 获取相机ID
     *
     * @return 相机ID
     */
    public static int getCameraId() {
        return cameraId;
    }

    /**
     * @see android.hardware.Camera#release
     * 释放相机
     */
    public static void releaseCamera() {
        if (camera != null) {
            // Clears the frame callback before stopping so no frames arrive during teardown.
            // Nulling the field afterwards lets openCamera open a device again.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * 重新打开摄像机
     */
    public void reopen() {
        openCamera();
    }

    /**
     * 设置相机参数，执行之前，最好采用{@link #getParameters()}方法获取当前设置并进行调整
     *
     * @param params 相机参数
     */
    public static void setParameters(Camera.Parameters params) {
        if (camera != null) {
            camera.setParameters(params);
        }
    }

    /**
     * 获取开启状态camera当前设置
     *
     * @return 相机参数
     */
    public static Camera.Parameters getParameters() {
        // Returns null while closed, so callers must check the result before editing and passing
        // it to setParameters.
        return camera != null ? camera.getParameters() : null;
    }

    /**
     * @see android.hardware.Camera#stopPreview
     * @see android.hardware.Camera#startPreview
     * 切换摄像机
     */
    public static void switchCameraFacing() {
        releaseCamera();
        // 前后相机 0ID 1ID
        cameraId = cameraId == 0 ? 1 : 0;
        selectCamera(cameraId);
        startPreview(previewTexture);
    }

    /**
     * @see android.hardware.Camera#getParameters
     * @see android.hardware.Camera.Parameters#getPreviewSize
     * @see android.hardware.Camera
     * @see android.hardware.Camera.Parameters
     *
     * 获取相机预览大小
     *
     * @return 默认相机预览大小
     */
    private static Camera.Size getPreviewSize2() {
        return camera == null ? null : camera.getParameters().getPreviewSize();
    }

    /**
     * @see android.hardware.Camera#getParameters
     * @see android.hardware.Camera.Parameters#getPictureSize
     * @see android.hardware.Camera
     * @see android.hardware.Camera.Parameters
     *
     * 获取图片大小
     *
     * @return 相机获取图片大小
     */
    private static Camera.Size getPictureSize2() {
        return camera == null ? null : camera.getParameters().getPictureSize();
    }

    private static SurfaceTexture previewTexture;
    private static SurfaceView previewView;

    /*
     * @see android.hardware.Camera#setPreviewTexture
     * @see android.hardware.Camera#getParameters
     * @see android.hardware.Camera.Parameters#getPreviewSize
     *
     * 启动相机预览
     *
     * @param surface 相机预览画面
     */
    public static void startPreview(SurfaceTexture surface) {
        if (camera != null) {
            try {
                // 设置预览
                camera.setPreviewTexture(surface);
                // Stored only after setPreviewTexture succeeds. If it throws IOException, the
                // earlier texture stays remembered.
                previewTexture = surface;
                camera.startPreview();
                // Autofocus is requested once per preview start, and its callback only logs the
                // outcome and the current focus mode.
                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Log.d("demo3", "onAutoFocus:" + success);
                        Camera.Parameters parameters = camera.getParameters();
                        Log.d("demo3", "onAutoFocus:" + parameters.getFocusMode());
                    }
                });
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void resumePreview() {
        if (camera != null) {
            // Restarts frames on the surface already bound. No texture is set here.
            camera.startPreview();
        }
    }

    public static void pausePreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public static void setRotation(int rotation) {
        if (camera != null) {
            // Parameters are read, changed and written back whole, because setParameters applies
            // the full set.
            Camera.Parameters params = camera.getParameters();
            params.setRotation(rotation);
            camera.setParameters(params);
        }
    }

    /**
     * @param shutter shutter的callback，在拍照后立即返回
     * @param raw original result
     * @param jpeg 处理压缩后进行调用
     *
     * 相机拍照
     */
    public static void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback jpeg) {
        if (camera != null) {
            camera.takePicture(shutter, raw, jpeg);
        }
    }

    /**
     * 获取相机基本配置信息
     *
     * @return 相机基本配置
     */
    public static PreviewSize getCameraConfig() {
        // While closed, every field keeps its default of 0 or false. With a 1280x720 preview on
        // camera id 1, it gives previewWidth 1280, previewHeight 720, the sensor orientation from
        // CameraInfo, and frontFacing true.
        PreviewSize s = new PreviewSize();
        Camera.Size previewSize = getPreviewSize2();
        if (previewSize != null) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            s.previewWidth = previewSize.width;
            s.previewHeight = previewSize.height;
            s.orientation = cameraInfo.orientation;
            // The front-facing flag comes from the id being 1, not from CameraInfo.facing.
            s.frontFacing = (cameraId == 1);
        }
        Camera.Size pictureSize = getPictureSize2();
        if (pictureSize != null) {
            s.pictureWidth = pictureSize.width;
            s.pictureHeight = pictureSize.height;
        }
        return s;
    }

}
