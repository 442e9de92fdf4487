/*
 * Gives one global entry point to the filter preview. All state lives in static EngineState
 * fields. Builder setters write directories straight into EngineState, and build stores the
 * preview and its context there before creating the instance. getInstance throws until build has
 * run. Mode, filter and save calls go to the stored preview, and camera switching goes to
 * CameraManager.
 */
package com.torrorex.xcamera.core;

import com.torrorex.xcamera.engine.EngineState;
import com.torrorex.xcamera.util.ImageSaver;
import com.torrorex.xcamera.filter.FilterType;
import com.torrorex.xcamera.view.CameraFilterPreview;

import java.io.File;

public class MagicEngine {
    private MagicEngine(Builder builder) {
    }

    private static MagicEngine instance;

    public static MagicEngine getInstance() {
        if (instance == null)
            throw new NullPointerException("MagicEngine must be built first");
        return instance;
    }

    public void start() {

    }

    public void stop() {

    }

    public void setMode(int mode) {
        // The mode changes only for a CameraFilterPreview and only when it differs from the
        // current one, so repeating the same mode does not call onModeChanged.
        if (EngineState.preview instanceof CameraFilterPreview)
            if (EngineState.mode != mode) {

                EngineState.mode = mode;
                ((CameraFilterPreview) EngineState.preview).onModeChanged();
            }
    }

    public void switchCamera() {
        CameraManager.switchCameraFacing();
    }

    public void setFilter(FilterType t) {
        EngineState.preview.setFilter(t);
    }

    public void saveMedia(File file, ImageSaver.SaveCallback callback) {
        EngineState.preview.saveImage(file, callback);
    }

    public static class Builder {
        /**
         * Writes EngineState at once rather than keeping the value on the builder.
         */
        public Builder setCacheDir(String cacheDir) {
            EngineState.cacheDir = cacheDir;
            return this;
        }

        public Builder setFileDir(String fileDir) {
            EngineState.fileDir = fileDir;
            return this;
        }

        public MagicEngine build(CameraFilterPreview preview) {
            EngineState.context = preview.getContext();
            EngineState.preview = preview;
            // Each build replaces the shared instance and the stored preview.
            instance = new MagicEngine(this);
            return instance;
        }
    }
}
