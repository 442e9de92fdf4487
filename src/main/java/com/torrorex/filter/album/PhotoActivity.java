/*
 * Shows one image in a PhotoView, loaded from a file URI built from the path extra of the starting
 * intent.
 */
package com.torrorex.filter.album;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseActivity;

import uk.co.senab.photoview.PhotoView;

public class PhotoActivity extends BaseActivity {
    PhotoView photoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        Uri uri = Uri.parse("file://" + getIntent().getStringExtra("path"));
        photoView.setImageURI(uri);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
