/*
 * Builds three ViewPager pages and runs them: a seven-day sign-in row, a three-reel slot machine
 * and a ten-slot lucky wheel. All three share one result overlay, one coin display and four prize
 * lists. Every timed step goes through a single PagerHandler keyed by message codes, so release()
 * stops everything at once: reel and wheel ticks, light blinking, reward popups and delayed
 * guides. The constructor must create animations and layout managers before building the pages,
 * because the slot page installs those managers. Won items are removed from the caller's lists,
 * and coins and sign-in state are persisted through GameAdPrefs.
 */
package com.torrorex.game.ad.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torrorex.ad.AdListener2;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.game.ad.AdConstants;
import com.torrorex.game.ad.R;
import com.torrorex.game.ad.ScrollSpeedLinearLayoutManger;
import com.torrorex.game.ad.api.CheckinRequest;
import com.torrorex.game.ad.api.CheckinResponse;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONException;

/**
 * 游戏首页的具体view page适配器。
 */
public class GamePagerAdapter extends PagerAdapter implements View.OnClickListener, ApiClient.ResponseListener {
    // 是否暂停引导
    private boolean guideSuppressed;
    private Context context;
    private LayoutInflater inflater;
    //第二页——老虎机
    //老虎机转轴
    private RecyclerView reelView1, reelView2, reelView3;
    /**
     * All three reel adapters get the same icon array; they are created in createTigerPage, which
     * runs only after initPagerViews has filled reelIcons.
     */
    private TigerAdapter reelAdapter1, reelAdapter2, reelAdapter3;
    //游戏所有的icon
    private int[] reelIcons;
    //随机停止
    private int stopTarget1, stopTarget2, stopTarget3;
    //当前转轴位置
    private int reelPosition1 = 0, reelPosition2 = 0, reelPosition3 = 0;
    //消息处理
    private PagerHandler handler;
    // 转轴布局管理器
    private ScrollSpeedLinearLayoutManger layoutManager1, layoutManager2, layoutManager3;
    /**
     * Set once in initAnimations. The handler multiplies it by 100 before every reel step to get
     * the speed factor passed to the layout managers.
     */
    private float scrollScale;
    // 跑马灯
    private FrameLayout pmdFrame;
    /**
     * Two overlapping light images; message 5 shows one and hides the other each second, so the
     * lights appear to alternate.
     */
    private ImageView pmdLight1, pmdLight2;

    /**
     * Tags carried by the what-4 messages from each reel's idle listener; message 4 counts only
     * messages whose tag equals one of these three strings.
     */
    private String scrollOffTag1 = "lv_1_scroll_off";
    private String scrollOffTag2 = "lv_2_scroll_off";
    private String scrollOffTag3 = "lv_3_scroll_off";
    /**
     * Steps the wheel highlight has moved in the current draw. The highlighted slot is this value
     * modulo 10, and message 7 sets it back to 0 after showing the prize.
     */
    private int luckTickCount = 0;
    /**
     * Reel idle notices received in the current spin; the spin is judged when this reaches 3, and
     * it is then reset to 0.
     */
    private int scrollEndCount = 0;
    //金币数
    private TextView coinsText;
    //跑马灯是否亮
    boolean pmdBlinkOn;
    //第三页——幸运抽奖
    boolean luckBlinkOn;
    /**
     * The three page views in ViewPager order: 0 sign-in, 1 slot machine, 2 lucky wheel. They are
     * built once and reused by instantiateItem.
     */
    private List<View> pages;
    /**
     * Ten wheel slots in order luck_1 to luck_10; entry i is highlighted when the tick count
     * modulo 10 equals i, and that same remainder picks the prize in message 7.
     */
    private List<ImageView> luckImages;
    //幸运抽奖按钮
    private ImageView luckOkButton;
    /**
     * Tick at which the wheel stops, set by chooseLuckStop to a value from 40 to 49. The highlight
     * therefore runs four full laps and lands on slot luckStopIndex modulo 10.
     */
    private int luckStopIndex;
    private ImageView luckSlot1, luckSlot2, luckSlot3, luckSlot4, luckSlot5, luckSlot6, luckSlot7, luckSlot8, luckSlot9,
            luckSlot10;
    private ImageView luckBlink1, luckBlink2;
    /**
     * Holds the stored balance as read at the start of the latest addCoins call, before the new
     * coins are added.
     */
    private int totalCoins;
    /**
     * Result overlay supplied by the caller; it is shown after both slot and wheel draws and
     * contains the prize image, prize text, spinning sun and try-again button.
     */
    private RelativeLayout tigerAdContainer;
    private RelativeLayout luckAdContainer;
    private RelativeLayout signRootLayout;
    private RelativeLayout luckRootLayout;
    private RelativeLayout tigerRootLayout;
    /**
     * Its touch listener is replaced with one that swallows touches while the reels spin, and
     * showTigerPrize installs a pass-through listener again.
     */
    private ImageView goButton;//老虎机拉杆
    /**
     * Spins sunImage behind the prize each time a result is shown.
     */
    private Animation rotateAnimation;
    private ImageView sunImage;
    private ImageView prizeImage;
    private TextView prizeText;
    private TextView tryAgainText; // 再试一次
    /**
     * Target view for ads from loadGameAd; it is made visible only when a load callback reports
     * success.
     */
    private RelativeLayout gameAdContainer;
    //游戏插屏广告包装类
    private AdSlotConfig adManager;
    /**
     * Set by showTigerPrize or showLuckPrize to the game that filled the overlay. The try-again
     * button then reloads the ad and re-enables play for that same game.
     */
    private String pendingAdKey; // key到时候出现广告的类型 老虎机或者摇奖
    /**
     * Both slide animations end at the view's resting position; they differ only in starting one
     * screen width to the left or to the right, and initPagerViews picks one.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;
    // 所有奖品
    private List<AdItem> allPrizes;
    /**
     * Pools for the puzzle, frame, sticker and PIP awards, used in that order by awardPuzzle,
     * awardFrame, awardStickers and awardPip. They are the caller's own list objects, so removing
     * a won item here also removes it for the caller.
     */
    private List<AdItem> prizeList1;
    private List<AdItem> prizeList2;
    private List<AdItem> prizeList3;
    private List<AdItem> prizeList4;
    // 每日签到
    private ImageView signDay1, signDay2, signDay3, signDay4, signDay5, signDay6, signDay7;
    /**
     * Popup shown after a confirmed check-in on day 3 or 7; message 16 hides it again three
     * seconds later.
     */
    private RelativeLayout signRewardLayout;
    private TextView signRewardText;
    private ImageView signRewardImage;
    /**
     * Posts the check-in request. Replies come back to this adapter's onSuccess or onFailure2,
     * because the constructor registers the adapter as listener.
     */
    private ApiClient signPresenter;
    // 日期
    private SimpleDateFormat dateFormat;
    // 上次签到时间
    private String lastSignDate;
    // 签到成功消息
    private final int awardMessageWhat = 20001;

