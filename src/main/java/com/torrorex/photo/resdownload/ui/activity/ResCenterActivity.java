/*
 * Resource center screen with five tabs: feature, sticker, collage, pip and frame. Each tab is a
 * ResCenterFragment in a ViewPager, and the pager and a horizontal bottom tab list keep each other
 * selected. The launching intent's from_type becomes SelectionState's mode, which picks the first
 * page and, at 11, switches the title and the right button to the shop. The activity listens to
 * SelectionState from onCreate until onDestroy, and any change closes it. A result from the local
 * or shop screen either launches the picker or closes this screen too.
 */
package com.torrorex.photo.resdownload.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.photo.resdownload.R;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.torrorex.photo.resdownload.dispatch.DataChangeListener;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.dispatch.PickerLauncher;
import com.torrorex.photo.resdownload.model.ResTab;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.resdownload.listener.MyViewPageChangeListener;
import com.torrorex.photo.resdownload.ui.adapter.ResBottomAdapter;
import com.torrorex.photo.resdownload.ui.adapter.ResCenterPagerAdapter;
import com.torrorex.photo.resdownload.ui.fragment.ResCenterFragment;

import java.util.ArrayList;
import java.util.List;

public class ResCenterActivity extends BaseFragmentActivity
        implements View.OnClickListener,
        DataChangeListener,
        ResBottomAdapter.OnBottomItemClickListener,
        ResCenterFragment.OnHeadSelectListener,
        ResCenterFragment.StickerGuideListener {

    /**
     * One request code serves both the local-resources launch and the shop launch, so
     * onActivityResult treats their results the same way.
     */
    public static final int REQUEST_CODE = 0x03;

    RelativeLayout rootLayout;
    ViewPager viewPager;

    ImageView leftButton;
    ImageView rightButton;
    TextView titleText;

    RecyclerView bottomList;
    ResBottomAdapter tabAdapter;

    ResCenterPagerAdapter pagerAdapter;
    List<ResCenterFragment> fragments;
    List<ResTab> tabItems;
    /**
     * The last item taken from SelectionState at creation, handed to the sticker fragment as its
     * pending resource.
     */
    ResourceItem resPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra gives 0, which means the feature page, a free listing and the non-shop
        // title.
        int fromType = getIntent().getIntExtra("from_type", 0);
        resPackage = SelectionState.getInstance().getLastItem();
        SelectionState.getInstance().setMode(fromType);
        setContentView(R.layout.activity_res_center);

        titleText = (TextView) findViewById(R.id.tv_title);
        // Read after setMode(fromType), so this is true exactly when the screen was opened with
        // from_type 11.
        if (SelectionState.getInstance().mode == 11) {
            titleText.setText(R.string.res_shop);
        }
        loadAd();

        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        bottomList = (RecyclerView) findViewById(R.id.bottom_view);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        // Tab ids 0 to 4 equal their list positions, which lets onItemClick use tab.id directly as
        // the pager index.
        tabItems = new ArrayList<>();
        tabItems.add(new ResTab(0,
                getString(R.string.feature),
                R.drawable.selector_res_center_bottom_feature));
        tabItems.add(new ResTab(1,
                getString(R.string.download_title_sticker),
                R.drawable.selector_res_center_bottom_sticker));
        tabItems.add(new ResTab(2,
                getString(R.string.download_title_collage),
                R.drawable.selector_res_center_bottom_collage));
        tabItems.add(new ResTab(3,
                getString(R.string.download_title_pip),
                R.drawable.selector_res_center_bottom_pip));
        tabItems.add(new ResTab(4,
                getString(R.string.download_title_frame),
                R.drawable.selector_res_center_bottom_frame));
        tabAdapter = new ResBottomAdapter(this, tabItems, this);
        bottomList.setAdapter(tabAdapter);
        bottomList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));


        fragments = new ArrayList<>();
        for (ResTab item : tabItems) {
            ResCenterFragment fragment = new ResCenterFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", item.id);
            // Every fragment is marked free unless the screen came from the shop entry (from_type
            // 11).
            bundle.putBoolean("free", fromType != 11);
            fragment.setArguments(bundle);
            // Only the feature fragment reports head selections back through onTabSelected. Both
            // the feature and sticker fragments can ask for the sticker guide.
            if (item.id == 0) {
                fragment.setListener(this);
                fragment.setStickerGuideListener(this);
            }

            if (item.id == 1) {
                fragment.setPendingRes(resPackage);
                fragment.setStickerGuideListener(this);
            }
            fragments.add(fragment);
        }
        FragmentManager fm = getSupportFragmentManager();
        pagerAdapter = new ResCenterPagerAdapter(fm, fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new PageChangeHandler());
        // A limit of 5 equals the tab count, so every page stays alive and none is rebuilt when
        // the user switches tabs.
        viewPager.setOffscreenPageLimit(tabItems.size());

        // Only from_type 1 to 4 moves the start page. For example, 3 opens pip, while 0, negatives
        // and the shop value 11 (which is not below 5) stay on feature.
        if (fromType > 0 && fromType < fragments.size()) {
            viewPager.setCurrentItem(fromType);
        }

        // Paired with the removal in onDestroy. Until then, any selection change calls onChanged.
        SelectionState.getInstance().addChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A one-time guide: the flag is cleared before the show is posted, so later resumes skip
        // it even if the guide never appears.
        if (GameAdPrefs.isEnabled(context, "guide_key_res_center")) {

            GameAdPrefs.disable(context, "guide_key_res_center");

            // Posted through the shared handler 300 ms later. It anchors the guide to the right
            // button inside the root layout, both found in onCreate.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideTarget[] guides = {
                            new GuideTarget(rightButton, getString(R.string.guide_res_center_local))
                    };
                    GuideHelper helper = new GuideHelper();
                    helper.show(context, rootLayout, guides);
                }
            }, 300L);
        }
    }

    /**
     * Reuses the cached ad for the resource-download slot when it exists and is valid. Otherwise
     * it clears the slot and starts preloading a 280 by 250 ad, whose callback only logs the load.
     */
    private void loadAd() {
        AdSlotConfig config = AdSlotConfig.initMaps();
        AdResult data = config.getLoadedAd(AdSlotConfig.RES_DOWNLOAD);
        if (data == null || !data.isValid()) {
            config.putLoadedAd(AdSlotConfig.RES_DOWNLOAD, null);
            Log.e("gg", "开始下载广告");
            config.preloadAdWithCallback(context, AdSlotConfig.RES_DOWNLOAD, 280, 250, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "缓存下载广告成功");
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Left closes the screen. Right opens the local resources screen, or the shop when mode is
        // 11, and both expect a result under REQUEST_CODE.
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (v.getId() == R.id.iv_right) {
            if (SelectionState.getInstance().mode != 11) {
                startActivityForResult(
                        new Intent(this, ResCenterLocalActivity.class),
                        REQUEST_CODE);
            } else {
                try {
                    // Loaded by name at run time. If the class cannot be found, the exception is
                    // only printed and the tap does nothing.
                    Class toClass = Class.forName("com.torrorex.game.ad.ui.ShopActivity");
                    startActivityForResult(
                            new Intent(this, toClass),
                            REQUEST_CODE);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onItemClick(ResTab tab) {
        // Relies on tab ids matching pager positions, as set up in onCreate.
        viewPager.setCurrentItem(tab.id);
    }

    @Override
    public void onTabSelected(int tabId) {
        // Ignores ids outside the fragment list, for example -1 or 5, so a bad id from the feature
        // fragment cannot move the pager.
        if (tabId < 0 || tabId >= fragments.size()) {
            return;
        }
        viewPager.setCurrentItem(tabId);
    }

    @Override
    public void onStickerGuideShow(View targetView) {
        // The guide is anchored to whatever view the fragment passes in, using the same root
        // layout as the local-button guide.
        GuideTarget[] guides = {
                new GuideTarget(targetView, getString(R.string.guide_res_center_sticker))
        };
        GuideHelper helper = new GuideHelper();
        helper.show(context, rootLayout, guides);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on OK results that carry data. The result extra defaults to true, so a missing
        // flag still launches the picker, with target 0 when that extra is absent. Cancelled
        // results change nothing.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("result", true)) {
                PickerLauncher.launchPicker(this, data.getIntExtra("target", 0));
            } else {
                finish();
            }
        }
    }

    /**
     * Any change in SelectionState closes this screen. The isFinishing check keeps repeated
     * notifications from calling finish again.
     */
    @Override
    public void onChanged() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps SelectionState from notifying a destroyed
        // activity.
        SelectionState.getInstance().removeChangeListener(this);
        super.onDestroy();
    }

    /**
     * Keeps the bottom tab highlight in line with pages reached by swiping, not only by tapping.
     */
    private class PageChangeHandler extends MyViewPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            tabAdapter.setSelected(position);
        }
    }
}
