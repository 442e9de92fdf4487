package com.torrorex.filter.edit;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.AdjustToolsTest;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/** Issue 5: from the home grid through the album (day sections, album grid, multi pick) to the target. */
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
    public void proEditOpensTheNewestPhotoOfTheDaySections() throws Exception {
        AlbumSetActivity album = album(5);
        RecyclerView sections = shown(AdjustToolsTest.find(album.findViewById(R.id.view_pager), RecyclerView.class), 4);
        // Newest day first: header, photo, header, photo.
        sections.getChildAt(1).performClick();
        MainEditActivity hub = TestApp.follow(album, MainEditActivity.class);
        assertFalse(hub.isFinishing());
        assertEquals(newer.getAbsolutePath(), EditHistory.getInstance().getSteps().get(0).name);
    }

    @Test
    public void filterEntryPicksFromAnAlbum() throws Exception {
        AlbumSetActivity album = album(3);
        album.findViewById(R.id.tv_title_album).performClick();
        // "ALL" first, then the Camera album.
        RecyclerView albums = shown(findAlbums(album), 2);
        albums.getChildAt(1).performClick();
        assertEquals("Camera", ((android.widget.TextView) album.findViewById(R.id.tv_title_album)).getText().toString());
        RecyclerView photos = shown(album.findViewById(R.id.rv_album), 2);
        photos.getChildAt(1).performClick();
        MainEditFilterActivity hub = TestApp.follow(album, MainEditFilterActivity.class);
        assertEquals(older.getAbsolutePath(), EditHistory.getInstance().getSteps().get(0).name);
        assertTrue("opens on the filters", hub.findViewById(R.id.tv_filters).isSelected());
    }

    static RecyclerView findAlbums(AlbumSetActivity album) {
        android.support.v4.view.ViewPager pager = album.findViewById(R.id.view_pager);
        return AdjustToolsTest.find(pager.getChildAt(1), RecyclerView.class);
    }

    @Test
    public void collagePicksSeveralPhotos() throws Exception {
        AlbumSetActivity album = album(2);
        RecyclerView sections = shown(AdjustToolsTest.find(album.findViewById(R.id.view_pager), RecyclerView.class), 4);
        sections.getChildAt(1).performClick();
        sections.getChildAt(3).performClick();
        assertEquals(album.getString(R.string.select_photos_num_max_select, 9, 2),
                ((android.widget.TextView) album.findViewById(R.id.tv_select_num)).getText().toString());
        album.findViewById(R.id.iv_start).performClick();
        Intent collage = TestApp.nextStarted(album, CollageActivity.class);
        ArrayList<String> paths = collage.getStringArrayListExtra("intent_path_list_edit_image");
        assertEquals(2, paths.size());
        assertEquals(older.getAbsolutePath(), paths.get(1));
    }
}
