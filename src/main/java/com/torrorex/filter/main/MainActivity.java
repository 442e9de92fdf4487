package com.torrorex.filter.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.common.util.FileUtils;
import com.torrorex.filter.App;
import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.background.PhotoService;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.main.adapter.MainPagerAdapter;
import com.torrorex.filter.main.fragment.CameraFragment;
import com.torrorex.filter.main.fragment.FunctionFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts a two-page pager: page 0 is the function page and page 1 is the camera. When opened with
 * an image-capture intent it runs in pick mode and returns a result instead of opening the editor.
 */
public class MainActivity extends BaseActivity implements FunctionFragment.CameraListener {

    ViewPager viewPager;
    List<Fragment> fragments;
    MainPagerAdapter pagerAdapter;
    CameraFragment cameraFragment;
    /**
     * Set only by handleIntent for an image-capture intent. It turns back presses and photo
     * selection into finishing this activity.
     */
    boolean isPickMode = false;
    CameraFragment.CameraActionListener cameraCallback = new CameraFragment.CameraActionListener() {
        @Override
        public void onBack() {
            // In pick mode the camera is the screen's only purpose, so back leaves the activity.
            // Otherwise it returns to page 0.
            if (isPickMode) {
                finish();
            } else {
                viewPager.setCurrentItem(0);
            }
        }

        @Override
        public void onPhotoSelected(String photoPath) {
            if (isPickMode) {
                // An empty path leaves the activity open, so the caller gets no result until a
                // non-empty path arrives.
                if (!TextUtils.isEmpty(photoPath)) {
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                }
                return;
            }
            // The thumbnail of a capture opens that photo in the hub; before any, the album.
            if (!TextUtils.isEmpty(photoPath)) {
                startActivity(new Intent(context, MainEditActivity.class)
                        .putExtra("intent_path_edit_image", photoPath).setData(Uri.parse("file://" + photoPath)));
                return;
            }
            AlbumManager.getInstance().launch(context, AlbumApi.PickMode.PICKER_SINGLE, MainEditActivity.class.getName(), 0);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        viewPager = (ViewPager) findViewById(R.id.view_pager);

        fragments = new ArrayList<>();
        FunctionFragment functionFragment = new FunctionFragment();
        cameraFragment = new CameraFragment();
        cameraFragment.setCameraActionListener(cameraCallback);
        // The insertion order fixes the page indexes used by setCurrentItem(0) and
        // setCurrentItem(1) below.
        fragments.add(functionFragment);
        fragments.add(cameraFragment);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        functionFragment.setCameraListener(this);

        try {
            // A failure to start the service is swallowed so the main screen still opens.
            startService(new Intent(App.getInstance(), PhotoService.class));
        } catch (Exception | Error e) {
        }

        handleIntent();
    }

    private void handleIntent() {

        Intent intent = getIntent();
        if (intent != null) {
            String action = intent.getAction();
            Log.d("demo1", "action:" + action);
            if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action) || intent.getBooleanExtra("other_app", false)) {
                try {
                    Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                    // If reading the output extra throws, pick mode stays false, but onCameraClick
                    // still switches to the camera page.
                    cameraFragment.setGalleryHidden(true);
                    cameraFragment.setSavePath(FileUtils.getPathFromUri(context, outputUri));
                    isPickMode = true;
                } catch (Exception | Error e) {
                }
                onCameraClick();
            }
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every fragment gets every result, so each one must filter on requestCode itself.
        if (fragments != null && fragments.size() > 0) {
            for (Fragment fragment : fragments) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCameraClick() {
        viewPager.setCurrentItem(1);
    }

    @Override
    public void onBackPressed() {
        // On the camera page, back takes the same path as the camera's own back action.
        if (viewPager.getCurrentItem() == 1) {
            cameraCallback.onBack();
        } else {
            super.onBackPressed();
        }
    }
}
