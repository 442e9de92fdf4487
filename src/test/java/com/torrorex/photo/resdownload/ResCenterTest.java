package com.torrorex.photo.resdownload;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.adapter.ResSectionAdapter;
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
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ResCenterTest {

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LocalServer.startAsProxy();
    }

    @After
    public void tearDown() {
        LocalServer.stop();
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 200 && !cond.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static RecyclerView list(ResCenterActivity a, int tab) throws Exception {
        ViewPager vp = a.findViewById(R.id.view_pager);
        vp.setCurrentItem(tab);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + tab);
        final RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        waitFor(() -> rv.getAdapter().getItemCount() > 1);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        return rv;
    }

    static void click(RecyclerView rv, int dataPos) {
        ResSectionAdapter ad = (ResSectionAdapter) rv.getAdapter();
        rv.findViewHolderForAdapterPosition(dataPos + ad.getHeaderLayoutCount()).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> data(RecyclerView.Adapter ad) throws Exception {
        java.lang.reflect.Field f = com.chad.library.adapter.base.BaseQuickAdapter.class.getDeclaredField("mData");
        f.setAccessible(true);
        return (List<T>) f.get(ad);
    }

    static ResCenterActivity open(int fromType) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterActivity.class);
        intent.putExtra("from_type", fromType);
        return Robolectric.buildActivity(ResCenterActivity.class, intent).setup().get();
    }

    static int find(List<ResourceSection> data, int id) {
        for (int i = 0; i < data.size(); i++) if (!data.get(i).isHeader && data.get(i).t.id == id) return i;
        return -1;
    }

    static void clickPos(RecyclerView rv, int dataPos, int viewId) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        ResSectionAdapter ad = (ResSectionAdapter) rv.getAdapter();
        View v = rv.findViewHolderForAdapterPosition(dataPos + ad.getHeaderLayoutCount()).itemView;
        (viewId == 0 ? v : v.findViewById(viewId)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void collageFromEditor() throws Exception {
        ResCenterActivity a = open(2);
        ViewPager vp = a.findViewById(R.id.view_pager);
        System.out.println("CUR " + vp.getCurrentItem());
        RecyclerView rv = list(a, 2);
        List<ResourceSection> data = data(rv.getAdapter());
        for (ResourceSection s : data) System.out.println("SEC " + s.isHeader + " " + s.header + " " + (s.t == null ? "" : s.t.id + " " + s.t.title + " " + s.t.version + " " + s.t.md5 + " " + s.t.status));
        int pos = find(data, 201);
        clickPos(rv, pos, 0);
        final ResourceSection s = data.get(pos);
        waitFor(() -> s.t.status == com.torrorex.photo.resdownload.model.ResourceItem.DownloadState.DOWNLOADED);
        System.out.println("STATUS " + s.t.status + " " + s.t.localPath + " dialog " + ShadowDialog.getLatestDialog() + " " + ShadowDialog.getLatestDialog().isShowing());
        System.out.println("FILES " + java.util.Arrays.toString(new File(ResourcePaths2.getTemplatePath()).list()));
        clickPos(rv, pos, 0);
        System.out.println("PENDING " + com.torrorex.photo.resdownload.dispatch.SelectionState.getInstance().getPendingItem() + " finishing " + a.isFinishing());
    }

    @Test
    public void moreList() throws Exception {
        ResCenterActivity a = open(0);
        RecyclerView rv = list(a, 4);
        List<ResourceSection> data = data(rv.getAdapter());
        int head = -1;
        for (int i = 0; i < data.size(); i++) if (data.get(i).isHeader && "Classic".equals(data.get(i).header)) head = i;
        clickPos(rv, head, R.id.tv_more);
        Intent next = shadowOf(a).getNextStartedActivity();
        System.out.println("MORE " + next + " " + next.getExtras());
        com.torrorex.photo.resdownload.ui.activity.ResMoreActivity m = Robolectric.buildActivity(com.torrorex.photo.resdownload.ui.activity.ResMoreActivity.class, next).setup().get();
        final RecyclerView mrv = m.findViewById(R.id.recyclerView);
        waitFor(() -> mrv.getAdapter().getItemCount() > 0);
        System.out.println("MORECOUNT " + mrv.getAdapter().getItemCount());
    }

    @Test
    public void serverDown() throws Exception {
        java.net.ServerSocket ss = new java.net.ServerSocket(0);
        int port = ss.getLocalPort();
        ss.close();
        LocalServer.stop();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            ResCenterActivity a = open(0);
            ViewPager vp = a.findViewById(R.id.view_pager);
            Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":0");
            final View empty = f.getView().findViewById(R.id.layout_empty);
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            System.out.println("EMPTY " + empty.getVisibility() + " finishing " + a.isFinishing());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    @Test
    public void local() throws Exception {
        com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity l = Robolectric.buildActivity(com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity.class).setup().get();
        ViewPager vp = l.findViewById(R.id.view_pager);
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) {
            android.app.Fragment f = l.getFragmentManager().findFragmentByTag("android:switcher:" + vp.getId() + ":" + i);
            RecyclerView r = f.getView().findViewById(R.id.recyclerView);
            System.out.println("LOCAL " + i + " " + (r.getAdapter() == null ? -1 : r.getAdapter().getItemCount()));
        }
    }

    @Test
    public void oldDownloader() throws Exception {
        com.torrorex.photo.resdownload.ui.activity.ResDownloadActivity d = Robolectric.buildActivity(com.torrorex.photo.resdownload.ui.activity.ResDownloadActivity.class).setup().get();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("OLD finishing " + d.isFinishing() + " toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explore() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResCenterActivity.class);
        intent.putExtra("from_type", 0);
        ResCenterActivity a = Robolectric.buildActivity(ResCenterActivity.class, intent).setup().get();
        RecyclerView rv = list(a, 1);
        ResSectionAdapter ad = (ResSectionAdapter) rv.getAdapter();
        List<ResourceSection> data = data(ad);
        for (ResourceSection s : data) System.out.println("SEC " + s.isHeader + " " + s.header + " " + (s.t == null ? "" : s.t.id + " " + s.t.title + " " + s.t.version + " " + s.t.md5 + " " + s.t.status));
        int pos = -1;
        for (int i = 0; i < data.size(); i++) if (!data.get(i).isHeader && data.get(i).t.version == 0) { pos = i; break; }
        click(rv, pos);
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("DIALOG " + d);
        d.findViewById(R.id.rl_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final ResourceSection s = data.get(pos);
        waitFor(() -> s.t.status == com.torrorex.photo.resdownload.model.ResourceItem.DownloadState.DOWNLOADED);
        System.out.println("STATUS " + s.t.status + " " + s.t.localPath);
        System.out.println("FILES " + java.util.Arrays.toString(new File(ResourcePaths2.getStickerPackagePath()).list()));
        click(rv, pos);
        System.out.println("NEXT " + shadowOf(a).getNextStartedActivity());
    }
}
