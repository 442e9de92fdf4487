package com.torrorex.photo.resdownload;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home banner's job, in a JVM of its own: a home page left by an earlier test keeps its banner
 * timer, which would take the new banner list first.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeBannerTest {

    private final ResCenterTest centre = new ResCenterTest();

    @Before
    public void setUp() throws Exception {
        centre.setUp();
    }

    @After
    public void tearDown() {
        centre.tearDown();
    }

    @Test
    public void homeBannerOpensItsPackage() throws Exception {
        MainActivity home = TestApp.home();
        ViewPager banner = home.findViewById(R.id.vp_head);
        assertTrue(TestApp.waitFor(() -> com.torrorex.game.ad.data.GameAdPrefs.isAdShown(home))); // the list has come
        assertTrue(TestApp.waitFor(() -> banner.getVisibility() == View.VISIBLE)); // a late list waits for the 8 s tick
        ((ViewGroup) banner.getChildAt(0)).getChildAt(1).performClick();
        TestApp.follow(home, ResCenterActivity.class);
        Dialog pkg = ShadowDialog.getLatestDialog(); // the Stickers tab offers the banner's package
        assertTrue(pkg instanceof ResPackageDialog && pkg.isShowing());
        pkg.findViewById(R.id.rl_download).performClick();
        assertTrue(TestApp.waitFor(() -> ResCenterTest.stickerPack("sticker_pkg_101/sticker_1/sticker.png").isFile()));
    }
}
