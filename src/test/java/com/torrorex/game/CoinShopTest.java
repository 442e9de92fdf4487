package com.torrorex.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.ad.util.DeviceInfo;
import com.torrorex.common.util.CacheManager;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.game.ad.data.AdResourceCache;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.data.HashUtils;
import com.torrorex.game.ad.ui.GameActivity;
import com.torrorex.game.ad.ui.ShopActivity;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

/** Coins spent on templates (the resource centre) and the shop of owned templates, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class CoinShopTest {

    static final String SERVER = "http://en2.gallery.photoapp.example/";
    Context app;
    String device;

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdSlotConfig.instance = null;
        Field f = CacheManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        SelectionState.getInstance().reset();
        LocalServer.startAsProxy();
        app = RuntimeEnvironment.getApplication();
        device = DeviceInfo.getUserId(app);
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        LocalServer.stop();
    }

    /** Home page, resource centre, the collage tab's store list once the server answered it. */
    static RecyclerView collageStore(MainActivity home) {
        for (Fragment fr : home.getSupportFragmentManager().getFragments()) {
            if (fr instanceof FunctionFragment) {
                laidOut((RecyclerView) fr.getView().findViewById(R.id.recyclerView))
                        .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
            }
        }
        ResCenterActivity store = TestApp.follow(home, ResCenterActivity.class);
        ViewPager tabs = store.findViewById(R.id.view_pager);
        tabs.setCurrentItem(2);
        RecyclerView list = store.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + tabs.getId() + ":2").getView().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> list.getAdapter().getItemCount() > 1));
        return list;
    }

    /** Taps the store cell of the item with this id. */
    static void tapItem(RecyclerView list, int id) throws Exception {
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        Field f = BaseQuickAdapter.class.getDeclaredField("mData");
        f.setAccessible(true);
        List<?> rows = (List<?>) f.get(adapter);
        int pos = 0;
        while (((ResourceSection) rows.get(pos)).isHeader || ((ResourceSection) rows.get(pos)).t.id != id) pos++;
        laidOut(list).findViewHolderForAdapterPosition(pos + adapter.getHeaderLayoutCount()).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends View> T laidOut(T v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 20000);
        return v;
    }

    static void press(DialogAction button) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getActionButton(button).performClick();
    }

    /** What this device did earlier on another day, as the server recorded it. */
    void serverRecords(String endpoint, String json) throws Exception {
        HttpURLConnection post = (HttpURLConnection) new URL(SERVER + "api/artify/" + endpoint).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(("{\"uid\":\"" + device + "\"," + json + "}").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, post.getResponseCode());
    }

    @Test
    public void buyingATemplateWithCoinsLowersTheBalanceOnTheServer() throws Exception {
        serverRecords("coin_recharge.php", "\"coin\":\"30\"");
        MainActivity home = TestApp.home();
        assertTrue(TestApp.waitFor(() -> GameAdPrefs.getAllCoin(app) == 30 && GameAdPrefs.isAdShown(app))); // the server's balance
        tapItem(collageStore(home), 202); // 10 coins
        press(DialogAction.POSITIVE);
        assertEquals(20, GameAdPrefs.getAllCoin(app));
        home.findViewById(R.id.iv_tiger).performClick();
        Robolectric.buildActivity(GameActivity.class, TestApp.nextStarted(home, GameActivity.class))
                .setup().pause().stop().destroy(); // leaving the game reports what was spent and on what
        assertTrue(TestApp.waitFor(() -> LocalServer.coins(device) == 20 && GameAdPrefs.getBuyCoin(app) == 0));
        assertEquals(20, GameAdPrefs.getAllCoin(app));
    }

    @Test
    public void notEnoughCoinsOffersTheGameAndBuysNothing() throws Exception {
        MainActivity home = TestApp.home();
        assertTrue(TestApp.waitFor(() -> GameAdPrefs.isAdShown(app))); // the coin config opens the coin prices
        RecyclerView store = collageStore(home);
        tapItem(store, 203); // 40 coins, none held
        press(DialogAction.POSITIVE);
        assertEquals(0, GameAdPrefs.getAllCoin(app));
        assertEquals(0, GameAdPrefs.getBuyCoin(app));
        assertEquals("", GameAdPrefs.getTempData(app));
        TestApp.nextStarted((Activity) store.getContext(), GameActivity.class);
    }

    @Test
    public void shopListsAnOwnedTemplateAndDownloadsIt() throws Exception {
        serverRecords("coin_buy.php", "\"coin\":\"0\",\"tpllist\":\"[{\\\"group_name\\\":\\\"Puzzle\\\","
                + "\\\"tplid\\\":203,\\\"img\\\":\\\"\\\",\\\"zip_link\\\":\\\"" + SERVER + "zip/203.zip\\\"}]\"");

        MainActivity home = TestApp.home();
        home.findViewById(R.id.iv_tiger).performClick();
        GameActivity game = TestApp.follow(home, GameActivity.class);
        game.findViewById(R.id.iv_shop).performClick();
        ResCenterActivity store = TestApp.follow(game, ResCenterActivity.class);
        store.findViewById(R.id.iv_right).performClick();
        ShopActivity shop = TestApp.follow(store, ShopActivity.class);
        assertTrue(TestApp.waitFor(() -> ((ViewPager) shop.findViewById(R.id.vp_shop)).getAdapter() != null));
        ResourceItem owned = AdResourceCache.getList("Puzzle").get(0);
        assertEquals(203, owned.id);

        ((ViewPager) shop.findViewById(R.id.vp_shop)).setCurrentItem(1);
        RecyclerView list = listed(shop.findViewById(R.id.vp_shop));
        laidOut(list).getChildAt(0).performClick();
        assertTrue(TestApp.waitFor(() -> owned.status == ResourceItem.DownloadState.DOWNLOADED));
        assertTrue(new File(ResourcePaths2.getTemplatePath(), "template_1_4_203/template_1_4_203.json").isFile());
    }

    @Test
    public void shopOpensWhenTheCachedTemplateListCannotBeRead() throws Exception {
        CacheManager.getInstance(app).put(HashUtils.hashString("RES_GET_CACHE_ID"),
                "[{\"group_name\":\"Puzzle\",\"tplid\":\"new\"}]", 3600);
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        assertTrue(TestApp.waitFor(() -> ((ViewPager) shop.findViewById(R.id.vp_shop)).getAdapter() != null));
    }

    /** The shop page's list that holds an item. */
    static RecyclerView listed(View v) {
        if (v instanceof RecyclerView && ((RecyclerView) v).getAdapter().getItemCount() > 0) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = listed(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }
}
