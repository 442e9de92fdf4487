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
