/*
 * Runs a seven-day check-in screen. onCreate wires up the API client and handler, and initViews
 * keeps or resets the stored streak, then selects that many of the seven slots. A tap on any slot
 * goes to signIn, which saves today's date and the next count in GameAdPrefs and posts a check-in
 * request. A successful response of type 10002 with error code 0 sends message 20001 to
 * SignHandler. SignHandler may show a reward banner on day three or seven, and hides the banner
 * three seconds later with message 16.
 */
package com.torrorex.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.common.util.DensityUtil;
import com.torrorex.game.ad.R;
import com.torrorex.game.ad.api.CheckinRequest;
import com.torrorex.game.ad.api.CheckinResponse;
import com.torrorex.game.ad.data.AdResourceCache;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

public class SignActivity extends Activity implements View.OnClickListener, ApiClient.ResponseListener {

    private ImageView sign1;
    private ImageView sign2;
    private ImageView sign3;
    private ImageView sign4;
    private ImageView sign5;
    private ImageView sign6;
    private ImageView sign7;
    private ImageView leftButton;
    private RelativeLayout signLayout;
    private ImageView signImage;
    private TextView signText;
    /**
     * Pattern yyyy-MM-dd gives one string per calendar day in the default time zone, so two dates
     * fall on the same day exactly when their strings are equal. The field is set in initViews,
     * and signIn depends on that having run first.
     */
    private SimpleDateFormat simpleDateFormat;// 定義個時間的工具類 用引用來獲取多個日期
    private Context context;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there and can touch views
     * whatever thread onSuccess is called on.
     */
    private SignHandler handler;
    /**
     * Matches the first case label in SignHandler; hiding the banner uses what 16.
     */
    private final int signMsgWhat = 20001;
    /**
     * Filled in onCreate after initViews; only the day-seven branch reads it, after checking for
     * null and emptiness.
     */
    private List<AdItem> places;
    private ApiClient httpClient;

