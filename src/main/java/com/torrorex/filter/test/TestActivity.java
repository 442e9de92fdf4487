/*
 * Lets the user pick one image through AlbumManager, decodes it from its content Uri and shows it.
 * It then runs the blur operation from OperationFactory and shows a copy in its place. Control
 * goes from the button click to onActivityResult with request code 1, then to loadImage. The
 * decoded sourceBitmap is kept in a field and recycled in onDestroy.
 */
package com.torrorex.filter.test;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.image.engine.BlurFilter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class TestActivity extends AppCompatActivity {

    Button selectButton;
    ImageView imageView;
    Bitmap sourceBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        selectButton = (Button) findViewById(R.id.btn_select);
        imageView = (ImageView) findViewById(R.id.iv_image);
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 1 here must match the check in onActivityResult.
                AlbumManager.getInstance().launchForResult(TestActivity.this, AlbumApi.PickMode.PICKER_SINGLE_RESULT, 1);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A successful result can still carry no Intent, in which case there is no Uri to
            // load.
            if (data == null) {
                return;
            }
            Uri imageUri = data.getData();
            loadImage(imageUri);
        }
    }


    private void loadImage(Uri uri) {
        ContentResolver contentResolver = getContentResolver();
        try {
            InputStream in = contentResolver.openInputStream(uri);
            try {
                // Closing in finally keeps the stream from staying open whatever decodeStream
                // does.
                sourceBitmap = BitmapFactory.decodeStream(in);
            } finally {
                closeQuietly(in);
            }
            imageView.setImageBitmap(sourceBitmap);
        } catch (FileNotFoundException e) {
            finish();
        }
        // decodeStream returns null for data it cannot decode, and then the blur step is skipped.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            // The copy is mutable (second argument true) and in ARGB_8888. It is this copy that is
            // shown after gaussBlur, while the decoded source is passed as the first argument.
            Bitmap bitmap=sourceBitmap.copy(Bitmap.Config.ARGB_8888,true);
            // This cast relies on the factory returning a BlurFilter for OP_BLUR.
            BlurFilter art = (BlurFilter) OperationFactory.createNativeOperation(this, EditConstants.OpType.OP_BLUR);
            int ret = art.gaussBlur(sourceBitmap, bitmap, 25);
            // Logs gaussBlur's return value at error level under the tag "123".
            Log.e("123","result:"+ret);
            imageView.setImageBitmap(bitmap);
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the decoded source's pixel memory when the activity goes away.
        if (sourceBitmap != null) {
            sourceBitmap.recycle();
        }
    }

}
