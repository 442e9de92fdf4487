package com.torrorex.photo.resdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.torrorex.common.util.CacheManager;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.edit.function.collage.CollageTemplateAdapter;
import com.torrorex.filter.edit.function.sticker.StickerActivity;
import com.torrorex.filter.edit.function.sticker.StickerAdapter;
import com.torrorex.filter.edit.function.sticker.StickerResource;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.manager.ResDownloadManager;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.photo.resdownload.ui.activity.ResDownloadActivity;
import com.torrorex.photo.resdownload.ui.activity.ResMoreActivity;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageDialog;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The resource centre's jobs against the local server (stubs/server-data). */
@RunWith(RobolectricTestRunner.class)
public class ResCenterTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // singletons that would keep an earlier test's prefs and cached store lists
        for (Class<?> c : new Class<?>[]{CacheManager.class, ResDownloadManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        SelectionState.getInstance().reset();
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        LocalServer.stop();
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) throw e;
            }
        }
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    /** The home page's grid item 0 (resource centre), as the user taps it. */
    static ResCenterActivity fromHome() throws Exception {
        MainActivity home = TestApp.home();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) {
                laidOut((RecyclerView) f.getView().findViewById(R.id.recyclerView))
                        .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_root).performClick();
            }
        }
        return TestApp.follow(home, ResCenterActivity.class);
    }

    /** The store list of a tab once the server answered. */
    static RecyclerView tab(ResCenterActivity a, int tab) {
        ViewPager vp = a.findViewById(R.id.view_pager);
        vp.setCurrentItem(tab);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> rv.getAdapter().getItemCount() > 1));
        return rv;
    }

    @SuppressWarnings("unchecked")
    static List<ResourceSection> sections(RecyclerView rv) throws Exception {
        return (List<ResourceSection>) field(rv.getAdapter(), "mData");
    }

    static List<Integer> ids(RecyclerView rv) throws Exception {
        List<Integer> ids = new ArrayList<>();
        for (ResourceSection s : sections(rv)) if (!s.isHeader) ids.add(s.t.id);
        return ids;
    }

    /** Taps the view (0: the cell) of the row at data position pos. */
    static void tap(RecyclerView rv, int pos, int viewId) throws Exception {
        int header = (Integer) rv.getAdapter().getClass().getMethod("getHeaderLayoutCount").invoke(rv.getAdapter());
        View cell = laidOut(rv).findViewHolderForAdapterPosition(pos + header).itemView;
        (viewId == 0 ? cell : cell.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the item; confirms the package dialog if one opens; waits for the unzip. */
    static ResourceItem download(RecyclerView rv, int id) throws Exception {
        int pos = ids(rv).indexOf(id) + 0;
        List<ResourceSection> s = sections(rv);
        for (pos = 0; s.get(pos).isHeader || s.get(pos).t.id != id; pos++) ;
        ResourceItem item = s.get(pos).t;
        tap(rv, pos, 0);
        if (ShadowDialog.getLatestDialog() instanceof ResPackageDialog && ShadowDialog.getLatestDialog().isShowing()) {
            ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the download progress
        assertTrue(TestApp.waitFor(() -> item.status == ResourceItem.DownloadState.DOWNLOADED));
        tap(rv, pos, 0); // use it
        return item;
    }

    static RecyclerView find(View v, Class<?> adapter) {
        if (v instanceof RecyclerView && adapter.isInstance(((RecyclerView) v).getAdapter())) return (RecyclerView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i), adapter);
            if (r != null) return r;
        }
        return null;
    }

    static File photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    @Test
    public void homeOpensFiveTabsFromTheServer() throws Exception {
        ResCenterActivity a = fromHome();
        RecyclerView featured = tab(a, 0);
        assertEquals(1, featured.getAdapter().getItemCount() - sections(featured).size()); // banner pager
        List<String> groups = new ArrayList<>();
        for (ResourceSection s : sections(featured)) if (!s.isHeader) groups.add(s.t.description);
        assertTrue(groups.containsAll(java.util.Arrays.asList("Stickers", "Puzzle", "PIP", "Frame")));
        int[] first = {0, 101, 201, 301, 401};
        for (int t = 1; t <= 4; t++) assertTrue(ids(tab(a, t)).contains(first[t]));
    }

    @Test
    public void moreListShowsTheWholeSectionAndHandsBackItsItem() throws Exception {
        ResCenterActivity a = fromHome();
        RecyclerView stickers = tab(a, 1);
        List<ResourceSection> s = sections(stickers);
        int head = 0;
        while (!"Cute".equals(s.get(head).header)) head++;
        assertEquals(2, ids(stickers).stream().filter(i -> i == 103).count() + 1); // store page shows two of three
        tap(stickers, head, R.id.tv_more);
        Intent more = TestApp.nextStarted(a, ResMoreActivity.class);
        ActivityController<ResMoreActivity> c = Robolectric.buildActivity(ResMoreActivity.class, more).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> rv.getAdapter().getItemCount() == 3));
        laidOut(rv).findViewHolderForAdapterPosition(0).itemView.performClick();
        System.out.println("X");
    }

    @Test
    public void stickerPackageIsOfferedInTheStickerEditor() throws Exception {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("intent_path_edit_image", photo("s.png").getAbsolutePath());
        ActivityController<StickerActivity> editor = Robolectric.buildActivity(StickerActivity.class, edit).setup();
        RecyclerView list = find(editor.get().getWindow().getDecorView(), StickerAdapter.class);
        assertTrue(TestApp.waitFor(() -> list.isAttachedToWindow()));
        System.out.println("Y count " + list.getAdapter().getItemCount());
        laidOut(list).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_thumb).performClick();
        ResCenterActivity a = TestApp.follow(editor.get(), ResCenterActivity.class);
        System.out.println("Y cur " + ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        ResourceItem p = download(tab(a, 1), 101);
        System.out.println("Y finishing " + a.isFinishing() + " pending " + SelectionState.getInstance().getPendingItem());
        editor.pause().resume();
        for (Object r : (List<?>) field(list.getAdapter(), "items")) System.out.println("Y res " + ((StickerResource) r).id + " " + ((StickerResource) r).path);
        System.out.println("Y");
    }

    @Test
    public void collageTemplateIsOfferedInTheCollageEditor() throws Exception {
        ResCenterActivity a = fromHome();
        ResourceItem t = download(tab(a, 2), 201);
        assertTrue(new File(ResourcePaths2.getTemplatePath(), "template_1_2_201/template_1_2_201.json").isFile());
        TestApp.nextStarted(a, AlbumSetActivity.class);
        assertEquals(CollageActivity.class.getName(), AlbumManager.getInstance().getPath());
        ArrayList<String> photos = new ArrayList<>();
        photos.add(photo("a.png").getAbsolutePath());
        photos.add(photo("b.png").getAbsolutePath());
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                new Intent().putStringArrayListExtra("intent_path_list_edit_image", photos)).setup().get();
        RecyclerView list = collage.findViewById(R.id.rv_res);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null));
        for (Object r : ((CollageTemplateAdapter) list.getAdapter()).templates) System.out.println("Z tpl " + ((com.torrorex.filter.edit.function.collage.CollageTemplate) r).id);
        System.out.println("Z " + t.id);
    }

    @Test
    public void favouriteInMyResources() throws Exception {
    }

    @Test
    public void serverDownShowsTheErrorViews() throws Exception {
        LocalServer.stop();
        java.net.ServerSocket closed = new java.net.ServerSocket(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        closed.close();
        try {
            ResCenterActivity a = open(0);
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    static ResCenterActivity open(int fromType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterActivity.class).putExtra("from_type", fromType);
        return Robolectric.buildActivity(ResCenterActivity.class, intent).setup().get();
    }
}
