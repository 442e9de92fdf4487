package com.torrorex.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.SettingActivity;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The waterfall over the networks, with the ad config from the server. Audience Network (served)
 * is loaded for real: its classes carry no stack maps, so Robolectric instruments them (which adds
 * them); the device has no Google Play services to bind for the advertising id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.facebook.ads")
public class AdWaterfallTest {

    @After
    public void tearDown() {
        LocalServer.stop();
        System.clearProperty("localserver.adconfig");
        AdSlotConfig.instance = null;
    }

    @Test
    public void waterfallFallsThroughWhenANetworkErrs() throws Exception {
        MainActivity home = homeWithAdConfig("[{\"name\":\"SETTING\",\"platform\":1,\"ad_key\":\"fb-native-setting\","
                + "\"platform1\":3,\"ad_key1\":\"admob-express-setting\",\"keep\":30}]");
        assertTrue("the splash fetched the server's config",
                TestApp.waitFor(() -> AdSlotConfig.initMaps().getConfig(AdSlotConfig.SETTING).platform == 1));
        home.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = TestApp.follow(home, SettingActivity.class);
        RelativeLayout slot = settings.findViewById(R.id.ad_container);
        assertTrue(TestApp.waitFor(() -> slot.getVisibility() == View.VISIBLE));
        assertTrue(slot.getChildAt(0) instanceof NativeExpressAdView);
        List<String> counted = AdSlotsTest.counted(settings);
        assertTrue(counted.contains("3:1:fb-native-setting"));
        assertTrue(counted.contains("2:3:admob-express-setting"));
    }

    @Test
    public void mopubFirstInterstitialIsShown() throws Exception {
        MainActivity home = homeWithAdConfig("[{\"name\":\"SETTING\",\"platform\":9,\"ad_key\":\"mopub-inter-setting\","
                + "\"mopub_1st\":1}]");
        assertTrue(TestApp.waitFor(() -> AdSlotConfig.initMaps().getConfig(AdSlotConfig.SETTING).platform == 9));
        home.findViewById(R.id.iv_setting).performClick();
        SettingActivity settings = TestApp.follow(home, SettingActivity.class);
        assertTrue(TestApp.waitFor(() -> AdSlotsTest.counted(settings).contains("2:9:mopub-inter-setting")));
    }

    /** Starts the local server with this ad config and the app up to its home page. */
    private static MainActivity homeWithAdConfig(String json) throws Exception {
        File config = File.createTempFile("ad_config", ".json");
        Files.write(config.toPath(), json.getBytes(StandardCharsets.UTF_8));
        System.setProperty("localserver.adconfig", config.getPath());
        LocalServer.startAsProxy();
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        AdSlotConfig.instance = null;
        return TestApp.home();
    }
}