    public SignActivity() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign);
        context = this;
        handler = new SignHandler();
        httpClient = new ApiClient();
        httpClient.setListener(this);

        initViews();
        places = AdResourceCache.getAds();

    }

    private void initViews() {
        long currentTimeMillis = System.currentTimeMillis();

        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date(currentTimeMillis);
        String t1 = simpleDateFormat.format(date);
        String s = GameAdPrefs.getSignDate(context);
        String t2 = null;
        Calendar calendar = Calendar.getInstance();
        try {
            // With an empty stored date t2 stays null, so neither test below matches and the
            // streak is reset.
            if (s.length() > 0) {
                calendar.setTime(simpleDateFormat.parse(s));
                // Calendar.add rolls over month and year ends. If s is yesterday, t2 becomes today
                // and matches t1.
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                t2 = simpleDateFormat.format(calendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int days;
        // The streak survives only if the last sign-in was today or yesterday. Any longer gap
        // resets the stored count to 0, so the slots open empty, and clears the date so that
        // signIn takes the next tap as a first sign-in.
        if (t1.equals(s) || t1.equals(t2)) {
            days = GameAdPrefs.getSignDays(context);
        } else {
            days = 0;
            GameAdPrefs.setSignDays(context, 0);
            GameAdPrefs.setSignDate(context, "");
        }

        List<ImageView> list = new ArrayList<>();

        sign1 = (ImageView) findViewById(R.id.sign1);
        sign2 = (ImageView) findViewById(R.id.sign2);
        sign3 = (ImageView) findViewById(R.id.sign3);
        sign4 = (ImageView) findViewById(R.id.sign4);
        sign5 = (ImageView) findViewById(R.id.sign5);
        sign6 = (ImageView) findViewById(R.id.sign6);
        sign7 = (ImageView) findViewById(R.id.sign7);
        leftButton = (ImageView) findViewById(R.id.iv_left);

        signLayout = (RelativeLayout) findViewById(R.id.rl_sign);
        signImage = (ImageView) findViewById(R.id.sign_img);
        signText = (TextView) findViewById(R.id.tv_sign);

        list.add(sign1);
        list.add(sign2);
        list.add(sign3);
        list.add(sign4);
        list.add(sign5);
        list.add(sign6);
        list.add(sign7);

        // Selects the first days slots. signIn stores a count from 1 to 7, which keeps it within
        // the seven views.
        for (int i = 0; i < days; i++) {
            list.get(i).setSelected(true);
        }
        sign1.setOnClickListener(this);
        sign2.setOnClickListener(this);
        sign3.setOnClickListener(this);
        sign4.setOnClickListener(this);
        sign5.setOnClickListener(this);
        sign6.setOnClickListener(this);
        sign7.setOnClickListener(this);
        leftButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.sign1) {
            signIn(sign1);

        } else if (id == R.id.sign2) {
            signIn(sign2);

        } else if (id == R.id.sign3) {
            signIn(sign3);


        } else if (id == R.id.sign4) {
            signIn(sign4);


        } else if (id == R.id.sign5) {
            signIn(sign5);

        } else if (id == R.id.sign6) {
            signIn(sign6);

        } else if (id == R.id.sign7) {
            signIn(sign7);

        } else if (id == R.id.iv_left) {
            finish();
        }
    }

    /**
     * 点击签到
     */
    private void signIn(ImageView gridItemView) {
        // Each slot leads here, and the tapped view is the one marked selected.
        long currentTimeMillis = System.currentTimeMillis();
        Date date = new Date(currentTimeMillis);
        String t1 = simpleDateFormat.format(date);

        String s = GameAdPrefs.getSignDate(context);
        Log.e("72403", "签到时间s" + s);
        Log.e("72403", "签到时间t1" + t1);
        Calendar calendar = Calendar.getInstance();
        try {
            // An empty stored date makes parse throw, which is caught; the calendar then keeps the
            // current time, so t2 is tomorrow and never equals t1.
            calendar.setTime(simpleDateFormat.parse(s));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String t2 = simpleDateFormat.format(calendar.getTime());

        // Already signed in today: only a toast, with no request and no change to the count.
        if (s.equals(t1)) {
            Toast.makeText(context, context.getString(R.string.alreday_sign), Toast.LENGTH_SHORT).show();
        } else if (t2.equals(t1) || s.length() == 0) {

            gridItemView.setSelected(true);
            Toast.makeText(context, context.getString(R.string.success_sign), Toast.LENGTH_SHORT).show();
            // Date and count are saved before the request is sent, and onFailure2 does nothing, so
            // a failed request still leaves the day counted locally.
            GameAdPrefs.setSignDate(context, t1);
            // Starts again at 1 after the seventh slot: a count of 7 plus 1 becomes 1, and 1 is
            // what the server receives.
            int signDays = GameAdPrefs.getSignDays(context) % 7 + 1;
            GameAdPrefs.setSignDays(context, signDays);
            int userId = GameAdPrefs.getUserId(context);
            Log.e("退出","签到参数userid"+userId+"时间|"+t1+"次数|"+GameAdPrefs.getSignDays(context)+"uid|"+DeviceUtils.getAndroidId(context));
            // The request carries the user id, today's date and the new count from 1 to 7.
            CheckinRequest checkinRequest = new CheckinRequest(context, userId, t1, signDays);
            httpClient.postJson(checkinRequest);
        }
    }

    @Override
    public void onSuccess(int type, ApiResponse response) {
        // Only responses of type 10002 are handled; every other type is ignored.
        if (type == 10002) {//签到

            // The cast relies on a type 10002 response being a CheckinResponse.
            CheckinResponse checkinResponse= (CheckinResponse) response;

            if (checkinResponse.errorCode==0) {
                // A nonzero error code is only logged, and the count already advanced by signIn
                // stays as it is.
                handler.sendEmptyMessage(signMsgWhat);
            }

            Log.e("72406", "" + response.toString());
        }
    }

    @Override
    public void onFailure2(int type, String message) {

    }

    public class SignHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 20001: {
                    // Reads the count just stored by signIn, so it is the day of the sign-in that
                    // triggered this message.
                    int days = GameAdPrefs.getSignDays(context);
                    // On day three the banner shows the ten-coin image and text, and ten coins are
                    // credited.
                    if (days == 3) {// 提示获取金币
                        signLayout.setVisibility(View.VISIBLE);
                        signImage.setImageResource(R.mipmap.gold10);
                        signText.setText(R.string.sign_10coin);

                        addCoins(10);

                    } else if (days == 7 && places != null && places.size() > 0) {//首先随机获取一个模版 作为显示的图片
                        // Cannot be null here, because the list size was checked to be above zero.
                        AdItem place = pickRandomPlace(places);
                        signLayout.setVisibility(View.VISIBLE);
                        try {
                            // Stores the chosen template's category, id, image and zip link. A
                            // JSONException is caught, so the banner is still filled in.
                            GameAdPrefs.saveTempData(context, place.category, place.tplId, place.image, place.zipLink, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Loads the template image at 100 dp square, converted to pixels for this
                        // screen.
                        Glide.with(context).load(place.image)
                                .override(DensityUtil.dip2px(context, 100.0f), DensityUtil.dip2px(context, 100.0f))
                                .into(signImage);
                        signText.setText(R.string.sign_template);

                    }
                    // Posted on every 20001 message, including days that show no banner.
                    handler.sendEmptyMessageDelayed(16, 3000);
                }
                break;
                case 16: {//消失
                    signLayout.setVisibility(View.GONE);
                }
                break;

            }
        }


    }

    private void addCoins(int coin) {
        // The reward is added to both the add-coin and the all-coin totals in GameAdPrefs.
        int coins = GameAdPrefs.getAddCoin(context);
        coins += coin;
        GameAdPrefs.setAddCoin(context, coins);
        GameAdPrefs.setAllCoin(context, GameAdPrefs.getAllCoin(context) + coin);

    }

    /**
     * 在list中随机挑一个元素
     */

    private AdItem pickRandomPlace(List<AdItem> tempList) {


        // Empty list gives null, a single element is returned directly, and otherwise each index
        // from 0 to size minus one is equally likely.
        Random random = new Random();
        if (tempList.size() < 1) {
            return null;
        } else if (tempList.size() == 1) {
            return tempList.get(0);
        } else {
            return tempList.get(random.nextInt(tempList.size()));
        }

    }
}
