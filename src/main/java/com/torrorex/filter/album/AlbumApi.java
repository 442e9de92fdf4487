/*
 * Contract for opening the album screen, either plainly or for a result, and for reading back the
 * pick mode, path and maximum count it was opened with.
 */
package com.torrorex.filter.album;

import android.app.Activity;
import android.content.Context;

public interface AlbumApi {

    public enum PickMode {
        PICKER_SINGLE,PICKER_MUTIL,PICKER_SINGLE_RESULT
    }

    public static final String EXTRA_PATH_EDIT_IMAGE = "intent_path_edit_image";
    public static final String EXTRA_PATH_LIST_EDIT_IMAGE = "intent_path_list_edit_image";

    int launchForResult(Activity context, PickMode mode, int requestCode);

    int launch(Context context, PickMode mode, String path, int maxCount);

    PickMode getMode();

    String getPath();

    int getMaxCount();
}
