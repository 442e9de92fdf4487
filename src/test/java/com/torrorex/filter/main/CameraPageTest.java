package com.torrorex.filter.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.main.fragment.CameraFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CameraPageTest {

    @Test
    public void filterRatioCaptureWritesScannedJpeg() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CameraFragment page = new CameraFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.setUserVisibleHint(true);
        View root = page.getView();
        root.findViewById(R.id.iv_filter).performClick();
        RecyclerView filters = root.findViewById(R.id.rv_filter);
        filters.measure(0, 0); filters.layout(0, 0, 2000, 200);
        System.out.println("filters children " + filters.getChildCount());
        filters.getChildAt(2).performClick();
        root.findViewById(R.id.iv_rect_1_1).performClick();
        root.findViewById(R.id.iv_capture).performClick();
        File dir = new File(Environment.getExternalStorageDirectory(), "Filter_master/photo");
        for (int i = 0; i < 100 && ShadowMediaScannerConnection.getSavedPaths().isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("scanned " + ShadowMediaScannerConnection.getSavedPaths());
        File[] files = dir.listFiles();
        System.out.println("files " + java.util.Arrays.toString(files));
        Bitmap b = BitmapFactory.decodeFile(files[0].getPath());
        System.out.println("bitmap " + b.getWidth() + "x" + b.getHeight() + " len " + files[0].length());
    }
}
