/*
 * Sends a numeric picker request to the album picker, and names which edit screen receives the
 * chosen photos. Code 2 opens multi-select mode for the collage screen. Codes 1, 3 and 4 open
 * single-select mode for the sticker, picture-in-picture and photo-frame screens.
 */
package com.torrorex.filter.reflexpolicy;

import android.app.Activity;

import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.edit.function.photoframe.PhotoFrameActivity;
import com.torrorex.filter.edit.function.pip.PipActivity;
import com.torrorex.filter.edit.function.sticker.StickerActivity;

public class PickerReflex {

    public static void openPicker(Activity activity, int action) {
        // Only the collage request passes 9 as the last launch argument; the single-pick requests
        // pass 0, and any other code launches nothing.
        if(action == 2)
            AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_MUTIL, CollageActivity.class.getName(),9);
        else if(action == 1)
            AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, StickerActivity.class.getName(),0);
        else if(action == 3)
            AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, PipActivity.class.getName(),0);
        else if(action == 4)
            AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, PhotoFrameActivity.class.getName(),0);
    }
}
