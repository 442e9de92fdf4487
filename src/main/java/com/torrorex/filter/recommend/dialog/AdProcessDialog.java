/*
 * Loading dialog with an animated image and a slot for an ad. onCreate binds the views, starts the
 * image's frame animation on a later pass of the message loop, and schedules message 111 to
 * dismiss the dialog after five seconds. onStart then requests an ad into the container. A
 * successful load removes that pending message, so the dialog stays open until the user closes it.
 * dismiss stops the animation only if the dialog was showing, and swallows anything thrown while
 * dismissing.
 */
package com.torrorex.filter.recommend.dialog;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.filter.R;
import com.torrorex.game.ad.config.AdSlotConfig;

public class AdProcessDialog extends BaseDialog {
    TextView titleView;
    ImageView contentImage;
    ImageView closeButton;
    RelativeLayout adContainer;
    String title;
    String message;
    AnimationDrawable animation;
    public AdProcessDialog(Context context, String title, String message) {
        super(context, R.style.MyDialog);
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_ad_process);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentImage = (ImageView) findViewById(R.id.tv_content);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        adContainer = (RelativeLayout)findViewById(R.id.ad_container);
        titleView.setText(title);
        Window window = getWindow();
        if(window != null){
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Message 111 is the only one acted on; it dismisses the dialog.
        handler5 =  new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (111 == msg.what){
                    dismiss();
                }
            }
        };
        // Starting an AnimationDrawable inside onCreate, before the window is attached, may not
        // run, so the start is posted. The cast requires the image's drawable in the layout to be
        // an AnimationDrawable.
        handler5.post(new Runnable() {
            @Override
            public void run() {
                animation = (AnimationDrawable)contentImage.getDrawable();
                animation.start();
            }
        });
        // closes the dialog after 5 seconds unless an ad has loaded
        handler5.sendEmptyMessageDelayed(111, 5000);
    }
    /**
     * Set in onCreate, which runs before onStart, so it exists when the ad callback removes
     * message 111.
     */
    Handler handler5;
    /**
     * Works only after onCreate has run (that is, after show()), because titleView is null before
     * then.
     */
    public void setTitle(String title){
        titleView.setText(title);
    }

    @Override
    public void dismiss(){
        try{
            // Read before super.dismiss(), because dismissing clears the showing state.
            boolean showing = AdProcessDialog.this.isShowing();
            super.dismiss();
            if(animation != null && showing && animation.isRunning()){
                animation.stop();
            }
        }catch (Exception e){

        }catch (Error e){

        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        loadAd();
    }

    /**
     * Asks for a 280 by 250 ad in adContainer. Only a successful load changes behaviour, by
     * removing the five-second dismiss; failure and close only log.
     */
    private void loadAd(){
        AdSlotConfig config = AdSlotConfig.initMaps();
        Log.e("gg", "产品家族页广告加载开始");
        config.showAdWithCallback(context, AdSlotConfig.STATE_WAIT, adContainer,280,250, new AdListener2() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("gg", "产品家族页广告加载成功");
                handler5.removeMessages(111);
            }

            @Override
            public void onAdFailed() {
                super.onAdFailed();
                Log.e("gg", "产品家族页广告加载失败");
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e("gg", "产品家族页广告关闭");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }
        });
    }
}
