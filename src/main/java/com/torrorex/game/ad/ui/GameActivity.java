/*
 * Runs the coin game screen: it loads prize templates, shows them as game pages in a ViewPager and
 * keeps the coin balance in step with the server. onCreate calls loadTemplates, which on a worker
 * thread either feeds a cached template response straight into onSuccess or posts the request. A
 * 10001 result fills the category lists and sends message 2, which GameHandler uses to build the
 * pager on the main thread. Coin traffic runs through the same listener: a GoldRequest is posted
 * in onCreate, onDestroy posts AdRequestBanner with the stored added coins, a 10003 reply triggers
 * message 1 and an AdRequestReward, and a 10004 reply resets local coin and template state. A
 * one-time guide overlay suppresses the pages' own guides until onFinish resumes them.
 */
package com.torrorex.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.CacheManager;
import com.torrorex.game.ad.R;
import com.torrorex.game.ad.adapter.GamePagerAdapter;
import com.torrorex.game.ad.api.AdRequestBanner;
import com.torrorex.game.ad.api.AdRequestReward;
import com.torrorex.game.ad.api.AdRequestTemplate;
import com.torrorex.game.ad.api.AdResponseCoin;
import com.torrorex.game.ad.api.AdResponseTemplate;
import com.torrorex.game.ad.api.GameDataResponse;
import com.torrorex.game.ad.api.GoldRequest;
import com.torrorex.game.ad.data.AdResourceCache;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * 游戏页
 */