    /**
     * Needs all four prize lists non-empty-or-empty but not null, since their items are copied
     * into allPrizes at once; the views for the result overlay must already exist inside
     * tigerAdContainer.
     */
    public GamePagerAdapter(Context context, List<AdItem> prizeList1, List<AdItem> prizeList2, List<AdItem> prizeList3, List<AdItem> prizeList4, TextView coinsText, RelativeLayout tigerAdContainer,
                            RelativeLayout luckAdContainer, RelativeLayout gameAdContainer) {
        this.allPrizes = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.coinsText = coinsText;
        this.prizeList1 = prizeList1;
        this.prizeList2 = prizeList2;
        this.prizeList3 = prizeList3;
        this.prizeList4 = prizeList4;
        this.tigerAdContainer = tigerAdContainer;
        this.luckAdContainer = luckAdContainer;
        this.gameAdContainer = gameAdContainer;
        this.adManager = AdSlotConfig.initMaps();

        // allPrizes holds the same item objects as the four lists, so the award methods remove a
        // won item from both its own list and allPrizes to keep them in step.
        this.allPrizes.addAll(prizeList1);
        this.allPrizes.addAll(prizeList2);
        this.allPrizes.addAll(prizeList3);
        this.allPrizes.addAll(prizeList4);

        // Listener registration must happen before any sign-in tap, otherwise the check-in reply
        // would reach no one.
        this.signPresenter = new ApiClient();
        this.signPresenter.setListener(this);
        //签到时间
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Read once here and used only while building pages. signIn reads the stored value again
        // on every tap, so a sign-in made now does not change this field.
        this.lastSignDate = GameAdPrefs.getSignDate(context);
        // Must run before initPagerViews: it creates the three reel layout managers that
        // createTigerPage installs and the slide animations that initPagerViews starts.
        initAnimations();
        initPagerViews();
    }

    // 初始化三个页面视图，并添加到列表中
    private void initPagerViews() {
        // 35 icons repeating one eight-icon sequence, so index i shows the same icon as index i %
        // 8. Stop targets go up to 31 and each step scrolls to the position plus 2, so the highest
        // index reached is 33.
        reelIcons = new int[]{R.mipmap.pip, R.mipmap.gold5, R.mipmap.puzzle
                , R.mipmap.gold10, R.mipmap.frame, R.mipmap.gold30, R.mipmap.sticker, R.mipmap.gold100, R.mipmap.pip, R.mipmap.gold5, R.mipmap.puzzle
                , R.mipmap.gold10, R.mipmap.frame, R.mipmap.gold30, R.mipmap.sticker, R.mipmap.gold100,
                R.mipmap.pip, R.mipmap.gold5, R.mipmap.puzzle
                , R.mipmap.gold10, R.mipmap.frame, R.mipmap.gold30, R.mipmap.sticker, R.mipmap.gold100, R.mipmap.pip, R.mipmap.gold5, R.mipmap.puzzle
                , R.mipmap.gold10, R.mipmap.frame, R.mipmap.gold30, R.mipmap.sticker, R.mipmap.gold100, R.mipmap.pip, R.mipmap.gold5, R.mipmap.puzzle
        };
        // The handler must exist before the page builders run, because createTigerPage and
        // createLuckPage queue the first blink messages on it.
        handler = new PagerHandler();
        pages = new ArrayList<>();
        // 第一个签到页面的逻辑
        this.signPage = createSignPage();
        // Relies on reelIcons and handler set above and on layoutManager1 to 3 from
        // initAnimations.
        this.tigerPage = createTigerPage();
        this.luckPage = createLuckPage();

        // 签到
        long nowTime = System.currentTimeMillis();
        Date curDate = new Date(nowTime);
        String todayDate = dateFormat.format(curDate);
        // If the stored date is today, the sign-in and slot pages slide in from the right;
        // otherwise they slide in from the left. The wheel page gets no animation.
        if (todayDate.equals(lastSignDate)) {
            signPage.startAnimation(slideOutAnimation);
            tigerPage.startAnimation(slideOutAnimation);
        } else {
            signPage.startAnimation(slideInAnimation);
            tigerPage.startAnimation(slideInAnimation);
        }
        // This adding order fixes the page positions, and showGuideAt uses the same numbering for
        // pos 0, 1 and 2.
        pages.add(this.signPage);
        pages.add(this.tigerPage);
        pages.add(this.luckPage);
        // 广告
        tryAgainText = (TextView) tigerAdContainer.findViewById(R.id.try_again);
        tryAgainText.setOnClickListener(this);
        sunImage = (ImageView) tigerAdContainer.findViewById(R.id.iv_sun);
        prizeImage = (ImageView) tigerAdContainer.findViewById(R.id.prize_img);
        prizeText = (TextView) tigerAdContainer.findViewById(R.id.tv_prize);
    }

    private View signPage;
    private View tigerPage;
    private View luckPage;

