package com.torrorex.xcamera.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import java.util.List;

/**
 * Settings of one open camera: flash, picture size and JPEG quality. The values chosen are kept in
 * the default preferences (the keys of R.xml.x_camera_para), so a camera opened later gets them
 * again.
 */
public class CameraSettings {
    public static final String KEY_FLASH_MODE = "flash_mode";
    public static final String KEY_PICTURE_SIZE = "picture_size";
    public static final String KEY_JPEG_QUALITY = "jpeg_quality";
    public static final String KEY_VIDEO_SIZE = "video_size";

    /** The order in which toggleFlashMode steps through the modes. */
    private static final String[] FLASH_ORDER = {Camera.Parameters.FLASH_MODE_OFF,
            Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_ON};

    private final Context context;
    private final Camera camera;
    private final int cameraId;

    public CameraSettings(Context context, Camera camera, int id) {
        this.context = context;
        this.camera = camera;
        this.cameraId = id;
        applyPreferences();
    }

    public int getCameraId() {
        return cameraId;
    }

    public Camera getCamera() {
        return camera;
    }

    /**
     * @return "auto", "on", "off" (or another mode of the device); null without a camera or flash
     */
    public String getFlashMode() {
        Camera.Parameters params = getParameters();
        return params == null ? null : params.getFlashMode();
    }

    /** Steps off, auto, on, off... over the modes the camera supports, and keeps the choice. */
    public void toggleFlashMode() {
        Camera.Parameters params = getParameters();
        if (params == null) return;
        List<String> supported = params.getSupportedFlashModes();
        if (supported == null) return;
        String current = params.getFlashMode();
        int index = 0;
        for (int i = 0; i < FLASH_ORDER.length; i++) {
            if (FLASH_ORDER[i].equals(current)) index = i;
        }
        for (int step = 1; step <= FLASH_ORDER.length; step++) {
            String next = FLASH_ORDER[(index + step) % FLASH_ORDER.length];
            if (supported.contains(next)) {
                if (context != null) prefs().edit().putString(KEY_FLASH_MODE, next).apply();
                params.setFlashMode(next);
                camera.setParameters(params);
                return;
            }
        }
    }

    /** Puts the stored flash mode, picture size ("WxH") and JPEG quality on the camera. */
    public void applyPreferences() {
        Camera.Parameters params = getParameters();
        if (params == null || context == null) return;
        SharedPreferences sp = prefs();
        String flash = sp.getString(KEY_FLASH_MODE, null);
        List<String> flashModes = params.getSupportedFlashModes();
        if (flash != null && flashModes != null && flashModes.contains(flash)) {
            params.setFlashMode(flash);
        }
        // A size stored for the other camera may not fit this one.
        String size = sp.getString(KEY_PICTURE_SIZE, "");
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        for (int i = 0; sizes != null && i < sizes.size(); i++) {
            if (size.equals(sizes.get(i).width + "x" + sizes.get(i).height)) {
                params.setPictureSize(sizes.get(i).width, sizes.get(i).height);
            }
        }
        params.setJpegQuality(Integer.parseInt(sp.getString(KEY_JPEG_QUALITY, "90")));
        camera.setParameters(params);
    }

    public Camera.Parameters getParameters() {
        try {
            return camera == null ? null : camera.getParameters();
        } catch (RuntimeException e) {
            // the camera was released
            return null;
        }
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
