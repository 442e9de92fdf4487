package com.torrorex.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.torrorex.ad.db.AdRecord;
import com.torrorex.ad.db.AdStatsDao;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.SettingActivity;
import com.torrorex.game.ad.AdConstants;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.game.ad.ui.AdActivity;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Ad slots of the screens, filled by the ad stand-ins from the bundled ad config. */
@RunWith(RobolectricTestRunner.class)
public class AdSlotsTest {

    @Before
    public void setUp() throws Exception {
        AdSlotConfig.instance = null; // an earlier test's slots and cached ads
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    /** The ad events counted so far, as "type:source:ad key" (1 click, 2 shown, 3 asked, 4 preload). */
    public static List<String> counted(Context context) {
        AdStatsDao.markReady(context);
        List<String> list = new ArrayList<>();
        for (AdRecord r : AdStatsDao.queryReadyRecords(context)) {
            list.add(r.type + ":" + r.adsSource + ":" + r.adKey);
        }
        return list;
    }

    @Test
    public void settingsBannerFillsFromItsSlot() throws Exception {
        MainActivity home = TestApp.home();
        home.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = TestApp.follow(home, SettingActivity.class);
        RelativeLayout slot = settings.findViewById(R.id.ad_container);
        assertTrue(TestApp.waitFor(() -> slot.getVisibility() == View.VISIBLE));
        assertTrue(slot.getChildAt(0) instanceof NativeExpressAdView);
        assertTrue(counted(settings).contains("2:3:admob-express-setting"));
    }

    @Test
    public void adActivityShowsItsSlotAndEndsWhenTheAdCloses() throws Exception {
        AdConstants.enableAds = false;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdActivity.class).putExtra("flag", AdConstants.TIGER_KEY);
        AdActivity activity = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        assertTrue(TestApp.waitFor(activity::isFinishing));
        assertTrue(AdConstants.enableAds);
        assertTrue(counted(activity).contains("2:6:admob-interstitial-slot_machine"));
    }

    @Test
    public void saveInterstitialShowsAndTheSaveGoesOn() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "ad_save.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class).setData(Uri.fromFile(photo))).setup().get();
        laidOut((RecyclerView) hub.findViewById(R.id.rv_groups)).getChildAt(0).performClick();
        laidOut((RecyclerView) hub.findViewById(R.id.rv_functions)).getChildAt(0).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        CommonEditActivity tool = (CommonEditActivity) Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(CommonEditActivity.class), next).setup().get();
        assertTrue(TestApp.waitFor(() -> AdSlotConfig.initMaps().hasCachedAd(AdSlotConfig.EDIT_SAVE)));

        View seek = laidOut(tool.findViewById(R.id.layout_seek));
        long t = SystemClock.uptimeMillis();
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 3100, 10, 0));
        seek.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 3100, 10, 0));
        assertTrue(TestApp.waitFor(() -> ImageWarmer.getInstance(tool).getPendingCount() > 0));
        tool.findViewById(R.id.iv_ok).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ConfirmDialog && dialog.isShowing());
        assertTrue(counted(tool).contains("2:6:admob-interstitial-eidt_save")); // shown, and closed at once
        dialog.findViewById(R.id.tv_del).performClick();
        assertTrue(TestApp.waitFor(tool::isFinishing));
        assertEquals(2, EditHistory.getInstance().getSteps().size());
    }

    static <T extends View> T laidOut(T v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20000, 300);
        return v;
    }
}
