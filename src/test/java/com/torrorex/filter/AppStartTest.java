package com.torrorex.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.torrorex.filter.main.MainActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The start: Robolectric creates the Application from the manifest, the launcher activity starts, the
 * splash hands on to MainActivity, and the home page is saved as a PNG whose path is printed.
 * The README's start command runs this class.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    /** Before Robolectric creates the Application, so that its first requests reach the local server. */
    @BeforeClass
    public static void startServer() throws Exception {
        LocalServer.startAsProxy();
    }

    @AfterClass
    public static void stopServer() {
        LocalServer.stop();
    }

    @Test
    public void launcherOpensTheHomePage() throws Exception {
        assertEquals(com.filter.style.artify.Application.class, RuntimeEnvironment.getApplication().getClass());
        MainActivity main = TestApp.home();
        View screen = main.getWindow().getDecorView();
        View banner = screen.findViewById(R.id.vp_head);
        // The banner shows once the splash's coin config has brought its list (with the game's flag), the home
        // page has taken it (at the latest on its next 8 s tick) and the images load.
        assertTrue(TestApp.waitFor(() -> com.torrorex.game.ad.data.GameAdPrefs.isAdShown(main)));
        assertTrue(TestApp.waitFor(() -> banner.getVisibility() == View.VISIBLE));
        ArrayList<View> skip = new ArrayList<>();
        screen.findViewsWithText(skip, main.getString(R.string.guide_skip), View.FIND_VIEWS_WITH_TEXT);
        for (View view : skip) {
            view.performClick(); // the first-run guide, when it shows, is skipped as a user would
        }
        assertTrue(TestApp.waitFor(() -> skip.isEmpty() || !skip.get(0).isShown()));
        for (int id : new int[]{R.id.iv_camera, R.id.iv_family, R.id.iv_setting, R.id.recyclerView}) {
            assertTrue(screen.findViewById(id).isShown());
        }
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File png = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home page screenshot: " + png);
    }
}
