/*
 * Shows a download dialog whose progress is simulated. show starts a background thread that raises
 * a shared progress value by 0 or 1 every 50 ms up to 90. At 90 it keeps sending a flag-specific
 * message to the given handler. advanceProgress moves the bar one step at a time, and at 100 the
 * bar is hidden and the text becomes a confirm button that dismisses. A cancelled flag and a
 * generation counter let dismiss, setProgress or a new show stop an older thread, and on start the
 * dialog fills its container with a cached or freshly loaded ad.
 */
package com.torrorex.photo.resdownload.dialog;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.common.util.AppInfo;
import com.torrorex.photo.resdownload.R;
import com.torrorex.game.ad.config.AdSlotConfig;

import java.util.Random;

/**
 * 下载中界面
 */
public class DownloadProgressDialog extends BaseDialog {
    /**
     * Read by the progress thread each cycle; setProgress and dismiss set it true to stop the
     * thread, and startProgress sets it false.
     */
    private volatile boolean cancelled;
    /**
     * Incremented by each startProgressThread call; a thread stops once this no longer matches the
     * value it captured, so only the newest thread keeps running.
     */
    private volatile int generation;
    String tag ;

    String source ;


    ProgressBar progressBar;
    TextView textView;

    RelativeLayout dialogContainer;
    ImageView contentView;
    View bgView, mainView;

    Context context2;

    /**
     * Shared by the progress thread, the UI runnables it posts and advanceProgress; the posted
     * runnables read it when they run, not when they are posted.
     */
    int progress = 0;

    private Handler handler7;

    private String downloadFlag;

    public DownloadProgressDialog(Context context, Handler handler, String downloadFlag) {
        super(context, R.style.DownloadAllDialog);
        this.context2 = context;
        this.handler7 = handler;
        this.downloadFlag = downloadFlag;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_downloadingprocess);
        dialogContainer = (RelativeLayout) findViewById(R.id.dialog_ad_container);

        bgView = findViewById(R.id.view_bg);
        contentView = (ImageView) findViewById(R.id.tv_content);
        contentView.setOnClickListener(clickListener);
        mainView = findViewById(R.id.view_main);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        textView = (TextView) findViewById(R.id.tv_text);

