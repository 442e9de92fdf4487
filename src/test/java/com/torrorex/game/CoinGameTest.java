package com.torrorex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.torrorex.ad.AdSlotsTest;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.common.util.CacheManager;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.game.ad.AdConstants;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.game.ad.data.AdPrefs;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.ui.GameActivity;
import com.torrorex.game.ad.ui.SignActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

/** The coin game against the local server: its entry, sign-in, slot machine and wheel. */
@RunWith(RobolectricTestRunner.class)
public class CoinGameTest {

    Context app;
    String device;

    @Before
    public void setUp() throws Exception {
        // singletons and gates that would keep an earlier test's state
        AdSlotConfig.instance = null;
        Field f = CacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        AdConstants.enableAds = true;
        AdConstants.enableCoins = true;
        LocalServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        device = DeviceInfo.getUserId(app);
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        LocalServer.stop();
    }

    /** From the app's start: the home page's game button, which the server's coin config shows. */
    static ActivityController<GameActivity> openGame() throws Exception {
        MainActivity home = TestApp.home();
        View button = home.findViewById(R.id.iv_tiger);
        // shown once the splash's coin config has set the flag, at the latest on the home page's next tick (8 s)
        assertTrue(TestApp.waitFor(() -> GameAdPrefs.isAdShown(home.getApplicationContext())));
        assertTrue(TestApp.waitFor(() -> button.getVisibility() == View.VISIBLE));
        button.performClick();
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class,
                TestApp.nextStarted(home, GameActivity.class)).setup();
        ViewPager pages = game.get().findViewById(R.id.vp_tiger);
        assertTrue("the prize templates came", TestApp.waitFor(() -> pages.getAdapter() != null));
        return game;
    }

    static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void gameButtonShowsOnceTheServerOpensTheGame() throws Exception {
        View button = TestApp.home().findViewById(R.id.iv_tiger);
        assertTrue(TestApp.waitFor(() -> GameAdPrefs.isAdShown(app))); // the splash's coin config
        assertTrue(TestApp.waitFor(() -> button.getVisibility() == View.VISIBLE)); // at the latest on the next tick
    }

    /** On a fresh install the splash's replies write the game's prefs at once: none of the values may be lost. */
    @Test
    public void firstWritesFromSeveralThreadsAreAllKept() throws Exception {
        for (int i = 0; i < 50; i++) {
            String file = "fresh_" + i;
            Thread[] writers = new Thread[4];
            for (int t = 0; t < writers.length; t++) {
                String key = "key" + t;
                writers[t] = new Thread(() -> AdPrefs.putValue(app, file, key, true));
                writers[t].start();
            }
            for (Thread t : writers) t.join();
            assertEquals(file, 4, AdPrefs.getAll(app, file).size());
        }
    }

    @Test
    public void thirdDayOfTheStreakAddsTenCoinsWhichReachTheServer() throws Exception {
        GameAdPrefs.setSignDate(app, day(-1));
        GameAdPrefs.setSignDays(app, 2);
        ActivityController<GameActivity> game = openGame();
        TextView balance = game.get().findViewById(R.id.tv_gold);
        game.get().findViewById(R.id.sign3).performClick();
        assertTrue(TestApp.waitFor(() -> "10".equals(balance.getText().toString())));
        assertEquals(3, GameAdPrefs.getSignDays(app));
        assertTrue(LocalServer.received("coin_enter.php").get(0).containsKey("userid")); // the entry names its user
        View light = game.get().findViewById(R.id.pmd1);
        game.pause().stop().destroy(); // leaving reports the coins won
        int shown = light.getVisibility();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a blink is due within each second
        assertEquals("the lights stop with the screen", shown, light.getVisibility());
        assertTrue(TestApp.waitFor(() -> LocalServer.coins(device) == 10 && GameAdPrefs.getAddCoin(app) == 0));
        assertEquals(10, GameAdPrefs.getAllCoin(app));
    }

    /** After a missed day the streak starts again: the next tap is day 1, and only one a day counts. */
    @Test
    public void signInAfterAMissedDayStartsTheStreakAgain() throws Exception {
        GameAdPrefs.setSignDate(app, day(-3));
        GameAdPrefs.setSignDays(app, 4);
        SignActivity sign = Robolectric.buildActivity(SignActivity.class, new Intent(app, SignActivity.class)).setup().get();
        sign.findViewById(R.id.sign3).performClick();
        assertEquals(1, GameAdPrefs.getSignDays(app));
        assertEquals(day(0), GameAdPrefs.getSignDate(app));
        sign.findViewById(R.id.sign4).performClick();
        assertEquals(1, GameAdPrefs.getSignDays(app));
    }

    /** The seventh day of a streak gives a prize template, kept for the next sync. */
    @Test
    public void seventhDayOfTheStreakGivesATemplate() throws Exception {
        GameAdPrefs.setSignDate(app, day(-1));
        GameAdPrefs.setSignDays(app, 6);
        GameActivity game = openGame().get();
        game.findViewById(R.id.sign7).performClick();
        assertTrue(TestApp.waitFor(() -> GameAdPrefs.getTempData(app).contains("tplid")));
        assertEquals(7, GameAdPrefs.getSignDays(app));
    }

    /** Each game spins, pays into the balance or the won templates, and every second turn is an ad. */
    @Test
    public void slotMachineAndWheelPayPrizesWithAnAdEverySecondTurn() throws Exception {
        GameActivity game = openGame().get();
        View overlay = game.findViewById(R.id.rl_prize);
        String[] slots = {AdSlotConfig.SLOT_MACHINE, AdSlotConfig.SLOT_MACHINE_2};
        int[] levers = {R.id.go, R.id.luck_ok};
        for (int i = 0; i < 2; i++) {
            ((ViewPager) game.findViewById(R.id.vp_tiger)).setCurrentItem(i + 1);
            int coins = GameAdPrefs.getAllCoin(app);
            String won = GameAdPrefs.getTempData(app);
            for (int turn = 0; turn < 10 && coins == GameAdPrefs.getAllCoin(app) && won.equals(GameAdPrefs.getTempData(app)); turn++) {
                overlay.setVisibility(View.GONE);
                game.findViewById(levers[i]).performClick();
                assertTrue("a spin ends on the prize overlay", TestApp.waitFor(() -> overlay.getVisibility() == View.VISIBLE));
                int ads = shownAds(slots[i]);
                overlay.setVisibility(View.GONE);
                game.findViewById(levers[i]).performClick(); // the second turn is an ad, no spin
                assertEquals(ads + 1, shownAds(slots[i]));
                assertEquals(View.GONE, overlay.getVisibility());
                View ad = game.findViewById(R.id.game_ad_container), lever = game.findViewById(levers[i]);
                int[] at = new int[2];
                lever.getLocationInWindow(at);
                assertFalse("the ad's container leaves the game in sight", ad.isShown() && ad.getBottom() > at[1]);
            }
            assertTrue("a prize landed", coins < GameAdPrefs.getAllCoin(app) || !won.equals(GameAdPrefs.getTempData(app)));
        }
    }

    /** How often the slot's ad was shown (counted as type 2). */
    int shownAds(String slot) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        int n = 0;
        for (String c : AdSlotsTest.counted(app)) if (c.startsWith("2:") && c.endsWith(slot.toLowerCase())) n++;
        return n;
    }
}
