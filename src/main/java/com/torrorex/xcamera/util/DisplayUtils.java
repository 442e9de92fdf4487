package com.torrorex.xcamera.util;

import android.content.Context;
import android.view.WindowManager;

public class DisplayUtils {

    /**
     * @return the screen's rotation as a Surface.ROTATION_* value (0 to 3, a quarter turn each)
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay().getRotation();
    }
}
