package com.torrorex.photo.resdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.torrorex.common.util.CacheManager;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.album.AlbumSetActivity;
import com.torrorex.filter.edit.function.collage.CollageActivity;
import com.torrorex.filter.edit.function.collage.CollageTemplateAdapter;
import com.torrorex.filter.edit.function.collage.CollageTest;
import com.torrorex.filter.edit.function.collage.CollageView;
import com.torrorex.filter.edit.function.photoframe.PhotoFrameActivity;
import com.torrorex.filter.edit.function.sticker.StickerActivity;
import com.torrorex.filter.edit.function.sticker.StickerAdapter;
import com.torrorex.filter.edit.function.sticker.StickerResource;
import com.torrorex.filter.main.MainActivity;
import com.torrorex.filter.main.fragment.FunctionFragment;
import com.torrorex.game.ad.ui.GameActivity;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.manager.ResDownloadManager;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.photo.resdownload.ui.activity.ResDownloadActivity;
import com.torrorex.photo.resdownload.ui.activity.ResMoreActivity;
import com.torrorex.photo.resdownload.ui.adapter.GroupResAdapter;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageDialog;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.resdownload.util.ResourceListUtils;
import com.torrorex.photo.resdownload.util.ResourcePaths2;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;
import com.torrorex.stub.server.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The resource centre's jobs against the local server (its sample packs: stubs/server-data). */
@RunWith(RobolectricTestRunner.class)
public class ResCenterTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the resource folders live there
        // singletons that would keep an earlier test's prefs (and its cached store lists)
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
        for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss(); // stops the download dialog's progress thread
        LocalServer.stop();
    }

    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (ReflectiveOperationException e) {
                if (c.getSuperclass() == null) throw new AssertionError(e);
            }
        }
    }

    static RecyclerView laidOut(RecyclerView rv) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static View row(RecyclerView rv, int position) {
        return laidOut(rv).findViewHolderForAdapterPosition(position).itemView;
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

    static File stickerPack(String path) {
        return new File(ResourcePaths2.getStickerPackagePath(), path);
    }

    /** The home page's grid item 0 (resource centre), as the user taps it. */
    static ResCenterActivity fromHome() throws Exception {
        MainActivity home = TestApp.home();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof FunctionFragment) {
                row((RecyclerView) f.getView().findViewById(R.id.recyclerView), 0).findViewById(R.id.layout_root).performClick();
            }
        }
        return TestApp.follow(home, ResCenterActivity.class);
    }

    /** The resource centre as the editors start it. */
    static ResCenterActivity open(int fromType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterActivity.class).putExtra("from_type", fromType);
        return Robolectric.buildActivity(ResCenterActivity.class, intent).setup().get();
    }

    /** The store list of a tab, once the server answered. */
    static RecyclerView tab(ResCenterActivity a, int tab) {
        ViewPager vp = a.findViewById(R.id.view_pager);
        vp.setCurrentItem(tab);
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> rv.getAdapter().getItemCount() > 1));
        return rv;
    }

    @SuppressWarnings("unchecked")
    static List<ResourceSection> sections(RecyclerView rv) {
        return (List<ResourceSection>) field(rv.getAdapter(), "mData");
    }

    static int position(RecyclerView rv, int id) {
        List<ResourceSection> s = sections(rv);
        int pos = 0;
        while (s.get(pos).isHeader || s.get(pos).t.id != id) pos++;
        return pos;
    }

    /** Taps the view (0: the cell) of the row at data position pos. */
    static void tap(RecyclerView rv, int pos, int viewId) {
        View cell = row(rv, pos + ((BaseQuickAdapter) rv.getAdapter()).getHeaderLayoutCount());
        (viewId == 0 ? cell : cell.findViewById(viewId)).performClick();
    }

    /** Taps the item and confirms its package dialog if one opens. */
    static ResourceItem start(RecyclerView rv, int id) {
        ResourceItem item = sections(rv).get(position(rv, id)).t;
        tap(rv, position(rv, id), 0);
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof ResPackageDialog && d.isShowing()) d.findViewById(R.id.rl_download).performClick();
        return item;
    }

    /** Downloads the item (progress dialog up), waits for the unzip, then taps it to use it. */
    static void download(RecyclerView rv, int id) {
        ResourceItem item = start(rv, id);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(TestApp.waitFor(() -> item.status == ResourceItem.DownloadState.DOWNLOADED));
        tap(rv, position(rv, id), 0);
    }

    /** The album the picker opened, and the editor it is to hand the photos to. */
    static String pickerTarget(Activity from) {
        TestApp.nextStarted(from, AlbumSetActivity.class);
        return AlbumManager.getInstance().getPath();
    }

    static ActivityController<StickerActivity> stickerEditor() throws Exception {
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), StickerActivity.class)
                .putExtra("intent_path_edit_image", photo("s.png").getAbsolutePath());
        ActivityController<StickerActivity> editor = Robolectric.buildActivity(StickerActivity.class, edit).setup();
        assertTrue(TestApp.waitFor(() -> (Boolean) field(editor.get(), "backgroundLoaded"))); // its loading dialog closed
        return editor;
    }

    /** The sticker editor's "more" entry opens the resource centre on its Stickers tab. */
    static ResCenterActivity storeFrom(ActivityController<StickerActivity> editor) {
        RecyclerView list = find(editor.get().getWindow().getDecorView(), StickerAdapter.class);
        row(list, 0).findViewById(R.id.iv_thumb).performClick();
        ResCenterActivity a = TestApp.follow(editor.get(), ResCenterActivity.class);
        assertEquals(1, ((ViewPager) a.findViewById(R.id.view_pager)).getCurrentItem());
        return a;
    }

    @Test
    public void homeOpensFiveTabsFromTheServer() throws Exception {
        ResCenterActivity a = fromHome();
        RecyclerView featured = tab(a, 0);
        assertEquals(1, ((BaseQuickAdapter) featured.getAdapter()).getHeaderLayoutCount()); // the banners
        List<String> groups = new ArrayList<>();
        for (ResourceSection s : sections(featured)) if (!s.isHeader) groups.add(s.t.description);
        assertTrue(groups.containsAll(Arrays.asList("Stickers", "Puzzle", "PIP", "Frame")));
        int[] first = {0, 101, 201, 301, 401};
        for (int t = 1; t <= 4; t++) position(tab(a, t), first[t]);
    }

    @Test
    public void moreListShowsTheWholeSectionAndHandsBackItsItem() throws Exception {
        ResCenterActivity a = fromHome();
        RecyclerView stickers = tab(a, 1);
        int head = 0;
        while (!"Cute".equals(sections(stickers).get(head).header)) head++;
        assertTrue(sections(stickers).get(head + 3).isHeader); // the store page shows two of the section's three
        tap(stickers, head, R.id.tv_more);
        Intent more = TestApp.nextStarted(a, ResMoreActivity.class);
        ActivityController<ResMoreActivity> c = Robolectric.buildActivity(ResMoreActivity.class, more).setup();
        RecyclerView rv = c.get().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> rv.getAdapter().getItemCount() == 3));
        row(rv, 0).performClick(); // 101, a package
        ShadowDialog.getLatestDialog().findViewById(R.id.rl_download).performClick();
        assertTrue(TestApp.waitFor(() -> stickerPack("sticker_pkg_101/sticker_2/sticker.png").isFile()));
        row(rv, 0).performClick(); // use it
        assertTrue(c.get().isFinishing());
        shadowOf(a).receiveResult(more, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        assertEquals(StickerActivity.class.getName(), pickerTarget(a));
    }

    @Test
    public void stickerPackageIsOfferedInTheStickerEditor() throws Exception {
        ActivityController<StickerActivity> editor = stickerEditor();
        ResCenterActivity a = storeFrom(editor);
        download(tab(a, 1), 101);
        assertTrue(stickerPack("sticker_pkg_101/sticker_1/sticker.png").isFile());
        assertTrue(a.isFinishing()); // handed back to the editor
        editor.pause().resume();
        List<Integer> offered = new ArrayList<>();
        for (Object r : (List<?>) field(find(editor.get().getWindow().getDecorView(), StickerAdapter.class).getAdapter(), "items")) {
            offered.add(((StickerResource) r).id);
        }
        assertTrue(offered.contains(101));
    }

    @Test
    public void aDownloadOutlivesTheStickerEditorRescanning() throws Exception {
        ActivityController<StickerActivity> editor = stickerEditor();
        start(tab(storeFrom(editor), 1), 101);
        File zip = new File(ResourcePaths2.getStickerZipPath(101));
        for (int i = 0; i < 100 && !zip.isFile(); i++) Thread.sleep(50); // written; its unzip waits on the main looper
        editor.pause().resume(); // the user backs out to the editor, which rescans its package folder
        assertTrue(TestApp.waitFor(() -> stickerPack("sticker_pkg_101/sticker_1/sticker.png").isFile()));
    }

    @Test
    public void collageTemplateGoesThroughTheAlbumToTheCollageEditor() throws Exception {
        ResCenterActivity a = fromHome();
        download(tab(a, 2), 201);
        assertTrue(new File(ResourcePaths2.getTemplatePath(), "template_1_2_201/template_1_2_201.json").isFile());
        assertEquals(CollageActivity.class.getName(), pickerTarget(a));
        ArrayList<String> photos = new ArrayList<>(Arrays.asList(CollageTest.photo("a.png", CollageTest.RED), CollageTest.photo("b.png", CollageTest.GREEN)));
        CollageActivity collage = Robolectric.buildActivity(CollageActivity.class,
                new Intent().putStringArrayListExtra("intent_path_list_edit_image", photos)).setup().get();
        RecyclerView list = collage.findViewById(R.id.rv_res);
        assertTrue(TestApp.waitFor(() -> list.getAdapter() != null));
        CollageTemplateAdapter templates = (CollageTemplateAdapter) list.getAdapter();
        assertEquals(201, templates.templates.get((Integer) field(templates, "selectedIndex")).id);
        // its two columns hold the picked photos, on the canvas and in the saved picture
        CollageView canvas = (CollageView) ((ViewGroup) collage.findViewById(R.id.layout_canvas)).getChildAt(0);
        for (Bitmap b : new Bitmap[]{canvas.copyBitmap(), CollageTest.saveAndOpenHub(collage, R.id.iv_right)}) {
            CollageTest.assertColor("left", CollageTest.RED, b.getPixel(b.getWidth() / 4, b.getHeight() / 2));
            CollageTest.assertColor("right", CollageTest.GREEN, b.getPixel(3 * b.getWidth() / 4, b.getHeight() / 2));
        }
    }

    @Test
    public void favouriteInMyResources() throws Exception {
        ResCenterActivity a = fromHome();
        download(tab(a, 4), 401);
        a.findViewById(R.id.iv_right).performClick();
        ResCenterLocalActivity mine = TestApp.follow(a, ResCenterLocalActivity.class);
        ViewPager vp = mine.findViewById(R.id.view_pager);
        vp.setCurrentItem(3);
        RecyclerView rv = mine.getFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":3")
                .getView().findViewById(R.id.recyclerView);
        assertTrue(TestApp.waitFor(() -> rv.getAdapter() != null));
        int pos = 0;
        for (Object r : (List<?>) field(rv.getAdapter(), "items")) if (((ResourceItem) r).id != 401) pos++; else break;
        mine.findViewById(R.id.tv_edit).performClick();
        row(rv, pos).performClick();
        mine.findViewById(R.id.tv_edit).performClick();
        assertEquals("[401]", CacheManager.getInstance(mine).get("res_local_collect_4"));
        assertEquals(View.VISIBLE, row(rv, pos).findViewById(R.id.iv_collect).getVisibility());
        row(rv, pos).performClick(); // use it
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                shadowOf(mine).getResultCode(), shadowOf(mine).getResultIntent());
        assertEquals(PhotoFrameActivity.class.getName(), pickerTarget(a));
    }

    @Test
    public void oldDownloaderByExplicitIntentListsTheDownloadedStickers() throws Exception {
        download(tab(open(0), 1), 101);
        ResDownloadActivity d = Robolectric.buildActivity(ResDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResDownloadActivity.class)).setup().get();
        row((RecyclerView) d.findViewById(R.id.res_recyclerView), 0).findViewById(R.id.root_layout).performClick();
        assertEquals(101, ResDownloadManager.getInstance(d).getCurrentItem().id);
        assertTrue(d.isFinishing());
    }

    /** Taps the old downloader's group once listed; returns its item grid once it shows n server items. */
    static RecyclerView oldGroup(ResDownloadActivity d, String name, int n) {
        ListView list = d.findViewById(R.id.lv_group);
        GroupResAdapter groups = (GroupResAdapter) list.getAdapter();
        int[] pos = {-1};
        assertTrue(TestApp.waitFor(() -> {
            for (int i = 0; i < groups.getCount(); i++) if (name.equals(groups.getGroup(i).name)) pos[0] = i;
            return pos[0] >= 0;
        }));
        groups.getView(pos[0], null, list).performClick();
        assertTrue(TestApp.waitFor(() -> groups.getGroup(pos[0]).items.size() == n));
        return d.findViewById(R.id.res_recyclerView);
    }

    @Test
    public void oldDownloaderListsTheServerGroupsAndDownloadsThem() throws Exception {
        MainActivity home = TestApp.home();
        ResDownloadManager.getInstance(home).openDownloadPage(home, ResDownloadConfig.ResourceType.TYPE_STICKER);
        ResDownloadActivity d = TestApp.follow(home, ResDownloadActivity.class);
        oldGroup(d, "Party", 1);
        row(oldGroup(d, "Cute", 3), 0).findViewById(R.id.root_layout).performClick(); // 101
        assertTrue(TestApp.waitFor(() -> stickerPack("sticker_pkg_101/sticker_2/sticker.png").isFile()));
        d.findViewById(R.id.cpv_download).performClick(); // download all
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_ok).performClick();
        assertTrue(TestApp.waitFor(() -> stickerPack("sticker_pkg_103/sticker_2/sticker.png").isFile()));
        assertTrue(stickerPack("sticker_pkg_102/sticker_2/sticker.png").isFile());
        ResDownloadManager.getInstance(home).openCollagePage(home, 2); // templates for two photos
        ResDownloadActivity c = TestApp.follow(home, ResDownloadActivity.class);
        row(oldGroup(c, c.getString(R.string.collage_simple), 1), 0).findViewById(R.id.root_layout).performClick(); // 201
        assertTrue(TestApp.waitFor(() -> new File(ResourcePaths2.getTemplatePath(), "template_1_2_201/template_1_2_201.json").isFile()));
    }

    @Test
    public void serverDownShowsTheErrorViews() throws Exception {
        LocalServer.stop();
        ServerSocket closed = new ServerSocket(0);
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
        }
        closed.close();
        try {
            ResCenterActivity a = open(0);
            ViewPager vp = a.findViewById(R.id.view_pager);
            View empty = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":0")
                    .getView().findViewById(R.id.layout_empty);
            assertTrue(TestApp.waitFor(() -> empty.getVisibility() == View.VISIBLE));
            ResMoreActivity more = Robolectric.buildActivity(ResMoreActivity.class, new Intent()
                    .putExtra("type", 1).putExtra("group", "11").putExtra("title", "Cute")).setup().get();
            assertTrue(TestApp.waitFor(() -> more.findViewById(R.id.layout_connect_error).getVisibility() == View.VISIBLE));
            assertFalse(a.isFinishing() || more.isFinishing());
        } finally {
            for (String scheme : new String[]{"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @Test
    public void coinsAreChargedOnlyWhenTheUserConfirms() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        GameAdPrefs.setAdShown(ctx, true);
        GameAdPrefs.setAllCoin(ctx, 15);
        ResCenterActivity a = open(0);
        RecyclerView puzzles = tab(a, 2);
        ResourceItem item = sections(puzzles).get(position(puzzles, 202)).t; // 10 coins
        tap(puzzles, position(puzzles, 202), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(15, GameAdPrefs.getAllCoin(ctx));
        assertEquals(ResourceItem.DownloadState.NONE, item.status);
        tap(puzzles, position(puzzles, 202), 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(5, GameAdPrefs.getAllCoin(ctx));
        assertEquals(202, ResourceListUtils.getBoughtItems(ctx, "Puzzle").get(0).id);
        assertTrue(TestApp.waitFor(() -> item.status == ResourceItem.DownloadState.DOWNLOADED));
        // a package dearer than what is left (102: 20 coins): its dialog offers the coin game instead
        start(tab(a, 1), 102);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(5, GameAdPrefs.getAllCoin(ctx));
        TestApp.nextStarted(a, GameActivity.class);
    }

    @Test
    public void oldDownloaderListsItsPackagesBesideAStrayFile() throws Exception {
        download(tab(open(0), 1), 101);
        assertTrue(stickerPack("sticker_pkg_7").createNewFile());
        ResDownloadActivity d = Robolectric.buildActivity(ResDownloadActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ResDownloadActivity.class)).setup().get();
        row((RecyclerView) d.findViewById(R.id.res_recyclerView), 0).findViewById(R.id.root_layout).performClick();
        assertEquals(101, ResDownloadManager.getInstance(d).getCurrentItem().id);
    }

    @Test
    public void oldDownloaderUnzipKeepsSubfoldersUnderThePackage() throws Exception {
        File zip = stickerPack("sticker9.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"pk/", "pk/sticker_1/", "pk/sticker_thumb.jpg", "pk/sticker_1/sticker.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        assertTrue(ResourceUnzipper.unzipResourceOfType(zip.getPath(), 9, ResDownloadConfig.ResourceType.TYPE_STICKER));
        assertTrue(stickerPack("sticker_pkg_9/sticker_thumb.jpg").isFile());
        assertTrue(stickerPack("sticker_pkg_9/sticker_1/sticker.png").isFile());
    }

    @Test
    public void stickerUnzipMovesThePackageFolderBesideATopLevelFile() throws Exception {
        File zip = stickerPack("sticker8.zip");
        zip.getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[]{"readme.txt", "pk/", "pk/sticker_1/", "pk/sticker_1/sticker.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.closeEntry();
            }
        }
        assertTrue(ResourceUnzipper.unzipResource(zip.getPath(), 8, 1));
        assertTrue(stickerPack("sticker_pkg_8/sticker_1/sticker.png").isFile());
    }

    /** The download button's 12sp label on a dense screen (3 px a sp). */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void downloadButtonLabelIsTwelveSpOnADenseScreen() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.adapter_download_res_layout, null);
        assertEquals(36f, ((Paint) field(row.findViewById(R.id.big_process_view), "textPaint")).getTextSize(), 1f);
    }
}