    //创建签到页
    private View createSignPage() {
        int signSum = 0;
        String nextDate = null;
        View signPage = null;
        signPage = inflater.inflate(R.layout.pager_sign, null);
        long nowTime = System.currentTimeMillis();
        Date curDate = new Date(nowTime);
        String todayDate = dateFormat.format(curDate);
        //取出上次签到时间的后一天
        Calendar calendar = Calendar.getInstance();
        try {
            // With no stored date the parse is skipped and nextDate stays null, so the check below
            // can keep the count only through an exact match with today.
            if (lastSignDate.length() > 0) {
                // Adding one to DAY_OF_YEAR lets Calendar carry the date into the next month or
                // year, so nextDate is the calendar day after the stored one, formatted as
                // yyyy-MM-dd.
                calendar.setTime(dateFormat.parse(lastSignDate));
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                nextDate = dateFormat.format(calendar.getTime());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        //如果日期为当天或者为后一天则显示上次的签到天数，否则回复签到的初始状态
        if (todayDate.equals(lastSignDate) || todayDate.equals(nextDate)) {
            //根据签到不同的天数 更新ui
            signSum = GameAdPrefs.getSignDays(context);
        } else {
            //日期过了一天则重新初始化
            GameAdPrefs.setSignDays(context, 0);
            // A missed day clears both the count and the date. signIn then treats the next tap as
            // a first sign-in and accepts only day one.
            GameAdPrefs.setSignDate(context, "");
            signSum = 0;
        }
        //已签到的日期
        List<ImageView> signList = new ArrayList<ImageView>();
        // Also used by showGuideAt(0) as the parent for the guide overlay.
        signRootLayout = (RelativeLayout) signPage.findViewById(R.id.layout_root);
        signDay1 = (ImageView) signPage.findViewById(R.id.sign1);
        signDay2 = (ImageView) signPage.findViewById(R.id.sign2);
        signDay3 = (ImageView) signPage.findViewById(R.id.sign3);
        signDay4 = (ImageView) signPage.findViewById(R.id.sign4);
        signDay5 = (ImageView) signPage.findViewById(R.id.sign5);
        signDay6 = (ImageView) signPage.findViewById(R.id.sign6);
        signDay7 = (ImageView) signPage.findViewById(R.id.sign7);
        signRewardLayout = (RelativeLayout) signPage.findViewById(R.id.rl_sign);
        signRewardImage = (ImageView) signPage.findViewById(R.id.sign_img);
        signRewardText = (TextView) signPage.findViewById(R.id.tv_sign);
        signList.add(signDay1);
        signList.add(signDay2);
        signList.add(signDay3);
        signList.add(signDay4);
        signList.add(signDay5);
        signList.add(signDay6);
        signList.add(signDay7);
        // signSum must not exceed 7, the number of day icons. signIn only ever stores 1 to 7,
        // because after a full week it starts again at 1.
        for (int i = 0; i < signSum; i++) {
            // Marks the first signSum icons; for example, a stored count of 3 selects days 1 to 3.
            signList.get(i).setSelected(true);
        }
        // All seven icons go through this adapter's onClick, which calls signIn with the tapped
        // icon.
        signDay1.setOnClickListener(this);
        signDay2.setOnClickListener(this);
        signDay3.setOnClickListener(this);
        signDay4.setOnClickListener(this);
        signDay5.setOnClickListener(this);
        signDay6.setOnClickListener(this);
        signDay7.setOnClickListener(this);
        return signPage;
    }

    //创建幸运抽奖页
    private View createLuckPage() {
        View luckPage = null;
        luckPage = inflater.inflate(R.layout.pager_luck, null);
        luckOkButton = (ImageView) luckPage.findViewById(R.id.luck_ok);
        luckRootLayout = (RelativeLayout) luckPage.findViewById(R.id.layout_root);
        luckImages = new ArrayList<ImageView>();
        luckSlot1 = (ImageView) luckPage.findViewById(R.id.luck_1);
        luckSlot2 = (ImageView) luckPage.findViewById(R.id.luck_2);
        luckSlot3 = (ImageView) luckPage.findViewById(R.id.luck_3);
        luckSlot4 = (ImageView) luckPage.findViewById(R.id.luck_4);
        luckSlot5 = (ImageView) luckPage.findViewById(R.id.luck_5);
        luckSlot6 = (ImageView) luckPage.findViewById(R.id.luck_6);
        luckSlot7 = (ImageView) luckPage.findViewById(R.id.luck_7);
        luckSlot8 = (ImageView) luckPage.findViewById(R.id.luck_8);
        luckSlot9 = (ImageView) luckPage.findViewById(R.id.luck_9);
        luckSlot10 = (ImageView) luckPage.findViewById(R.id.luck_10);
        luckBlink1 = (ImageView) luckPage.findViewById(R.id.luck1);
        luckBlink2 = (ImageView) luckPage.findViewById(R.id.luck2);
        // Starts the wheel lights. Message 8 toggles luckBlink1 and luckBlink2 and re-queues
        // itself every second until release() clears the queue.
        handler.sendEmptyMessageDelayed(8, 1000);
        luckBlinkOn = true;
        // The order of this list defines the slot numbering that messages 6 and 7 use, so it must
        // match the layout's clockwise or counter-clockwise order of luck_1 to luck_10.
        luckImages.add(luckSlot1);
        luckImages.add(luckSlot2);
        luckImages.add(luckSlot3);
        luckImages.add(luckSlot4);
        luckImages.add(luckSlot5);
        luckImages.add(luckSlot6);
        luckImages.add(luckSlot7);
        luckImages.add(luckSlot8);
        luckImages.add(luckSlot9);
        luckImages.add(luckSlot10);
        luckOkButton.setOnClickListener(this);
        return luckPage;
    }

    //创建老虎机页
    private View createTigerPage() {
        View tigerPage = null;
        tigerPage = inflater.inflate(R.layout.pager_tiger, null);
        tigerRootLayout = (RelativeLayout) tigerPage.findViewById(R.id.layout_root);
        goButton = (ImageView) tigerPage.findViewById(R.id.go);
        goButton.setOnClickListener(this);
        reelAdapter1 = new TigerAdapter(context, reelIcons);
        reelAdapter2 = new TigerAdapter(context, reelIcons);
        reelAdapter3 = new TigerAdapter(context, reelIcons);
        reelView1 = (RecyclerView) tigerPage.findViewById(R.id.lv_1);
        reelView2 = (RecyclerView) tigerPage.findViewById(R.id.lv_2);
        reelView3 = (RecyclerView) tigerPage.findViewById(R.id.lv_3);
        pmdFrame = (FrameLayout) tigerPage.findViewById(R.id.fl_pmd);
        // The touch listener returns false, so touches continue to normal handling. The empty
        // click listener makes the frame clickable, so it consumes taps instead of passing them to
        // views underneath.
        pmdFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        pmdFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        pmdLight1 = (ImageView) tigerPage.findViewById(R.id.pmd1);
        pmdLight2 = (ImageView) tigerPage.findViewById(R.id.pmd2);
        // Starts the slot lights; message 5 toggles pmdLight1 and pmdLight2 every second until
        // release().
        handler.sendEmptyMessageDelayed(5, 1000);
        pmdBlinkOn = true;
        reelView1.setAdapter(reelAdapter1);
        reelView2.setAdapter(reelAdapter2);
        reelView3.setAdapter(reelAdapter3);
        //不可手动拖动列表
        reelView1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, so the user cannot drag a reel; only the
                // handler's smoothScrollToPosition calls move it.
                return true;
            }
        });
        reelView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        reelView2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        reelView3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Each reel gets its own manager, so the handler can set the scroll speed on the reel it
        // is stepping.
        reelView1.setLayoutManager(layoutManager1);
        reelView2.setLayoutManager(layoutManager2);
        reelView3.setLayoutManager(layoutManager3);
        // 监听有没有滚动结束
        reelView1.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    // When this reel settles, a what-4 message tagged for it is queued 500 ms
                    // later. The second and third reels do the same with their own tags.
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 永远是最后发的，所以消息要带上tag
                        Message message = Message.obtain();
                        message.obj = scrollOffTag1;
                        message.what = 4;
                        handler.sendMessageDelayed(message, 500);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });
        reelView2.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 永远是最后发的，所以消息要带上tag
                        Message message = Message.obtain();
                        message.obj = scrollOffTag2;
                        message.what = 4;
                        handler.sendMessageDelayed(message, 500);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });
        reelView3.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        break;
                    case RecyclerView.SCROLL_STATE_IDLE:
                        // 永远是最后发的，所以消息要带上tag
                        Message message = Message.obtain();
                        message.obj = scrollOffTag3;
                        message.what = 4;
                        handler.sendMessageDelayed(message, 500);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        break;
                }
            }
        });
        return tigerPage;
    }

    private void initAnimations() {
        // Full turn about the view's center every 3 seconds at constant speed, repeated 10000
        // times; it is started on sunImage whenever a result is shown.
        rotateAnimation = new RotateAnimation(0, 359,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(3000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setRepeatCount(10000);
        // Screen width in pixels is used as the slide distance, so a sliding page starts fully
        // off-screen.
        int width = DensityUtil.getScreenWidth(context);
        //从左侧进入动画
        slideInAnimation = new TranslateAnimation(-width, 0, 0, 0);
        slideInAnimation.setDuration(1000);
        slideInAnimation.setInterpolator(new LinearInterpolator());
        //从右侧进入动画
        slideOutAnimation = new TranslateAnimation(width, 0, 0, 0);
        slideOutAnimation.setDuration(1000);
        slideOutAnimation.setInterpolator(new LinearInterpolator());

        // Vertical managers for the three reels; they must exist before createTigerPage installs
        // them.
        layoutManager1 = new ScrollSpeedLinearLayoutManger(context, RecyclerView.VERTICAL);
        layoutManager2 = new ScrollSpeedLinearLayoutManger(context, RecyclerView.VERTICAL);
        layoutManager3 = new ScrollSpeedLinearLayoutManger(context, RecyclerView.VERTICAL);
        // px2dp returns an int here, as its use at onClick shows, so dividing by 60f is what makes
        // the result a float; with an int divisor the result would truncate toward zero.
        scrollScale = DensityUtil.px2dp(context, DensityUtil.getScreenHeight(context)) / 60f / (DensityUtil.getScreenHeight(context));
    }

    //获得view的数量
    @Override
    public int getCount() {
        // Always 3 once initPagerViews has filled the list.
        return pages.size();
    }

    //判断当前view是A 还是给B对象
    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page view is its own key, because instantiateItem returns the view itself.
        return view == o;
    }

    //当前要显示的view
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ((ViewPager) container).addView(pages.get(position), 0);
        // The same view instance is added every time the pager needs this position, so its
        // listeners, state and running animations carry over.
        return pages.get(position);
    }

    //销毁界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. It stays in pages, so instantiateItem can add it back later.
        container.removeView((View) object);
        Log.e("72501", "destroyItem");
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.go) {
            // Screen size after px2dp conversion, passed to the preload as the requested ad size.
            int scaleWidth = DensityUtil.px2dp(context, DensityUtil.getScreenWidth(context));
            int scaleHeight = DensityUtil.px2dp(context, DensityUtil.getScreenHeight(context));
            //老虎机，清缓存，重新缓存，预加载广告
            adManager.putLoadedAd(AdSlotConfig.SLOT_MACHINE, null);
            // A preload starts unless the slot has a cached ad and isKeepCacheValid also holds;
            // its callback only logs.
            if (!(adManager.hasCachedAd(AdSlotConfig.SLOT_MACHINE) && adManager.isKeepCacheValid(AdSlotConfig.SLOT_MACHINE))) {
                Log.e("gg", "开始缓存老虎机广告");
                adManager.preloadAdWithCallback(context, AdSlotConfig.SLOT_MACHINE, scaleWidth, scaleHeight, new AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("gg", "缓存老虎机广告成功");
                    }
                });
            }
            // enableAds alternates play and ads. When true the reels spin and the flag is turned
            // off; the next press, or try again, goes to reloadPrizeAd, which shows the slot ad
            // and turns it back on. It is a static field of AdConstants, so its value outlives
            // this adapter.
            if (AdConstants.enableAds) {
                chooseTigerStops();
                //摇奖停止前不可点击拉杆
                goButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Swallows every touch on the lever so no second spin can start before the
                        // result; showTigerPrize replaces this listener.
                        return true;
                    }
                });
                AdConstants.enableAds = false;
            } else {
                reloadPrizeAd(AdConstants.TIGER_KEY);
            }
        } else if (id == R.id.luck_ok) {
            //摇奖，清缓存，重新缓存，预加载广告
            adManager.putLoadedAd(AdSlotConfig.SLOT_MACHINE_2, null);
            int scaleWidth2 = DensityUtil.px2dp(context, DensityUtil.getScreenWidth(context));
            int scaleHeight2 = DensityUtil.px2dp(context, DensityUtil.getScreenHeight(context));
            if (!(adManager.hasCachedAd(AdSlotConfig.SLOT_MACHINE_2) && adManager.isKeepCacheValid(AdSlotConfig.SLOT_MACHINE_2))) {
                Log.e("gg", "开始缓存摇奖广告");
                adManager.preloadAdWithCallback(context, AdSlotConfig.SLOT_MACHINE_2, scaleWidth2, scaleHeight2, new AdListener2() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        Log.e("gg", "缓存摇奖广告成功");
                    }
                });
            }
            // enableCoins gates the wheel the same way enableAds gates the slots: one draw, then
            // an ad before the next.
            if (AdConstants.enableCoins) {
                //点击后进行转动
                chooseLuckStop();
                //摇奖停止前不可点击拉杆
                luckOkButton.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Blocks the wheel button until showLuckPrize installs a pass-through
                        // listener.
                        return true;
                    }
                });
                AdConstants.enableCoins = false;
            } else {
                reloadPrizeAd(AdConstants.LUCK_KEY);
            }
        } else if (id == R.id.try_again) {
            // Hides the overlay and reloads the ad for whichever game last filled it, which also
            // re-enables that game's button.
            tigerAdContainer.setVisibility(View.GONE);
            reloadPrizeAd(pendingAdKey);
        } else if (id == R.id.sign1) {
            // Each icon is passed in so signIn can mark the one that was tapped.
            signIn(signDay1);
        } else if (id == R.id.sign2) {
            signIn(signDay2);
        } else if (id == R.id.sign3) {
            signIn(signDay3);
        } else if (id == R.id.sign4) {
            signIn(signDay4);
        } else if (id == R.id.sign5) {
            signIn(signDay5);
        } else if (id == R.id.sign6) {
            signIn(signDay6);
        } else if (id == R.id.sign7) {
            signIn(signDay7);
        }
    }

    /**
     * Compares today with the stored date. If allowed, it marks the tapped icon, saves today,
     * advances the day count and posts the check-in. The day 3 or day 7 reward waits for the
     * server reply in onSuccess.
     */
    private void signIn(ImageView imageView) {

        // The stored date is then read again from GameAdPrefs rather than from the field, so a
        // sign-in made earlier in this session is seen.
        long nowTime = System.currentTimeMillis();
        Date curDate = new Date(nowTime);
        String todayDate = dateFormat.format(curDate);

        //取出上次签到时间
        String lastSignDate = GameAdPrefs.getSignDate(context);
        Log.e("72403", "上次签到时间s" + lastSignDate);
        Log.e("72403", "签到时间t1" + todayDate);
        Calendar calendar = Calendar.getInstance();
        try {
            // With no stored date the parse throws, and the calendar keeps the current time.
            // nextSDate then becomes tomorrow and cannot equal today, so the first-sign-in branch
            // below handles that case.
            calendar.setTime(dateFormat.parse(lastSignDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        String nextSDate = dateFormat.format(calendar.getTime());
        //判断当前日期与上次签到时间是否相等
        if (lastSignDate.equals(todayDate)) {
            // Signed already today: only a toast, nothing is stored or sent.
            Toast.makeText(context, context.getString(R.string.alreday_sign), Toast.LENGTH_SHORT).show();
        } else {
            // Consecutive day: any of the seven icons is accepted, and the tapped one is marked.
            if (nextSDate.equals(todayDate)) {
                //满足不等于上次签到时间后又是次日则可以点击领取
                imageView.setSelected(true);
                Toast.makeText(context, context.getString(R.string.success_sign), Toast.LENGTH_SHORT).show();
                GameAdPrefs.setSignDate(context, todayDate);
                // Worked example: a stored count of 2 becomes 3, which earns the 10-coin reward on
                // a successful reply. A count of 7 (a full week) starts again at 1.
                int signDays = GameAdPrefs.getSignDays(context) % 7 + 1;
                GameAdPrefs.setSignDays(context, signDays);
                int userId = GameAdPrefs.getUserId(context);
                Log.e("退出", "签到参数userid" + userId + "时间|" + todayDate + "次数|" + GameAdPrefs.getSignDays(context) + "uid|" + DeviceUtils.getAndroidId(context));
                // The request carries the user id, today's date and the new count; its reply
                // arrives in onSuccess.
                CheckinRequest checkinRequest = new CheckinRequest(context, userId, todayDate, signDays);
                signPresenter.postJson(checkinRequest);
            } else {//首次签到只能点第一天
                // Not consecutive: accepted only if no date is stored and the tapped icon is day
                // one. Any other case does nothing, for example a gap while the old date is still
                // stored; createSignPage clears that date when the pages are next built.
                if (lastSignDate.length() == 0 && imageView.equals(signDay1)) {
                    imageView.setSelected(true);
                    Toast.makeText(context, context.getString(R.string.success_sign), Toast.LENGTH_SHORT).show();
                    GameAdPrefs.setSignDate(context, todayDate);
                    // After a reset the stored count is 0, so this gives 1.
                    int signDays = GameAdPrefs.getSignDays(context) % 7 + 1;
                    GameAdPrefs.setSignDays(context, signDays);
                    int userId = GameAdPrefs.getUserId(context);
                    Log.e("退出", "签到参数userid" + userId + "时间|" + todayDate + "次数|" + GameAdPrefs.getSignDays(context) + "uid|" + DeviceUtils.getAndroidId(context));
                    CheckinRequest checkinRequest = new CheckinRequest(context, userId, todayDate, signDays);
                    signPresenter.postJson(checkinRequest);
                }
            }
        }
    }

    //随机选择一个幸运抽奖停止的位置
    private void chooseLuckStop() {
        //随机选择一个值
        Random random = new Random();
        // A new Random per draw; nextInt(39) yields 0 to 38.
        int randomInt = random.nextInt(39);
        Log.e("71901", "" + randomInt);

        // Example mapping to stop tick and prize. 0 to 11 (12 of 39) stop at 48, slot 8, five
        // coins. 12 to 22 (11 of 39) stop at 43, ten coins. 23 gives 41, 100 coins; 24 and 25 give
        // 46, thirty coins; 26 gives 49, PIP; 27 gives 47, stickers; 28 gives 44, frame; 29 gives
        // 42, puzzle. 30 to 38 stop at 45 or 40, which give no prize.
        switch (randomInt) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                luckStopIndex = 48;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                luckStopIndex = 43;
                break;
            case 23:
                luckStopIndex = 41;
                break;
            case 24:
            case 25:
                luckStopIndex = 46;
                break;
            case 26:
                luckStopIndex = 49;
                break;
            case 27:
                luckStopIndex = 47;
                break;
            case 28:
                luckStopIndex = 44;
                break;
            case 29:
                luckStopIndex = 42;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
                luckStopIndex = 45;
                break;
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                luckStopIndex = 40;
                break;
        }

        Log.e("71901", "" + luckStopIndex);
        // Message 6 reads luckStopIndex, so it must be set before this send. luckTickCount is
        // already 0 here, because message 7 reset it after the previous draw.
        handler.sendEmptyMessage(6);
    }

    //老虎机选值
    private void chooseTigerStops() {
        Random random = new Random();
        // nextInt(39) yields 0 to 38.
        int randomInt = random.nextInt(39);
        Log.e("71701", "random" + randomInt);
        // Fixed ranges give all three reels the same target, which awards the prize for target %
        // 8. 0 to 11 (12 of 39) give 24, five coins; 12 to 22 give 26, ten coins; 23 gives 25,
        // puzzle; 24 gives 27, frame; 25 and 26 give 28, thirty coins; 27 gives 29, stickers; 28
        // gives 30, 100 coins; 29 gives 31, PIP.
        switch (randomInt) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
                stopTarget1 = 24;
                stopTarget2 = 24;
                stopTarget3 = 24;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
                stopTarget1 = 26;
                stopTarget2 = 26;
                stopTarget3 = 26;
                break;
            case 23:
                stopTarget1 = 25;
                stopTarget2 = 25;
                stopTarget3 = 25;
                break;
            case 24:
                stopTarget1 = 27;
                stopTarget2 = 27;
                stopTarget3 = 27;
                break;
            case 25:
            case 26:
                stopTarget1 = 28;
                stopTarget2 = 28;
                stopTarget3 = 28;
                break;
            case 27:
                stopTarget1 = 29;
                stopTarget2 = 29;
                stopTarget3 = 29;
                break;
            case 28:
                stopTarget1 = 30;
                stopTarget2 = 30;
                stopTarget3 = 30;
                break;
            case 29:
                stopTarget1 = 31;
                stopTarget2 = 31;
                stopTarget3 = 31;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                // From 30 up, each reel draws 24 to 30 on its own. A prize comes only if all three
                // happen to match; otherwise message 4 shows GoodLuck.
                stopTarget1 = 24 + random.nextInt(7);
                stopTarget2 = 24 + random.nextInt(7);
                stopTarget3 = 24 + random.nextInt(7);
                break;

        }
        // The reels start at 100, 500 and 900 ms. Each step message then re-queues itself every
        // 100 ms until its reel reaches its target.
        handler.sendEmptyMessageDelayed(1, 100);
        handler.sendEmptyMessageDelayed(2, 500);
        handler.sendEmptyMessageDelayed(3, 900);
    }

    @Override
    public void onSuccess(int method, ApiResponse response) {
        // Only replies tagged 10002 are handled. A zero errorCode queues the reward on the
        // handler; any other code gives no reward.
        if (method == 10002) {
            CheckinResponse signPresenter = (CheckinResponse) response;
            if (signPresenter.errorCode == 0) {
                handler.sendEmptyMessage(awardMessageWhat);
            }
            Log.e("72406", "" + response.toString());
        }
    }

    @Override
    public void onFailure2(int method, String errInfo) {

    }

    //handler 更新
    class PagerHandler extends Handler {
        /**
         * Codes: 1 to 3 step reels one to three; 4 collects idle notices and judges the spin; 5
         * and 8 blink the lights; 6 steps the wheel and 7 judges it; 20001 shows the sign-in
         * reward and 16 hides it. The no-argument Handler constructor binds to the creating
         * thread's Looper, so all of these run on that thread.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Example: with a target of 24 this branch runs 24 times. It scrolls the reel
                    // to positions 3, 4 and so on up to 26, then leaves reelPosition1 at 24 for
                    // message 4 to judge.
                    if (reelPosition1 < stopTarget1) {
                        reelPosition1++;
                        //老虎机1的位置
                        sendEmptyMessageDelayed(1, 100);
                        // The speed factor is recomputed on each step from scrollScale, and all
                        // three reels use the same value.
                        float millisecondsPerInch = 100 * scrollScale;
                        layoutManager1.setSpeedFactor(millisecondsPerInch);
                        reelView1.smoothScrollToPosition(reelPosition1 + 2);
                    }
                    break;
                case 2:
                    if (reelPosition2 < stopTarget2) {
                        reelPosition2++;
                        sendEmptyMessageDelayed(2, 100);
                        float millisecondsPerInch = 100 * scrollScale;
                        layoutManager2.setSpeedFactor(millisecondsPerInch);
                        reelView2.smoothScrollToPosition(reelPosition2 + 2);
                    }
                    break;
                case 3:
                    if (reelPosition3 < stopTarget3) {
                        reelPosition3++;
                        sendEmptyMessageDelayed(3, 100);
                        float millisecondsPerInch = 100 * scrollScale;
                        layoutManager3.setSpeedFactor(millisecondsPerInch);
                        reelView3.smoothScrollToPosition(reelPosition3 + 2);
                    }
                    break;
                case 4:
                    // Any of the three tags adds one, so the count does not record which reel has
                    // settled.
                    String tag = (String) msg.obj;
                    if (tag.equals(scrollOffTag1) || tag.equals(scrollOffTag2) || tag.equals(scrollOffTag3)) {
                        scrollEndCount++;
                    }
                    // Judged as soon as three notices have arrived, whichever reels sent them.
                    if (scrollEndCount == 3) {
                        if (reelPosition1 == reelPosition2 && reelPosition2 == reelPosition3) {
                            // Equal positions mean all reels reached the same target, and the
                            // position modulo 8 picks the prize; for example, 26 % 8 = 2 gives ten
                            // coins.
                            switch (reelPosition1 % 8) {
                                case 0:
                                    awardFiveCoins(AdConstants.TIGER_KEY, 0);
                                    break;
                                case 1:
                                    try {
                                        awardPuzzle(AdConstants.TIGER_KEY, 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 2:
                                    awardTenCoins(AdConstants.TIGER_KEY, 0);
                                    break;
                                case 3:
                                    try {
                                        awardFrame(AdConstants.TIGER_KEY, 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 4:
                                    awardThirtyCoins(AdConstants.TIGER_KEY, 0);
                                    break;
                                case 5:
                                    try {
                                        awardStickers(AdConstants.TIGER_KEY, 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                                case 6:
                                    awardHundredCoins(AdConstants.TIGER_KEY, 0);
                                    break;
                                case 7:
                                    try {
                                        awardPip(AdConstants.TIGER_KEY, 0);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        } else {
                            // Unequal positions give no prize, but the overlay is still shown and
                            // the lever is released.
                            showTigerPrize(null, "GoodLuck", false);
                        }
                        //重置计数
                        reelPosition1 = 0;
                        reelPosition2 = 0;
                        reelPosition3 = 0;
                        // Positions and the count are cleared after the award call has returned.
                        // showTigerPrize has already scrolled the reels back to 0 to match.
                        scrollEndCount = 0;
                    }
                    break;
                case 5:
                    //循环变化pmd
                    if (pmdBlinkOn) {
                        // Toggles once a second with no end condition; only release() stops it.
                        pmdLight1.setVisibility(View.INVISIBLE);
                        pmdLight2.setVisibility(View.VISIBLE);
                    } else {
                        pmdLight2.setVisibility(View.INVISIBLE);
                        pmdLight1.setVisibility(View.VISIBLE);
                    }
                    pmdBlinkOn = !pmdBlinkOn;
                    sendEmptyMessageDelayed(5, 1000);
                    break;
                case 6:
                    //更新ui滚动
                    for (int i = 0; i < luckImages.size(); i++) {
                        // Only the slot at tick % 10 is pressed, which gives a single moving
                        // highlight.
                        if (i == luckTickCount % 10) {
                            luckImages.get(i).setPressed(true);
                        } else {
                            luckImages.get(i).setPressed(false);
                        }
                    }
                    // Delays: ticks 0 to 4 wait 300, 250, 200, 150 and 100 ms, middle ticks wait
                    // 50 ms, and the last four ticks slow down. For a stop of 48, ticks 44 to 47
                    // wait 150, 300, 450 and 600 ms. At tick 48, prize judging is queued 500 ms
                    // later.
                    if (luckTickCount < luckStopIndex) {
                        int msecdelay = 50;
                        if (luckTickCount < 5) {
                            msecdelay = 300 - luckTickCount * 50;
                        } else if (luckTickCount > luckStopIndex - 5) {
                            msecdelay = 600 - (luckStopIndex - luckTickCount - 1) * 150;
                        }
                        luckTickCount++;
                        sendEmptyMessageDelayed(6, msecdelay);
                    } else {
                        //发送绘制item消息
                        sendEmptyMessageDelayed(7, 500);
                    }
                    break;
                case 7:
                    //绘制相应item
                    switch (luckTickCount % 10) {
                        // Slot mapping: 0 and 5 give no prize; 1 gives 100 coins; 2 puzzle; 3 ten
                        // coins; 4 frame; 6 thirty coins; 7 stickers; 8 five coins; 9 PIP. The
                        // tick count is passed on so showLuckPrize can clear the highlight on that
                        // slot.
                        case 0:
                            showLuckPrize(null, luckTickCount, "GoodLuck", false);
                            break;
                        case 1:
                            awardHundredCoins(AdConstants.LUCK_KEY, luckTickCount);
                            break;
                        case 2:
                            try {
                                awardPuzzle(AdConstants.LUCK_KEY, luckTickCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 3:
                            awardTenCoins(AdConstants.LUCK_KEY, luckTickCount);
                            break;
                        case 4:
                            try {
                                awardFrame(AdConstants.LUCK_KEY, luckTickCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 5:
                            showLuckPrize(null, luckTickCount, "GoodLuck", false);
                            break;
                        case 6:
                            awardThirtyCoins(AdConstants.LUCK_KEY, luckTickCount);
                            break;
                        case 7:
                            try {
                                awardStickers(AdConstants.LUCK_KEY, luckTickCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        case 8:
                            awardFiveCoins(AdConstants.LUCK_KEY, luckTickCount);
                            break;
                        case 9:
                            try {
                                awardPip(AdConstants.LUCK_KEY, luckTickCount);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                    // Reset after the award so the next draw starts from slot 0; the award methods
                    // still receive the count before this reset.
                    luckTickCount = 0;
                    break;
                case 8:
                    //循环变化pmd
                    if (luckBlinkOn) {
                        luckBlink1.setVisibility(View.INVISIBLE);
                        luckBlink2.setVisibility(View.VISIBLE);
                    } else {
                        luckBlink2.setVisibility(View.INVISIBLE);
                        luckBlink1.setVisibility(View.VISIBLE);
                    }
                    luckBlinkOn = !luckBlinkOn;
                    sendEmptyMessageDelayed(8, 1000);
                    break;
                case awardMessageWhat:
                    // 签到天数为3或7时有额外奖励
                    int signSum = GameAdPrefs.getSignDays(context);
                    if (signSum == 3) {
                        signRewardLayout.setVisibility(View.VISIBLE);
                        signRewardImage.setImageResource(R.mipmap.gold10);
                        signRewardText.setText(R.string.sign_10coin);
                        addCoins(10);
                    } else if (signSum == 7 && allPrizes.size() > 0) {
                        // On day 7 with no templates left, no popup is shown. Otherwise the chosen
                        // template is stored through saveTempData and its image is loaded at 100
                        // dp square.
                        AdItem signItem = pickRandomPrize(allPrizes);
                        signRewardLayout.setVisibility(View.VISIBLE);
                        try {
                            GameAdPrefs.saveTempData(context, signItem.category, signItem.tplId, signItem.image, signItem.zipLink, false);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Glide.with(context).load(signItem.image).override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100)).into(signRewardImage);
                        signRewardText.setText(R.string.sign_template);
                    }
                    // The hide is queued after every confirmed check-in, even when no popup was
                    // shown.
                    handler.sendEmptyMessageDelayed(16, 3000); // 3秒后弹窗消失
                    break;
                case 16:
                    // 隐藏奖励提示
                    signRewardLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    //显示领取的奖品幸运大转盘
    private void showLuckPrize(AdItem adItem, int center, String key, boolean puzzleDuplicate) {
        // This listener returns false, so touches reach the button's click handling again after
        // chooseLuckStop blocked them.
        luckOkButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        // Clears the highlight that message 6 left on the stop slot.
        luckImages.get(center % 10).setPressed(false);
        // Shared overlay; pendingAdKey marks it as a wheel result for the try-again button.
        tigerAdContainer.setVisibility(View.VISIBLE);
        pendingAdKey = AdConstants.LUCK_KEY;
        sunImage.startAnimation(rotateAnimation);
        // These defaults apply when key matches no case. Item keys change only the text and take
        // their picture from the item's image URL. iconId is therefore used for the coin and
        // GoodLuck keys, which callers pass with a null item.
        int stringId = R.string.prize_ok;
        int iconId = R.string.prize_ok;
        switch (key) {
            case "Puzzle":
                stringId = R.string.prize_puzzle;
                break;
            case "Frame":
                stringId = R.string.prize_frame;
                break;
            case "Stickers":
                stringId = R.string.prize_stickers;
                break;
            case "PIP":
                stringId = R.string.prize_pip;
                break;
            case "Coin5":
                iconId = R.mipmap.gold5;
                stringId = R.string.prize_5coin;
                break;
            case "Coin10":
                iconId = R.mipmap.gold10;
                stringId = R.string.prize_10coin;
                break;
            case "Coin30":
                iconId = R.mipmap.gold30;
                stringId = R.string.prize_30coin;
                break;
            case "Coin100":
                iconId = R.mipmap.gold100;
                stringId = R.string.prize_100coin;
                break;
            case "GoodLuck":
                iconId = R.mipmap.goodluck;
                stringId = R.string.prize_ok;
                break;
        }
        if (adItem != null) {
            String imageUrl = adItem.image;
            // An item with an empty image URL loads nothing, so prizeImage keeps its previous
            // picture.
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100)).into(prizeImage);
            }
        } else {
            // Resource ids are handed to Glide as an Integer and loaded at 100 dp square, like
            // item images.
            Glide.with(context).load(Integer.valueOf(iconId)).override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100)).into(prizeImage);
        }
        prizeText.setText(stringId);
    }

    //显示领取的奖品老虎机
    private void showTigerPrize(AdItem adItem, String key, boolean puzzleDuplicate) {
        // Releases the lever that onClick blocked at the start of the spin.
        goButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //选择后显示的奖品
        reelView1.scrollToPosition(0);
        reelView2.scrollToPosition(0);
        reelView3.scrollToPosition(0);
        tigerAdContainer.setVisibility(View.VISIBLE);
        pendingAdKey = AdConstants.TIGER_KEY;
        sunImage.startAnimation(rotateAnimation);
        int stringId = R.string.prize_ok;
        int iconId = R.string.prize_ok;
        switch (key) {
            case "Puzzle":
                stringId =R.string.prize_puzzle;
                // When puzzleDuplicate is true, these four item keys use the text variant that
                // mentions 30 coins; the other keys ignore the flag.
                if (puzzleDuplicate) {
                    stringId = R.string.prize_puzzle_30coin;
                }
                break;
            case "Frame":
                stringId = R.string.prize_frame;
                if (puzzleDuplicate) {
                    stringId = R.string.prize_frame_30coin;
                }
                break;
            case "Stickers":
                stringId = R.string.prize_stickers;
                if (puzzleDuplicate) {
                    stringId = R.string.prize_stickers_30coin;
                }
                break;
            case "PIP":
                stringId = R.string.prize_pip;
                if (puzzleDuplicate) {
                    stringId = R.string.prize_pip_30coin;
                }
                break;
            case "Coin5":
                iconId = R.mipmap.gold5;
                stringId = R.string.prize_5coin;
                break;
            case "Coin10":
                iconId = R.mipmap.gold10;
                stringId = R.string.prize_10coin;
                break;
            case "Coin30":
                iconId = R.mipmap.gold30;
                stringId = R.string.prize_30coin;
                break;
            case "Coin100":
                iconId = R.mipmap.gold100;
                stringId = R.string.prize_100coin;
                break;
            case "GoodLuck":
                iconId = R.mipmap.goodluck;
                stringId = R.string.prize_ok;
                break;
        }
        if (adItem != null) {
            String imageUrl = adItem.image;
            if (!TextUtils.isEmpty(imageUrl)) {
                Glide.with(context).load(imageUrl).override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100)).into(prizeImage);
            }
        } else {
            Glide.with(context).load(Integer.valueOf(iconId)).override(DensityUtil.dip2px(context, 100), DensityUtil.dip2px(context, 100)).into(prizeImage);
        }
        prizeText.setText(stringId);
    }

    /**
     * Shows the ad for the given game and re-enables that game's button; a key matching neither
     * constant does nothing.
     */
    private void reloadPrizeAd(String lastAdKey) {
        if (lastAdKey.equals(AdConstants.TIGER_KEY)) {
            loadGameAd(AdSlotConfig.SLOT_MACHINE);
            AdConstants.enableAds = true;
        }
        if (lastAdKey.equals(AdConstants.LUCK_KEY)) {
            loadGameAd(AdSlotConfig.SLOT_MACHINE_2);
            AdConstants.enableCoins = true;
        }
    }

    //游戏页广告
    private void loadGameAd(String adKey) {
        Log.e("gg", "加载老虎机插屏广告");
        int scaleWidth = DensityUtil.px2dp(context, DensityUtil.getScreenWidth(context));
        int scaleHeight = DensityUtil.px2dp(context, DensityUtil.getScreenHeight(context));
        // 先尝试显示缓存的广告，不成功则重新加载
        if (!adManager.tryShowCachedAd(context, adKey, gameAdContainer, new AdListener2() {
            @Override
            public void onAdFailed() {
                super.onAdFailed();
                Log.e("gg", adKey + "游戏页广告加载失败1（预加载）");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e("gg", adKey + "游戏页广告加载成功1（预加载）");
                gameAdContainer.setVisibility(View.VISIBLE);
            }
        })) {
            // Reached when tryShowCachedAd returns false. A fresh ad is requested, and
            // gameAdContainer is shown only if it loads.
            Log.e("gg", adKey + "游戏页广告加载开始1");
            adManager.showAdWithCallback(context, adKey, gameAdContainer, scaleWidth, scaleHeight, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", adKey + "游戏页广告加载成功1");
                    gameAdContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailed() {
                    super.onAdFailed();
                    Log.e("gg", adKey + "游戏页广告加载失败1");
                }
            });
        } else if (!(adManager.hasCachedAd(adKey) && adManager.isKeepCacheValid(adKey))) {
            // Reached when the cached ad was shown. Unless a valid cached ad is still held, a new
            // preload with no listener starts for the next time.
            adManager.preloadAdWithCallback(context, adKey, scaleWidth, scaleHeight, null);
        }
    }

    /**
     * Coins are added first, then the overlay for key is shown; with a key matching neither game
     * nothing is shown, but the coins stay added. The ten, thirty and hundred coin methods below
     * follow the same steps.
     */
    private void awardFiveCoins(String key, int center) {
        //增加5个金币
        addCoins(5);
        AdItem adItem = new AdItem();
        if (key.equals(AdConstants.TIGER_KEY)) {
            showTigerPrize(null, "Coin5", false);
        } else if (key.equals(AdConstants.LUCK_KEY)) {
            showLuckPrize(null, center, "Coin5", false);
        }
    }

    private void awardTenCoins(String key, int center) {
        addCoins(10);
        if (key.equals(AdConstants.TIGER_KEY)) {
            showTigerPrize(null, "Coin10", false);
        } else if (key.equals(AdConstants.LUCK_KEY)) {
            showLuckPrize(null, center, "Coin10", false);
        }
    }

    private void awardThirtyCoins(String key, int center) {
        addCoins(30);
        if (key.equals(AdConstants.TIGER_KEY)) {
            showTigerPrize(null, "Coin30", false);
        } else if (key.equals(AdConstants.LUCK_KEY)) {
            showLuckPrize(null, center, "Coin30", false);
        }
    }

    private void awardHundredCoins(String key, int center) {
        addCoins(100);
        if (key.equals(AdConstants.TIGER_KEY)) {
            showTigerPrize(null, "Coin100", false);
        } else if (key.equals(AdConstants.LUCK_KEY)) {
            showLuckPrize(null, center, "Coin100", false);
        }
    }

    /**
     * Draws a random puzzle item from prizeList1. If one is found, it is stored through
     * saveTempData and shown with its image; otherwise 30 coins are added and shown. The item is
     * then removed from its list and from allPrizes, so neither game nor the day-7 reward can give
     * it again.
     */
    private void awardPuzzle(String key, int center) throws JSONException {
        //随机获取一个奖品，没有则奖励30币
        AdItem p1 = pickRandomPrize(prizeList1);
        if (p1 != null) {
            GameAdPrefs.saveTempData(context, p1.category, p1.tplId, p1.image, p1.zipLink, false);
            if (key.equals(AdConstants.TIGER_KEY)) {
                showTigerPrize(p1, "Puzzle", false);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                showLuckPrize(p1, center, "Puzzle", false);
            }
        } else {
            if (key.equals(AdConstants.TIGER_KEY)) {
                addCoins(30);
                showTigerPrize(null, "Coin30", true);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                addCoins(30);
                showLuckPrize(null, center, "Coin30", true);
            }
        }
        prizeList1.remove(p1);
        allPrizes.remove(p1);
    }

    /**
     * Same steps as awardPuzzle, using the frame pool prizeList2.
     */
    private void awardFrame(String key, int center) throws JSONException {
        //随机获取一个奖品，没有则奖励30币
        AdItem p2 = pickRandomPrize(prizeList2);
        if (p2 != null) {
            GameAdPrefs.saveTempData(context, p2.category, p2.tplId, p2.image, p2.zipLink, false);
            if (key.equals(AdConstants.TIGER_KEY)) {
                showTigerPrize(p2, "Frame", false);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                showLuckPrize(p2, center, "Frame", false);
            }
        } else {
            if (key.equals(AdConstants.TIGER_KEY)) {
                addCoins(30);
                showTigerPrize(null, "Coin30", true);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                addCoins(30);
                showLuckPrize(null, center, "Coin30", true);
            }
        }

        // 避免重复模版，直接删除
        prizeList2.remove(p2);
        allPrizes.remove(p2);
    }

    /**
     * Same steps as awardPuzzle, using the sticker pool prizeList3.
     */
    private void awardStickers(String key, int center) throws JSONException {
        //随机获取一个奖品，没有则奖励30币
        AdItem p3 = pickRandomPrize(prizeList3);
        if (p3 != null) {
            GameAdPrefs.saveTempData(context, p3.category, p3.tplId, p3.image, p3.zipLink, false);
            if (key.equals(AdConstants.TIGER_KEY)) {
                showTigerPrize(p3, "Stickers", false);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                showLuckPrize(p3, center, "Stickers", false);
            }
        } else {
            if (key.equals(AdConstants.TIGER_KEY)) {
                addCoins(30);
                showTigerPrize(null, "Coin30", true);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                addCoins(30);
                showLuckPrize(null, center, "Coin30", true);
            }
        }
        // 避免重复模版，直接删除
        prizeList3.remove(p3);
        allPrizes.remove(p3);
    }

    /**
     * Same steps as awardPuzzle, using the PIP pool prizeList4.
     */
    private void awardPip(String key, int center) throws JSONException {
        //随机获取一个奖品，没有则奖励30币
        AdItem p4 = pickRandomPrize(prizeList4);
        if (p4 != null) {
            GameAdPrefs.saveTempData(context, p4.category, p4.tplId, p4.image, p4.zipLink, false);
            if (key.equals(AdConstants.TIGER_KEY)) {
                showTigerPrize(p4, "PIP", false);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                showLuckPrize(p4, center, "PIP", false);
            }
        } else {
            if (key.equals(AdConstants.TIGER_KEY)) {
                addCoins(30);
                showTigerPrize(null, "Coin30", true);
            } else if (key.equals(AdConstants.LUCK_KEY)) {
                addCoins(30);
                showLuckPrize(null, center, "Coin30", true);
            }
        }
        // 避免重复模版，直接删除
        prizeList4.remove(p4);
        allPrizes.remove(p4);
    }

    //增加财富
    private void addCoins(int count) {
        // Two stored counters grow by count: the running total of added coins and the balance.
        // Example: a balance of 120 plus 30 stores and displays 150.
        int addCoin = GameAdPrefs.getAddCoin(context) + count;
        totalCoins = GameAdPrefs.getAllCoin(context);

        int currentCoins = totalCoins;
        GameAdPrefs.setAddCoin(context, addCoin);
        int wealth_num = count + currentCoins;
        GameAdPrefs.setAllCoin(context, wealth_num);
        coinsText.setText(String.valueOf(wealth_num));
    }

    //随机获取列表的位置
    private AdItem pickRandomPrize(List<AdItem> adItemList) {
        // Returns null for an empty list and the only element of a one-item list; otherwise it
        // returns the element at a uniform random index. The list itself is not changed.
        Random random = new Random();
        AdItem adItem = null;
        if (adItemList.size() < 1) {
            return null;
        } else if (adItemList.size() == 1) {
            return adItemList.get(0);
        } else {
            int rs = random.nextInt(adItemList.size());
            adItem = adItemList.get(rs);
        }
        return adItem;
    }

    /**
     * Drops every message and task still queued on the pages' handler.
     */
    public void release() {
        // This also stops both blink loops, any reel or wheel steps and any pending guide. Nothing
        // in this class starts the blink loops again, so the lights stay still from then on.
        handler.removeCallbacksAndMessages(null);
    }

    //引导
    /**
     * 暂停引导
     */
    public void suppressGuide() {
        // While set, showGuideAt returns at once.
        guideSuppressed = true;
    }

    /**
     * 继续启用引导
     */
    public void resumeGuideAt(final int pos) {
        guideSuppressed = false;
        // Shows the guide for pos immediately if that page's guide has not been shown yet.
        showGuideAt(pos);
    }

    /**
     * 在第几页，显示什么引导
     */
    public void showGuideAt(final int pos) {
        if (guideSuppressed) {
            return;
        }
        // 当前是第几页就引导本页
        if (pos == 0) {
            // Each page's guide shows once. Its flag is disabled before the delayed show, so a
            // guide cancelled by release() within the 300 ms is not offered again.
            String adKey = "guide_key_game_page_0";
            if (GameAdPrefs.isEnabled(context, adKey)) {
                GameAdPrefs.disable(context, adKey);
                // Posted on the shared handler 300 ms later, so release() cancels it if it has not
                // run yet.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // 签到
                        GuideTarget[] targets = new GuideTarget[]{
                                new GuideTarget(signDay1, context.getString(R.string.guide_game_sign)),
                        };
                        GuideHelper guideHelper = new GuideHelper();
                        // The guide is laid over the sign-in root and points at the day-one icon.
                        guideHelper.show(context, signRootLayout, targets);
                    }
                }, 300);
            }
        } else if (pos == 1) {
            String adKey = "guide_key_game_page_1";
            if (GameAdPrefs.isEnabled(context, adKey)) {
                GameAdPrefs.disable(context, adKey);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideTarget[] targets = new GuideTarget[]{
                                new GuideTarget(goButton, context.getString(R.string.guide_game_game1_go)),
                        };
                        GuideHelper guideHelper = new GuideHelper();
                        // The guide is laid over the slot page root and points at the lever.
                        guideHelper.show(context, tigerRootLayout, targets);
                    }
                }, 300);
            }
        } else if (pos == 2) {
            String adKey = "guide_key_game_page_2";
            if (GameAdPrefs.isEnabled(context, adKey)) {
                GameAdPrefs.disable(context, adKey);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GuideTarget[] targets = new GuideTarget[]{
                                new GuideTarget(luckOkButton, context.getString(R.string.guide_game_game2_go)),
                        };
                        GuideHelper guideHelper = new GuideHelper();
                        // The guide is laid over the wheel page root and points at the wheel
                        // button.
                        guideHelper.show(context, luckRootLayout, targets);
                    }
                }, 300);
            }
        }
    }
}
