package com.torrorex.xcamera.engine;

import android.content.Context;

import com.torrorex.xcamera.view.CameraFilterPreview;

/**
 * What MagicEngine shares with its preview: set by MagicEngine.Builder and setMode.
 */
public class EngineState {
    public static CameraFilterPreview preview;
    public static Context context;
    /** The preview's mode; CameraFilterPreview.onModeChanged follows a change. */
    public static int mode;
    public static String cacheDir;
    public static String fileDir;
}