public class GameActivity extends Activity implements ApiClient.ResponseListener, GuideHelper.GuideCallback {
    private static final int REQUEST_CODE = 80001;
    public ViewPager viewPager;
    public ApiClient httpManager;
    public Context context;
    /**
     * Empty until a 10001 response replaces them with the response's own lists; GameHandler case 2
     * hands them to the pager adapter.
     */
    List<AdItem> puzzleList;
    List<AdItem> frameList;
    List<AdItem> stickerList;
    List<AdItem> pipList;
    List<AdItem> templateList;
    DialogHelper loadingHelper;
    /**
     * Created in onCreate on the main thread, so its messages run there even when onSuccess is
     * called from the loader thread.
     */
    private GameHandler handler;
    private int gold;
    private TextView goldText;
    private ImageView signButton, shopButton, leftButton;
    private SimpleDateFormat dateFormat;
    private String lastSignDate;
    /**
     * True when the stored sign date equals today's date in the same yyyy-MM-dd pattern; it then
     * makes the pager open on page 1 instead of page 0.
     */
    private boolean signedToday;
    private RelativeLayout prizeLayout;
    private RelativeLayout gameLayout;
    private GamePagerAdapter pagerAdapter;
    private RelativeLayout adContainer;
    private RelativeLayout rootLayout;
    private ImageView goldIcon;
    /**
     * Stays 0 until loadTemplates reads it from GameAdPrefs. Every request built in this class
     * takes it.
     */
    private int userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);
        context = this;
        handler = new GameHandler();
        httpManager = new ApiClient();
        httpManager.setListener(this);
        loadingHelper = new DialogHelper(this);
        loadingHelper.setCancelable(true);
        // Must run before the GoldRequest below, because it sets userId synchronously before it
        // starts its thread.
        loadTemplates();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        lastSignDate = GameAdPrefs.getSignDate(context);
        long time = System.currentTimeMillis();
        Date date = new Date(time);
        String dateStr = dateFormat.format(date);
        // Exact string match: a stored date in any other format never counts as signed today.
        if (dateStr.equals(lastSignDate)) {
            signedToday = true;
        }
        //打开签到页
        signButton = (ImageView) findViewById(R.id.sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SignActivity.class));
            }
        });
        //打开商店
        shopButton = (ImageView) findViewById(R.id.iv_shop);
        //关闭
        leftButton = (ImageView) findViewById(R.id.iv_left);
        shopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mInent = new Intent(context, ResCenterActivity.class);
                mInent.putExtra("from_type", 11);
                startActivity(mInent);
            }
        });
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        goldIcon = (ImageView) findViewById(R.id.iv_gold);
        goldText = (TextView) findViewById(R.id.tv_gold);
        prizeLayout = (RelativeLayout) findViewById(R.id.rl_prize);
        gameLayout = (RelativeLayout) findViewById(R.id.rl_game);
        adContainer = (RelativeLayout) findViewById(R.id.game_ad_container);
        viewPager = (ViewPager) findViewById(R.id.vp_tiger);
        // userId is already filled in here by loadTemplates.
        GoldRequest request = new GoldRequest(context, userId);
        httpManager.postJson(request);
        Log.e("game", "onCreate");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("game", "onResume");
        // Re-reads the stored balance every time the screen comes to the front, so the label shows
        // what GameAdPrefs holds now rather than the value set in message 2.
        goldText.setText(String.valueOf(GameAdPrefs.getAllCoin(context)));
    }

    private void loadTemplates() {
        puzzleList = new ArrayList<>();
        frameList = new ArrayList<>();
        stickerList = new ArrayList<>();
        pipList = new ArrayList<>();
        templateList = new ArrayList<>();
        userId = GameAdPrefs.getUserId(context);

        final AdRequestTemplate request = new AdRequestTemplate(this, userId);
        // The cache read and the fallback request run off the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                GameDataResponse cacheData = request.getCachedTemplate();
                // If a cached response is present, its puzzles list must be non-null. An empty
                // puzzle list counts as no cache and falls back to the network.
                if (cacheData != null && cacheData.puzzles.size() > 0) {
                    // Calls the listener directly, with the request's tag as the id, so cached
                    // data takes the same path as a network reply. This call runs on this worker
                    // thread, which is why the UI work waits for message 2.
                    onSuccess(request.getTag(), cacheData);
                } else {
                    httpManager.postJson(request);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The pages' blinking lights repost themselves; they stop with the screen.
        if (pagerAdapter != null) pagerAdapter.release();
        // The counter is sent to the server here and set back to 0 only when a 10003 reply
        // arrives.
        int addCoin = GameAdPrefs.getAddCoin(context);
        Log.e("退出", "增加金币" + addCoin + "userid" + userId);
        AdRequestBanner bannerRequest = new AdRequestBanner(context, userId, addCoin);
        httpManager.postJson(bannerRequest);
    }

    @Override
    public void onFailure2(int requestId, String errorMessage) {

    }

    @Override
    public void onSuccess(int requestId, ApiResponse response) {
        Log.e("退出", "requestId" + requestId + response.toString());

        // A reply whose type does not match the instanceof check for its id is ignored.
        if (requestId == 10003) {
            if (response instanceof AdResponseCoin) {
                Log.e("退出", "金币成功");
                AdResponseCoin gameDataResponse = (AdResponseCoin) response;
                // Case 1 of GameHandler builds and posts the reward request with the stored bought
                // coins and template data.
                handler.sendEmptyMessage(1);

                // Resetting after the reply means a later onDestroy sends only coins added since
                // then, not this amount again.
                GameAdPrefs.setAddCoin(context, 0);

            }
        } else if (requestId == 10004) {
            if (response instanceof AdResponseTemplate) {
                Log.e("退出", "模板成功");
                AdResponseTemplate templateResponse = (AdResponseTemplate) response;
                // Only errorCode 0 applies: bought coins go to 0, the balance takes the server's
                // coin value, and the saved template data is cleared.
                if (templateResponse.errorCode == 0) {
                    GameAdPrefs.updateBuyCoin(context, 0, true);
                    GameAdPrefs.setAllCoin(context, templateResponse.coin);
                    try {
                        GameAdPrefs.saveTempData(context, null, 0, null, null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestId == 10001) {
            if (response instanceof GameDataResponse) {
                GameDataResponse gameDataResponse = (GameDataResponse) response;
                if (gameDataResponse.errorCode == 0) {
                    // An errorCode other than 0 leaves the lists empty and sends no message 2, so
                    // the pager is never built.
                    puzzleList = gameDataResponse.puzzles;
                    frameList = gameDataResponse.frames;
                    stickerList = gameDataResponse.stickers;
                    pipList = gameDataResponse.pips;
                    // All prize templates, the pool of the day-7 sign-in reward on SignActivity.
                    templateList = new ArrayList<>(puzzleList);
                    templateList.addAll(frameList);
                    templateList.addAll(stickerList);
                    templateList.addAll(pipList);
                    // Publishes the combined list in AdResourceCache, where other screens can read
                    // it without going through this activity.
                    AdResourceCache.setAds(templateList);
                    Log.e("老虎机请求模板", "puzzleList" + puzzleList.size() +
                            "frameList" + frameList.size() +
                            "stickersList" + stickerList.size() +
                            "pipList" + pipList.size()
                    );
                    // Hands the pager setup to the main thread, because this method may be running
                    // on the loader thread.
                    handler.sendEmptyMessage(2);

                }
            }
        }
    }

    @Override
    public void onFinish(String tag) {
        // Only the game guide's tag resumes the page guide, and only once the adapter exists; it
        // picks up on the page currently shown.
        if ("guide_key_game".equals(tag) && pagerAdapter != null) {
            pagerAdapter.resumeGuideAt(viewPager.getCurrentItem());
        }
    }

    private class GameHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reads bought coins and template data at the moment the message is handled, not
                // when the 10003 reply arrived.
                case 1:
                    int buyCoin = GameAdPrefs.getBuyCoin(context);
                    String tempData = String.valueOf(GameAdPrefs.getTempData(context));
                    Log.e("退出", "减少金币" + buyCoin + "获得模版" + tempData + "userid" + userId);
                    AdRequestReward reward = new AdRequestReward(context, userId, buyCoin, tempData);
                    httpManager.postJson(reward);
                    break;
                // Each delivery of message 2 builds a new adapter and adds one more page-change
                // listener.
                case 2:
                    //初始化PagerAdapter
                    gold = GameAdPrefs.getAllCoin(context);
                    goldText.setText(String.valueOf(gold));
                    pagerAdapter = new GamePagerAdapter(context, puzzleList, frameList, stickerList, pipList, goldText, prizeLayout, gameLayout, adContainer);
                    viewPager.setAdapter(pagerAdapter);
                    gameLayout.setVisibility(View.VISIBLE);
                    if (signedToday) {
                        viewPager.setCurrentItem(1);
                    }
                    // Keeps up to three pages on each side of the current one alive.
                    viewPager.setOffscreenPageLimit(3);
                    loadingHelper.dismiss();
                    // Drops the cache entry stored under the hash of "TEMPLATE_TIGER_CACHE_ID"
                    // once the pager is built.
                    CacheManager.getInstance(context).remove(HashUtils.hashString("TEMPLATE_TIGER_CACHE_ID"));
                    // Shown once: the flag is cleared right away. The pages' own guides are held
                    // back until onFinish resumes them when the overlay ends.
                    if (GameAdPrefs.isEnabled(context, "guide_key_game")) {
                        if (pagerAdapter != null) {
                            pagerAdapter.suppressGuide();
                        }
                        GameAdPrefs.disable(context, "guide_key_game");
                        // Runs 300 ms later on this handler, after the pager has been attached,
                        // pointing first at the coin icon and then at the shop button.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                GuideTarget[] targets = new GuideTarget[2];
                                targets[0] = new GuideTarget(goldIcon, getString(R.string.guide_game_gold));
                                targets[1] = new GuideTarget(shopButton, getString(R.string.guide_game_shop));
                                GuideHelper helper = new GuideHelper();
                                helper.showWithCallback(context, rootLayout, targets, "guide_key_game", GameActivity.this);
                            }
                        }, 300);
                    }
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {
                            // Each selected page gets its own guide from the adapter.
                            if (pagerAdapter != null) {
                                pagerAdapter.showGuideAt(position);
                            }
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });
                    break;
            }
        }
    }
}
