/*
 * Implements AlbumApi by storing the launch arguments in fields and starting AlbumSetActivity. The
 * Intent carries no extras, so the getters are the only way these values are read back. They
 * return whatever the most recent launch call stored. launchForResult sets only the mode, so path
 * and maxCount keep the values from an earlier launch.
 */
package com.torrorex.filter.album;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class AlbumLauncher implements AlbumApi {

    private PickMode mode;
    private String path;
    private int maxCount;

    @Override
    public int launch(Context context, PickMode mode, String path, int maxCount) {
        this.path = path;
        this.mode = mode;
        this.maxCount = maxCount;

        Intent intent = new Intent(context, AlbumSetActivity.class);
        context.startActivity(intent);

        // Both launch methods always return 0, whatever happens.
        return 0;
    }

    @Override
    public int launchForResult(Activity context, PickMode mode, int requestCode) {
        this.mode = mode;
        Intent intent = new Intent(context, AlbumSetActivity.class);
        context.startActivityForResult(intent, requestCode);
        return 0;
    }

    @Override
    public PickMode getMode() {
        return mode;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public int getMaxCount() {
        return maxCount;
    }
}
