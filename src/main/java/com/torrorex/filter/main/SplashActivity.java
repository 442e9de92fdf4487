package com.torrorex.filter.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RelativeLayout;

import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.ad.util.ChannelInfo;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.DateFormatter;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.background.MediaManagerService;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.channel.statistics.OpenStatisticsReporter;
import com.torrorex.filter.channel.statistics.SourceStatisticsReporter;
import com.torrorex.filter.message.MyFirebaseInstanceIDService;
import com.torrorex.filter.util.PermissionUtils;
import com.torrorex.game.ad.api.AdRequestBanner;
import com.torrorex.game.ad.api.AdRequestCoin;
import com.torrorex.game.ad.api.AdRequestReward;
import com.torrorex.game.ad.api.AdRequestTemplate;
import com.torrorex.game.ad.api.AdResponseCache;
import com.torrorex.game.ad.api.AdResponseCoin;
import com.torrorex.game.ad.api.AdResponseTemplate;
import com.torrorex.game.ad.api.CoinConfigRequest;
import com.torrorex.game.ad.api.CoinConfigResponse;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * Entry screen. It records any image-capture request, sends coin and ad requests when a network is
 * present, and reports channel statistics. Once permissions are held it opens MainActivity exactly
 * once.
 */
public class SplashActivity extends BaseActivity implements ApiClient.ResponseListener {
    ApiClient requestManager = new ApiClient();
    List<AdItem> successRequests;
    List<AdItem> failedRequests;
    List<AdItem> pendingRequests;
    List<AdItem> allRequests;
    private int userId;

    RelativeLayout mainLayout;
    /**
     * Delay in milliseconds before leaving when permissions are already held. After a permission
     * grant, navigation is immediate.
     */
    int splashDelay = 1500;

    static final int MSG_GO_MAIN = 111;

    boolean fromOtherApp = false;
    /**
     * Both the delayed message and the permission callback post MSG_GO_MAIN. This flag makes only
     * the first one navigate.
     */
    boolean navigated = false;
    Uri outputUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // fromOtherApp and outputUri must be set before MSG_GO_MAIN can be handled, since both are
        // forwarded to MainActivity.
        readCaptureIntent();
        mainLayout = (RelativeLayout) findViewById(R.id.layout_main);
        pendingRequests = new ArrayList<AdItem>();
        successRequests = new ArrayList<AdItem>();
        failedRequests = new ArrayList<AdItem>();
        allRequests = new ArrayList<AdItem>();
        requestManager = new ApiClient();
        requestManager.setListener(this);
        userId = GameAdPrefs.getUserId(context);
        // Offline, no requests are sent and the ad-shown flag is cleared.
        if (!hasNetwork()) {
            GameAdPrefs.setAdShown(context, false);
        } else {
            CoinConfigRequest request6 = new CoinConfigRequest(this, userId);
            requestManager.postJson(request6);
            AdRequestTemplate request5 = new AdRequestTemplate(this, userId);
            requestManager.postJson(request5);
            AdRequestCoin request3 = new AdRequestCoin(this, userId);
            requestManager.postJson(request3);
            // While a nonzero add-coin amount is stored, the reward request is not sent here.
            // onSuccess sends it after an AdResponseCoin arrives with code 10003, once add-coin
            // has been reset to 0.
            if (GameAdPrefs.getAddCoin(context) != 0) {
                AdRequestBanner request2 = new AdRequestBanner(context, userId, GameAdPrefs.getAddCoin(context));
                requestManager.postJson(request2);
            } else {
                int coin = GameAdPrefs.getBuyCoin(context);
                String tempdata = String.valueOf(GameAdPrefs.getTempData(context));
                Log.e("进入", "减少金币" + coin + "获得模版" + tempdata + "userid" + userId);
                AdRequestReward request = new AdRequestReward(context, userId, coin, tempdata);
                requestManager.postJson(request);
            }
        }


        initBannerAd();
        MyFirebaseInstanceIDService.checkTokenChanged(this);
        reportChannelInfo();

