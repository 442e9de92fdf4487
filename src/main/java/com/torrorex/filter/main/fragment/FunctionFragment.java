/*
 * Builds the app's main screen: a row of top icons, a banner pager and a two-column grid of
 * function tiles. A Handler backed by HeadMessageCallback drives the banner. The first MSG_INIT,
 * and every MSG_TICK sent from a Timer thread, either starts a PreloadThread on the item list held
 * in SelectionState or moves the pager forward one page. PreloadThread loads each banner image off
 * the main thread and posts the items that loaded back as MSG_HEAD_LOADED. That message installs
 * the pager adapter and the page dots. Tile clicks open the album picker for the matching editor
 * or open the resource center, and banner clicks open the resource center.
 */
package com.torrorex.filter.main.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torrorex.common.transformer.ScalePagerTransformer;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.MainEditFilterActivity;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.edit.function.pip.PipActivity;
import com.torrorex.filter.edit.function.sticker.StickerActivity;
import com.torrorex.filter.main.SettingActivity;
import com.torrorex.filter.main.model.FilterItem;
import com.torrorex.filter.main.adapter.MainFunctionAdapter;
import com.torrorex.filter.main.adapter.MainHeadPagerAdapter;
import com.torrorex.filter.recommend.activity.RecommendActivity;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.ui.GameActivity;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.torrorex.photo.resdownload.listener.MyViewPageChangeListener;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.view.RoundedBitmapTransformation;
import com.torrorex.photo.resdownload.ui.view.indicator.PageDotView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FunctionFragment extends Fragment implements View.OnClickListener, MainHeadPagerAdapter.OnBannerClickListener, MainFunctionAdapter.OnItemClickListener {
    /**
     * Milliseconds; used as both the first delay and the repeat period of the timer.
     */
    private static int AUTO_SCROLL_INTERVAL = 8000;
    Activity activity;

    ImageView cameraView;
    ImageView familyView;
    ImageView settingView;
    ImageView gameView;
    LinearLayout headTabLayout;
    RelativeLayout topLayout;
    RelativeLayout rootLayout;
    RecyclerView recyclerView;
    List<FilterItem> menuItems;
    MainFunctionAdapter menuAdapter;
    ViewPager headPager;
    private Timer timer;

    CameraListener cameraListener;
    /**
     * Stays empty until MSG_HEAD_LOADED arrives; while it is empty, ticks try to start preloading
     * instead of scrolling.
     */
    private List<ResourceItem> headResources = new ArrayList<>();
    /**
     * One dot per entry of headResources, in the same order, so index i of both lists refers to
     * the same banner.
     */
    private List<PageDotView> pageDots = new ArrayList<>();
    /**
     * Read once when the view is created; it decides whether the game icon starts hidden and
     * whether the guide includes it.
     */
    private boolean showGame;

    /**
     * What values of the messages handled by HeadMessageCallback; MSG_INIT and MSG_TICK are
     * handled the same way.
     */
    public final static int MSG_INIT = 1;
    public final static int MSG_TICK = 2;
    public final static int MSG_HEAD_LOADED = 3;
    /**
     * Created in onCreateView, so its callback runs on the thread that built the view, while the
     * timer thread and PreloadThread only post messages to it.
     */
    Handler handler;
    @Override
    public void onBannerClick(ResourceItem item) {
        SelectionState.getInstance().setLastItem(item);
        Intent i = new Intent(activity, ResCenterActivity.class);
        if(item.locked){
            i.putExtra("from_type", 11);
        }
        startActivity(i);
    }
    /**
     * Until a listener is set, a click on the camera icon does nothing, because openCamera skips a
     * null listener.
     */
    public void setCameraListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function, container, false);
        activity = this.getActivity();
        showGame = GameAdPrefs.isAdShown(activity);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        topLayout = (RelativeLayout) view.findViewById(R.id.layout_top);
        cameraView = (ImageView) view.findViewById(R.id.iv_camera);
        familyView = (ImageView) view.findViewById(R.id.iv_family);
        gameView = (ImageView) view.findViewById(R.id.iv_tiger);
        settingView = (ImageView) view.findViewById(R.id.iv_setting);
        // Captured now so the posted runnable below can start it once it runs on the handler's
        // thread after onCreateView returns.
        final Drawable familyDrawable = familyView.getDrawable();
        if (!showGame) {
            gameView.setVisibility(View.GONE);
        }
        cameraView.setOnClickListener(this);
        familyView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        gameView.setOnClickListener(this);
        // The runnable posted below casts this view's drawable to AnimationDrawable, so this
        // resource must inflate to an animation drawable or that cast throws.
        gameView.setImageResource(R.drawable.to_tiger_animation);
        handler = new Handler(new HeadMessageCallback());
        // Sends the first banner check after 30 ms instead of waiting a full timer interval.
        handler.sendEmptyMessageDelayed(MSG_INIT, 30);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (familyDrawable != null && familyDrawable instanceof AnimationDrawable) {
                    familyView.clearAnimation();
                    AnimationDrawable anim = (AnimationDrawable) familyDrawable;
                    anim.start();
                }
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                ((AnimationDrawable) gameView.getDrawable()).start();
            }
        });
        // Banner width is the screen width minus 60 dp, its height is two thirds of that, and 40
        // dp is added on top; on a 1080 px screen at density 3 this gives (1080 - 180) * 2 / 3 +
        // 120 = 720 px.
        int top_layout_height = (((DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 60)) * 2) / 3) + DensityUtil.dip2px(activity, 40);
        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, top_layout_height);
        topLayout.setLayoutParams(topLayoutParams);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        menuItems = new ArrayList<>();
        // The first argument is the type that onItemClick switches on; list order is display
        // order, so type 5 comes first.
        menuItems.add(new FilterItem(5, R.string.res_center, R.mipmap.main_res_store, R.mipmap.main_bg_store, R.mipmap.main_bg_store_shadow));
        menuItems.add(new FilterItem(0, R.string.sticker, R.mipmap.main_res_sticker, R.mipmap.main_bg_sticker, R.mipmap.main_bg_sticker_shadow));
        menuItems.add(new FilterItem(1, R.string.frame_collage, R.mipmap.main_res_frame, R.mipmap.main_bg_frame, R.mipmap.main_bg_frame_shadow));
        menuItems.add(new FilterItem(2, R.string.filter, R.mipmap.main_res_filter, R.mipmap.main_bg_collage, R.mipmap.main_bg_collage_shadow));
        menuItems.add(new FilterItem(3, R.string.download_title_pip, R.mipmap.main_res_pip, R.mipmap.main_bg_pip, R.mipmap.main_bg_pip_shadow));
        menuItems.add(new FilterItem(4, R.string.pro_edit, R.mipmap.main_res_edit, R.mipmap.main_bg_edit, R.mipmap.main_bg_edit_shadow));

        // Space left under the top area after subtracting 56 dp and 20 dp more; continuing the
        // example above on a 1920 px tall screen, 1920 - 720 - 168 - 60 = 972 px, which the
        // adapter receives.
        int rv_height = DensityUtil.getScreenHeight(activity) - top_layout_height - DensityUtil.dip2px(activity, 56) - DensityUtil.dip2px(activity, 20);
        menuAdapter = new MainFunctionAdapter(activity, menuItems, rv_height, this);
        recyclerView.setAdapter(menuAdapter);
        // Six tiles in two columns form three rows, and vertical scrolling is turned off for the
        // grid.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 2) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        recyclerView.setLayoutManager(gridLayoutManager);

        headPager = (ViewPager) view.findViewById(R.id.vp_head);
        headTabLayout = (LinearLayout) view.findViewById(R.id.layout_head_tab);

        if (timer != null) timer.cancel();
        timer = new Timer();
        // The first tick comes one interval (8 s) after creation. A TimerTask can be scheduled
        // only once, so each view creation cancels the previous timer and schedules a new task
        // that runs autoScrollTask.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                autoScrollTask.run();
            }
        }, AUTO_SCROLL_INTERVAL, AUTO_SCROLL_INTERVAL);

        // The key is disabled before the guide is posted, so the guide appears only the first time
        // this screen is created with the key enabled.
        if(GameAdPrefs.isEnabled(activity, "guide_key_main")){
            GameAdPrefs.disable(activity, "guide_key_main");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideTarget[] guideTargets;
                    // Targets are listed in order family, game, camera; the game target is left
                    // out when the game icon was hidden.
                    if(showGame) {
                        guideTargets = new GuideTarget[]
                                { new GuideTarget(familyView, getString(R.string.guide_family)),
                                        new GuideTarget(gameView, getString(R.string.guide_game)),
                                        new GuideTarget(cameraView, getString(R.string.guide_camera)) };
                    }else{
                        guideTargets = new GuideTarget[]
                                { new GuideTarget(familyView, getString(R.string.guide_family)),
                                        new GuideTarget(cameraView, getString(R.string.guide_camera)) };
                    }
                    new GuideHelper().show(activity, rootLayout, guideTargets);
                }
            }, 300);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; clicks on any other view are ignored.
        int viewId = v.getId();
        if (viewId == R.id.iv_camera) {
            openCamera();
        } else if (viewId == R.id.iv_family) {
            Intent intent = new Intent(activity, RecommendActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.iv_tiger) {
            Intent intent = new Intent(activity, GameActivity.class);
            startActivity(intent);
        } else if (viewId == R.id.iv_setting) {
            Intent intent = new Intent(activity, SettingActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            try {
                String path = data.getStringExtra("path");
                Intent intent = new Intent(activity, MainEditActivity.class);
                intent.setData(Uri.parse("file://" + path));
                startActivity(intent);
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the timer thread and only posts MSG_TICK, so every pager change happens in the
     * handler callback.
     */
    private TimerTask autoScrollTask = new TimerTask() {
        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_TICK;
            handler.sendMessage(msg);
        }
    };
    @Override
    public void onItemClick(FilterItem item) {
        // Each tile type opens the album picker targeting one editor; collage alone uses
        // multi-pick with a limit of 9, while the others pick a single image with 0. Type 5 skips
        // the picker.
        switch (item.type) {
            case 4:
                AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, MainEditActivity.class.getName(), 0);
                break;
            case 2:
                AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, MainEditFilterActivity.class.getName(), 0);
                break;
            case 0:
                AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, StickerActivity.class.getName(), 0);
                break;
            case 1:
                AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_MUTIL, CollageActivity.class.getName(), 9);
                break;
            case 3:
                AlbumManager.getInstance().launch(activity, AlbumApi.PickMode.PICKER_SINGLE, PipActivity.class.getName(), 0);
                break;
            case 5:
                Intent intent = new Intent(activity, ResCenterActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Rebuilds the dots from scratch, one 4 dp dot with 6 dp margins on each side per head
     * resource; all dots share one LayoutParams object.
     */
    private void buildPageDots(LinearLayout dotLayout) {
        pageDots.clear();
        dotLayout.removeAllViews();
        PageDotView pageDotView;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 4), DensityUtil.dip2px(activity, 4));
        params.leftMargin = DensityUtil.dip2px(activity, 6);
        params.rightMargin = DensityUtil.dip2px(activity, 6);
        for (int i = 0; i < headResources.size(); i++) {
            pageDotView = new PageDotView(activity);
            pageDotView.setLayoutParams(params);
            // The pager starts at a multiple of the item count, i.e. on the first item
            if (i == 0) pageDotView.setSelect(true);
            pageDots.add(pageDotView);
            dotLayout.addView(pageDotView);
        }
    }

    private void openCamera() {
        if (cameraListener != null) cameraListener.onCameraClick();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the timer so no further MSG_TICK messages are sent after the fragment is
        // destroyed.
        if (timer != null) timer.cancel();
    }

    // Keeps only the resources whose head image can be loaded
    private class PreloadThread extends Thread {
        List<ResourceItem> resources;

        /**
         * Receives the list that the handler has just cleared from SelectionState, so this thread
         * is its only user.
         */
        PreloadThread(List<ResourceItem> resources) {
            this.resources = resources;
        }

        @Override
        public void run() {
            super.run();
            List<ResourceItem> loadedResources = new ArrayList<>();
            Bitmap bitmap;
            // Same size as the banner computed in onCreateView, for example 900 x 600 px on a 1080
            // px wide screen at density 3.
            int d_width = DensityUtil.getScreenWidth(activity) - DensityUtil.dip2px(activity, 60);
            int d_height = (d_width * 2) / 3;
            for (ResourceItem r : resources) {
                bitmap = null;
                try {
                    // Glide's get() on a sized target blocks until the image is ready, which is
                    // why loading runs on this thread; any load failure leaves bitmap null.
                    bitmap = Glide.with(activity)
                            .load(r.packageName).asBitmap().transform(new CenterCrop(activity), new RoundedBitmapTransformation(activity, 6))
                            .into(d_width, d_height).get();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A resource is kept only if its image decoded; the bitmap serves only as that
                // check and is recycled straight away.
                if (bitmap != null && !bitmap.isRecycled()) {
                    loadedResources.add(r);
                    bitmap.recycle();
                }
            }

            // When nothing loads, no message is sent and headResources stays empty; later ticks
            // retry only if a new list has been stored in SelectionState.
            if (loadedResources.size() > 0) {
                Message msg = new Message();
                msg.what = MSG_HEAD_LOADED;
                msg.obj = loadedResources;
                handler.sendMessage(msg);
            }
        }
    }

    private class HeadMessageCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                case MSG_TICK:
                    List<ResourceItem> resourceItems = SelectionState.getInstance().getItemList();
                    // Taking the list and clearing it in SelectionState keeps later ticks from
                    // starting a second thread while this one still runs.
                    if (resourceItems != null && headResources.size() == 0) {
                        SelectionState.getInstance().setItemList(null);
                        Thread thread = new PreloadThread(resourceItems);
                        thread.start();
                    } else if (headResources.size() > 0) {
                        // Moves forward one page; because the pager starts at a large multiple of
                        // the item count, there is room to keep advancing.
                        int index = headPager.getCurrentItem() + 1;
                        headPager.setCurrentItem(index);
                    }
                    // Lets the game icon appear once the preference reports the ad as shown, even
                    // if it was hidden at creation; this code never hides it again.
                    if(GameAdPrefs.isAdShown(activity)){
                        gameView.setVisibility(View.VISIBLE);
                    }
                    break;
                case MSG_HEAD_LOADED:
                    List<ResourceItem> loadedResources = (List<ResourceItem>) msg.obj;
                    if (loadedResources != null) {
                        headResources.addAll(loadedResources);
                        headPager.setOffscreenPageLimit(3);
                        headPager.setPageTransformer(true, new ScalePagerTransformer());

                        headPager.setAdapter(new MainHeadPagerAdapter(activity, headResources, FunctionFragment.this));
                        // Starting at size * 10 puts position % size at 0, so the pager opens on
                        // the first item; with 4 items it starts at 40 and 40 % 4 = 0.
                        headPager.setCurrentItem(headResources.size() * 10);
                        headPager.addOnPageChangeListener(new MyViewPageChangeListener() {
                            @Override
                            public void onPageSelected(int position) {
                                super.onPageSelected(position);
                                for (int i = 0; i < headResources.size(); i++) {
                                    // Maps the pager position onto a dot; with 4 items, position
                                    // 43 selects dot 3.
                                    pageDots.get(i).setSelect(i == position % headResources.size());
                                }
                            }
                        });
                        // Dots are built after setCurrentItem and after the listener is added, so
                        // buildPageDots marks dot 0 itself to match the starting page.
                        buildPageDots(headTabLayout);
                        headTabLayout.setVisibility(View.VISIBLE);
                        headPager.setVisibility(View.VISIBLE);
                    }
                    break;
            }
            // Returning true for every message stops the Handler from passing the message to its
            // own handleMessage.
            return true;
        }
    }

    /**
     * The host supplies this through setCameraListener; openCamera is its only caller.
     */
    public interface CameraListener {
        /**
         * 调用摄像头
         */
        void onCameraClick();
    }
}