        // The text doubles as a confirm button, but only once the bar has reached 100.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (progressBar.getProgress() == 100) {
                    dismiss();
                }
            }
        });

        Window window = getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        bgView.setOnClickListener(clickListener);
        // mainView matches neither branch of clickListener, so a click on it does nothing.
        mainView.setOnClickListener(clickListener);
    }


    /**
     * Sets cancelled first, which stops a running progress thread until show clears it again.
     * Before onCreate has run the views are null and nothing else happens, as on the controller's
     * first showDialog, where setProgress(0) comes before show().
     */
    public void setProgress(int progress) {
        cancelled = true;
        if (progressBar != null) {
            textView.setText(R.string.txt_download_start_downloading);
            // Clamps into 0..max, e.g. 150 with max 100 becomes 100 and -5 becomes 0; this assigns
            // the parameter, so the progress field is unchanged.
            progress = Math.max(0, Math.min(progressBar.getMax(), progress));
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == bgView) {
                dismiss();
            } else if (v == contentView) {
                openBoostCleanApp();
            }
        }
    };

    /**
     * Starts the installed app with a new-task launch intent. Otherwise it opens the app's store
     * page: on simplified-Chinese devices it tries the market: scheme first and falls back to the
     * web store page, and on other locales it opens the web page directly.
     */
    private void openBoostCleanApp() {
        if (AppInfo.isAppInstalled(context2, "com.boost.clean.pro")) {
            try {
                Intent i = context2.getPackageManager().getLaunchIntentForPackage("com.boost.clean.pro");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context2.startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (DeviceUtils.isSimplifiedChinese()) {
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("market://details?id=" + "com.boost.clean.pro"));
                    context2.startActivity(i);
                } catch (Exception e) {
                    try {
                        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.boost.clean.pro&referrer=utm_source=com.filter.style.artify");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        context2.startActivity(intent);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    e.printStackTrace();
                }
            } else {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.boost.clean.pro&referrer=utm_source=com.filter.style.artify");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context2.startActivity(intent);
            }
        }
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public void show() {
        super.show();
        // Each show starts a new progress thread once the dialog is on screen, and the generation
        // check retires any older one.
        startProgress();
    }

    @Override
    public void dismiss() {
        cancelled = true;
        try {
            // If onCreate never ran, this returns without dismissing, though the progress thread
            // has already been told to stop.
            if (progressBar == null)
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.dismiss();
    }

    public void startProgress() {
        cancelled = false;
        startProgressThread();
    }

    private void startProgressThread() {
        // Captured per thread and compared with the volatile field every cycle.
        final int gen = ++generation;
        new Thread() {
            @Override
            public void run() {
                super.run();
                progress = 0;
                Random random = new Random();
                // The loop ends only at 100, which the thread never reaches by itself because it
                // holds at 90. It ends through advanceProgress, cancellation or a newer thread.
                while (progress < 100) {
                    // Steps of 0 or 1 average 0.5 per 50 ms cycle, so reaching 90 takes about 180
                    // cycles, roughly 9 seconds.
                    int i = random.nextInt(2);
                    if (cancelled || gen != generation) {
                        break;
                    }
                    if (progress < 90) {
                        progress += i;
                        if (progress >= 90) {
                            progress = 90;
                        }
                    } else {
                        // 进度到90时通知下载方
                        Message message = new Message();
                        // Sent on every cycle while progress is held at 90, so the handler gets
                        // one roughly every 50 ms until the loop stops; a flag other than the
                        // three listed leaves what at 0.
                        message.obj = "DOWNLOAD_PROGRESS_90";
                        if ("RES_DOWN_FLAG".equals(downloadFlag)) {
                            message.what = 200019;
                        } else if ("MORE_DOWN_FLAG".equals(downloadFlag)) {
                            message.what = 200020;
                        } else if ("SHOP_DOWN_FLAG".equals(downloadFlag)) {
                            message.what = 200021;
                        }
                        handler7.sendMessage(message);
                    }
                    try {
                        sleep(50);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // View changes must run on the UI thread, so each step is posted to the bar.
                    progressBar.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            if (progress == 100) {
                                progressBar.setVisibility(View.GONE);
                                textView.setText(R.string.btn_sure);
                            }
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Adds one step after a 50 ms delay, reading the bar's current value on the UI thread and
     * writing it back to the shared field. For example, a bar at 90 reaches 100 after ten calls,
     * which hides the bar, shows the confirm label and also ends the progress thread's loop.
     */
    public void advanceProgress() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                try {
                    sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                progressBar.post(new Runnable() {
                    @Override
                    public void run() {
                        progress = progressBar.getProgress();
                        progress++;
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            progressBar.setVisibility(View.GONE);
                            textView.setText(R.string.btn_sure);
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The ad is requested on every start of the dialog, not once per instance.
        loadAd();
    }

    private void loadAd() {
        final AdSlotConfig adConfig = AdSlotConfig.initMaps();
        // Tries first to show an ad already cached for the download slot inside the dialog
        // container.
        boolean showSuccess = adConfig.showCachedAdWithCallback(context2, AdSlotConfig.RES_DOWNLOAD, dialogContainer,
                new AdListener2() {
                    // The listeners here only log under the gg tag.
                    @Override
                    public void onAdClosed() {
                        // 广告关闭
                        super.onAdClosed();
                        String tips = "下载页广告（预加载关闭）";
                        Log.e("gg", tips);
                    }

                    @Override
                    public void onAdLoaded() {
                        // 广告加载成功
                        super.onAdLoaded();
                        String tips = "下载页广告加载成功（预加载）";
                        Log.e("gg", tips);
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                    }
                });
        // When no cached ad was shown, requests a fresh one sized 280 by 250 for the same
        // container.
        if (!showSuccess) {
            String tips = "下载页广告加载开始";
            Log.e("gg", tips);
            adConfig.showAdWithCallback(context2, AdSlotConfig.RES_DOWNLOAD, dialogContainer,
                    280, 250,
                    new AdListener2() {

                        @Override
                        public void onAdLoaded() {
                            // 广告加载成功
                            super.onAdLoaded();
                            String tips = "下载页广告加载成功";
                            Log.e("gg", tips);
                        }

                        @Override
                        public void onAdFailed() {
                            // 广告加载失败
                            super.onAdFailed();
                            String tips = "下载页广告加载失败";
                            Log.e("gg", tips);
                        }

                        @Override
                        public void onAdClosed() {
                            // 广告关闭
                            super.onAdClosed();
                            String tips = "下载页广告关闭";
                            Log.e("gg", tips);
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                        }
                    }
            );
        } else if (!adConfig.isKeepCacheValid(AdSlotConfig.RES_DOWNLOAD)) {
            // 缓存已失效，重新缓存
            adConfig.putLoadedAd(AdSlotConfig.RES_DOWNLOAD, null);
            // A cached ad was shown but its cache is no longer valid, so the stored entry was
            // cleared and a new ad is preloaded for later without being shown now.
            adConfig.preloadAdWithCallback(context2, AdSlotConfig.RES_DOWNLOAD, 280, 250,
                    new AdListener2() {
                        @Override
                        public void onAdLoaded() {
                            // 广告加载成功
                            super.onAdLoaded();
                            String tips = "下载页广告重新缓存成功";
                            Log.e("gg", tips);
                        }

                        @Override
                        public void onAdClosed() {
                            // 广告关闭
                            super.onAdClosed();
                        }
                    });
        }
    }
}