        // Without permissions, navigation waits for onRequestPermissionsResult.
        if (PermissionUtils.hasPermissions(context)) {
            handler4.sendEmptyMessageDelayed(MSG_GO_MAIN, splashDelay);
        } else {
            PermissionUtils.requestPermissions(this, mainLayout);
        }
        Intent intent = new Intent(context, MediaManagerService.class);
        startService(intent);
        // The overlay settings screen is offered at most once. The flag is set right after
        // launching it, whatever the user chooses, and request code 10 is not acted on in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= 23
                && !GameAdPrefs.isFloatTipsShown(context)
                && !Settings.canDrawOverlays(context)) {
            startActivityForResult(
                    new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName())),
                    10
            );
            GameAdPrefs.setFloatTipsShown(context, true);
        }
    }

    private void readCaptureIntent() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)) {
            fromOtherApp = true;
            // For other actions outputUri stays null, and it is still forwarded as the
            // EXTRA_OUTPUT extra.
            outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        }
    }

    private boolean hasNetwork() {
        ConnectivityManager cm = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the presence of an active network is checked, not whether it can reach anything.
        return activeNetwork != null;
    }

    // Preloads ads and caches the album banner if no ready one is cached
    private void initBannerAd() {
        AdSlotConfig config = AdSlotConfig.initMaps();
        config.fetchRemoteConfig(context);
        int width = DensityUtil.px2dp(context, DensityUtil.getScreenWidth(context));
        AdResult cacheAd = config.getLoadedAd(AdSlotConfig.SELECT_BANNER);
        // A missing or not-ready cached banner is cleared first, then a new one is cached at
        // height 80.
        if (cacheAd == null || !cacheAd.isValid()) {
            config.putLoadedAd(AdSlotConfig.SELECT_BANNER, null);
            Log.e("gg", "开始缓存相册banner广告");
            config.preloadAdWithCallback(context, AdSlotConfig.SELECT_BANNER, width, 80, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "缓存相册banner广告成功");
                }
            });
        }
    }

    private void reportChannelInfo() {
        String channel = ChannelInfo.getUtmSource(this);
        String version = ChannelInfo.getUtmMedium(this);
        String language = ChannelInfo.getUtmTerm(this);
        String country = ChannelInfo.getUtmContent(this);
        String brand = ChannelInfo.getUtmCampaign(this);
        String referrer = ChannelInfo.getReferrer(this);
        // Source statistics are sent only while the referrer is non-empty and not yet saved. If
        // several accounts are of type "com.google", the last one wins; with none, an empty string
        // is sent.
        if (!ChannelInfo.isSourceStatisticsSent(context) && !TextUtils.isEmpty(referrer)) {
            String deviceId2 = DeviceInfo.getDeviceId2(context);
            String account = "";
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            for (Account ac : accounts) {
                if ("com.google".equals(ac.type)) {
                    account = ac.name;
                }
            }
            SourceStatisticsReporter sourceStatisticsReporter = new SourceStatisticsReporter();
            sourceStatisticsReporter.sendSourceStatistics(this, channel, version,
                    language, country, brand, referrer, deviceId2, account);
        }
        // Open statistics are sent whenever the stored last report date differs from today's
        // formatted date. lastDate must not be null here.
        String today = DateFormatter.format(new Date());
        String lastDate = ChannelInfo.getOpenStatisticsDate(this);
        if (!lastDate.equals(today)) {
            OpenStatisticsReporter openStatisticsReporter = new OpenStatisticsReporter();
            openStatisticsReporter.sendOpenStatistics(this, channel, version, language, country, brand);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On denial the request is repeated, so this screen stays until the permissions are
        // granted.
        if (PermissionUtils.hasPermissions(context)) {
            handler4.sendEmptyMessage(MSG_GO_MAIN);
        } else {
            PermissionUtils.requestPermissions(this, mainLayout);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    Handler handler4 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_GO_MAIN && !navigated) {
                // The handler can still deliver after the user has left, so a finishing activity
                // does not start MainActivity.
                if (isFinishing()) return;
                navigated = true;
                // The new intent carries no action, only the "other_app" and EXTRA_OUTPUT extras.
                // The result MainActivity sets goes back to whoever started this screen.
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                intent.putExtra("other_app", fromOtherApp);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
                startActivity(intent);
                finish();
            }
        }
    };

    @Override
    public void onFailure2(int code, String message) {

    }

    @Override
    public void onSuccess(int code, ApiResponse resp) {
        if (code == 10006) {
            CoinConfigResponse coinConfig = (CoinConfigResponse) resp;
            GameAdPrefs.setAllCoin(context, coinConfig.coin);
        } else if (code != 10001) {
            if (code == 10005) {
                String resultData = ((AdResponseCache) resp).data;
                Log.e("获取网络已拥有数据", resultData);
                CacheManager.getInstance(context).remove(HashUtils.hashString("RES_GET_CACHE_ID"));
                CacheManager.getInstance(context).put(HashUtils.hashString("RES_GET_CACHE_ID"), resultData);
            } else if (code == 10003) {
                if (resp instanceof AdResponseCoin) {
                    Log.e("进入", "金币成功");
                    AdResponseCoin request3 = (AdResponseCoin) resp;
                    GameAdPrefs.setAddCoin(context, 0);
                    int coin = GameAdPrefs.getBuyCoin(context);
                    String tempdata = String.valueOf(GameAdPrefs.getTempData(context));
                    Log.e("进入", "减少金币" + coin + "获得模版" + tempdata + "userid" + userId);
                    AdRequestReward request = new AdRequestReward(context, userId, coin, tempdata);
                    requestManager.postJson(request);
                }
            } else if (code == 10004 && resp instanceof AdResponseTemplate) {
                Log.e("退出", "模板成功");
                AdResponseTemplate request5 = (AdResponseTemplate) resp;
                // Only a response code of 0 resets the buy coin, stores the new coin total and
                // clears the saved template data. A JSONException while clearing is only logged.
                if (request5.errorCode == 0) {
                    GameAdPrefs.updateBuyCoin(context, 0, true);
                    GameAdPrefs.setAllCoin(context, request5.coin);
                    try {
                        GameAdPrefs.saveTempData(context, null, 0, null, null, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
