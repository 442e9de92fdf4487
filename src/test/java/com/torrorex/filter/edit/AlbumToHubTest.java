package com.torrorex.filter.edit;

import static org.junit.Assert.*;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.filter.LegacyMediaStore;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.AdjustToolsTest;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** From the home grid through the album's day sections to the edit hub (AlbumPickTest covers the picker's other modes). */
@RunWith(RobolectricTestRunner.class)
public class AlbumToHubTest {
    File older, newer;

    @Before
    public void photosInTheMediaStore() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer.startAsProxy();
        LegacyMediaStore store = LegacyMediaStore.install();
        File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        camera.mkdirs();
        older = AdjustToolsTest.writePhoto("older.png");
        newer = AdjustToolsTest.writePhoto("newer.png");
        assertTrue(older.renameTo(older = new File(camera, "older.png")));
        assertTrue(newer.renameTo(newer = new File(camera, "newer.png")));
        store.add(older, 1_600_000_000L);
        store.add(newer, 1_700_000_000L);
    }

    @After
    public void stopServer() {
        LocalServer.stop();
    }

    /** Taps a home grid entry (0 store, 1 sticker, 2 collage, 3 filter, 4 pip, 5 pro edit) and opens the album. */
    static AlbumSetActivity album(int entry) throws Exception {
        MainActivity main = TestApp.home();
        RecyclerView grid = main.findViewById(R.id.recyclerView);
        grid.getChildAt(entry).performClick();
        return TestApp.follow(main, AlbumSetActivity.class);
    }

    static RecyclerView shown(RecyclerView list, int count) {
        assertTrue("listed", TestApp.waitFor(() -> list.getAdapter().getItemCount() == count));
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        return list;
    }

    @Test
    public void proEditAndFilterEntriesOpenThePickedPhotoInTheHub() throws Exception {
        Object[][] entries = {{5, MainEditActivity.class, false}, {3, MainEditFilterActivity.class, true}};
        for (Object[] e : entries) {
            AlbumSetActivity album = album((Integer) e[0]);
            RecyclerView sections = shown(AdjustToolsTest.find(album.findViewById(R.id.view_pager), RecyclerView.class), 4);
            // Newest day first: header, photo, header, photo.
            sections.getChildAt(3).performClick();
            MainEditActivity hub = TestApp.follow(album, ((Class<?>) e[1]).asSubclass(MainEditActivity.class));
            assertFalse(hub.isFinishing());
            assertEquals(older.getAbsolutePath(), EditHistory.getInstance().getSteps().get(0).name);
            assertEquals("opens on the filters", e[2], hub.findViewById(R.id.tv_filters).isSelected());
        }
    }
}
