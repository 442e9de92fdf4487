package com.torrorex.filter.edit.function;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.photo.image.engine.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class AdjustToolsTest {

    static File writePhoto(String name) throws Exception {
        File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 48; y++) for (int x = 0; x < 64; x++) b.setPixel(x, y, 0xFF000000 | (x * 4 << 16) | (y * 5 << 8) | 0x40);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    static void waitFor(java.util.concurrent.Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void drag(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100 + dx / 2, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100 + dx, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100 + dx, 10, 0));
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20000, 300);
    }

    /** With an EDIT_SAVE ad loaded, OK shows it in a ConfirmDialog; the user confirms it. */
    static void confirmAd() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) {
            d.findViewById(R.id.tv_del).performClick();
        }
    }

    @Test
    public void eachAdjustToolAddsAStep() throws Exception {
        File f = writePhoto("adjust.png");
        StringBuilder failures = new StringBuilder();
        int[] ids = {201, 202, 203, 204, 205, 207, 208, 209, 210, 211, 212, 213};
        for (int id : ids) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class);
            intent.setData(Uri.fromFile(f));
            MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
            RecyclerView groups = hub.findViewById(R.id.rv_groups);
            layout(groups);
            groups.getChildAt(0).performClick();
            RecyclerView functions = hub.findViewById(R.id.rv_functions);
            layout(functions);
            functions.getChildAt(id - 201).performClick();
            Intent next = shadowOf(hub).getNextStartedActivity();
            try {
                final CommonEditActivity tool = (CommonEditActivity) Robolectric.buildActivity(
                        (Class<? extends CommonEditActivity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                layout(tool.seekLayout);
                drag(tool.seekLayout, 3000);
                waitFor(() -> tool.overlayBitmap != null);
                tool.findViewById(R.id.iv_ok).performClick();
                confirmAd();
                waitFor(() -> tool.isFinishing());
                assertTrue("finished", tool.isFinishing());
                assertEquals(2, EditHistory.getInstance().getSteps().size());
                Bitmap a = CacheManager.getInstance(tool).loadBitmap("0");
                Bitmap b = CacheManager.getInstance(tool).loadBitmap("1");
                assertFalse("pixels differ", a.sameAs(b));
            } catch (Throwable e) {
                e.printStackTrace();
                failures.append(id).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
