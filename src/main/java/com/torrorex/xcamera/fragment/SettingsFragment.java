package com.torrorex.xcamera.fragment;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.View;

import com.torrorex.xcamera.R;
import com.torrorex.xcamera.camera.CameraSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera settings of R.xml.x_camera_para. The lists offer what the open camera supports; a
 * size is stored as "WxH". A change is put on the camera at once through its CameraSettings.
 */
public class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    private CameraSettings cameraSettings;

    public void setCameraSettings(CameraSettings cameraSettings) {
        this.cameraSettings = cameraSettings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.x_camera_para);
        Camera.Parameters params = cameraSettings == null ? null : cameraSettings.getParameters();
        if (params == null) {
            // Without a camera there is nothing to offer.
            for (String key : new String[]{CameraSettings.KEY_VIDEO_SIZE, CameraSettings.KEY_PICTURE_SIZE, CameraSettings.KEY_FLASH_MODE}) {
                fill(key, null, null);
            }
            return;
        }
        List<Camera.Size> videoSizes = params.getSupportedVideoSizes();
        // Devices without separate video sizes record at the preview sizes.
        fill(CameraSettings.KEY_VIDEO_SIZE, sizes(videoSizes != null ? videoSizes : params.getSupportedPreviewSizes()),
                size(params.getPreviewSize()));
        fill(CameraSettings.KEY_PICTURE_SIZE, sizes(params.getSupportedPictureSizes()), size(params.getPictureSize()));
        fill(CameraSettings.KEY_FLASH_MODE, params.getSupportedFlashModes(), params.getFlashMode());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The list lies over the camera preview.
        view.setBackgroundColor(Color.WHITE);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Preference preference = findPreference(key);
        if (preference instanceof ListPreference) {
            preference.setSummary(((ListPreference) preference).getValue());
        }
        if (cameraSettings != null) {
            cameraSettings.applyPreferences();
        }
    }

    /** Offers the values, stores the camera's current one when none is stored yet. */
    private void fill(String key, List<String> values, String current) {
        ListPreference preference = (ListPreference) findPreference(key);
        if (values == null || values.isEmpty()) {
            getPreferenceScreen().removePreference(preference);
            return;
        }
        String[] array = values.toArray(new String[0]);
        preference.setEntries(array);
        preference.setEntryValues(array);
        if (preference.getValue() == null) {
            preference.setValue(current);
        }
        preference.setSummary(preference.getValue());
    }

    private static List<String> sizes(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        List<String> list = new ArrayList<>();
        for (Camera.Size s : sizes) {
            list.add(size(s));
        }
        return list;
    }

    private static String size(Camera.Size size) {
        return size.width + "x" + size.height;
    }
}
