/*
 * Watches the external images table of MediaStore and, on each change, looks up the newest photo
 * in the camera or screenshot folder and passes its path to a Handler as a MSG_SHOW_TIPS message.
 * registerObserver builds the observer and registers it with the content resolver. Change
 * callbacks run on the given Handler's thread, where queryNewMedia reads two tip settings, builds
 * a LIKE filter and checks that the newest matching row was added within the last 30 seconds. The
 * same Handler delivers the callbacks and receives the resulting message.
 */
package com.torrorex.filter.background;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.filter.util.CameraSettings;

public class MediaChangeObserver extends ContentObserver {


    private Context context;
    /**
     * Serves two roles: the superclass uses it to deliver callbacks, and queryNewMedia sends the
     * found path to it.
     */
    private Handler handler;

    public MediaChangeObserver(Context context, Handler handler) {
        super(handler);
        this.context = context;
        this.handler = handler;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    /**
     * Only this overload does work; the one-argument onChange just defers to the superclass.
     */
    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        try {
            queryNewMedia(uri.toString());
        } catch (Exception e) {
        } catch (Error e) {
        }
    }

    /**
     * Sends no message when both tip settings are 0, when the cursor is null or empty, when the
     * newest row is older than 30 seconds, or when its folder does not match the settings.
     */
    private void queryNewMedia(String uriString) {
        Log.i("qq123", "doChange:" + uriString);
        // -----START 这里进行过滤
        int cameraTip = CameraSettings.getInt(context, "setting_camera_tips");
        int screenTip = CameraSettings.getInt(context, "setting_screen_tips");
        String selection = "_data LIKE '%/DCIM/Camera/%'  or _data LIKE '%/Pictures/Screenshots/%' ";
        // Both settings 0 means tips are off. The pair (1,0) narrows the filter to the camera
        // folder and (0,1) to screenshots; any other pair, such as (1,1), keeps both folders.
        if (!(cameraTip == 0 && screenTip == 0)) {
            if (cameraTip == 1 && screenTip == 0)
                selection = "_data LIKE '%/DCIM/Camera/%' ";
            else if (cameraTip == 0 && screenTip == 1)
                selection = "_data LIKE '%/Pictures/Screenshots/%' ";
        } else {
            return;
        }
        // ------END

        String newPath = null;
        Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver mContentResolver = context.getContentResolver();

        // Rows are sorted by DATE_ADDED descending, so the first row is the newest matching image,
        // and only that row is checked.
        Cursor mCursor = mContentResolver.query(mImageUri,
                new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_ADDED},
                selection,
                null,
                MediaStore.Images.Media.DATE_ADDED + " DESC");

        if (mCursor != null) {
            if (mCursor.moveToNext()) {
                long dataAdded = mCursor.getLong(mCursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED));
                long time = (System.currentTimeMillis() / 1000);
                // DATE_ADDED is in seconds, hence the division by 1000. For example, a row added
                // at 1000 with the clock at 1025 gives 25, which passes.
                if (Math.abs(time - dataAdded) < 30) { // 增加的新照片，30秒钟有效
                    newPath = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 路径类型与开关设置不符时不提示
                    if ((cameraTip == 1 && screenTip == 0 && newPath.contains("/Pictures/Screenshots/"))
                            || (cameraTip == 0 && screenTip == 1 && newPath.contains("/DCIM/Camera/"))) {
                        return;
                    }
                }
            }
            mCursor.close();
        }

        if (!TextUtils.isEmpty(newPath)) {
            Message msg = new Message();
            msg.what = MediaManagerService.MSG_SHOW_TIPS;
            msg.obj = newPath;
            handler.sendMessage(msg);
        }

    }

    /**
     * Registers with notifyForDescendants set to false and returns the observer so it can later be
     * passed to unregisterContentObserver.
     */
    public static MediaChangeObserver registerObserver(Context context, Handler handler) {
        MediaChangeObserver observer = new MediaChangeObserver(context, handler);
        Uri imageUrl = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        context.getContentResolver().registerContentObserver(imageUrl, false, observer);
        Log.i("qq123", "registered!---------------------------");
        return observer;
    }
}
