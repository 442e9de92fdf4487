package com.torrorex.filter.edit.function.art;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.model.LayerGroup;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ArtToolsTest {
    static final int W = 600, H = 400;

    static File photo() throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "art.png");
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < H; y++) for (int x = 0; x < W; x++) b.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? 0xFFF0F0F0 : 0xFF202020);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return f;
    }

    static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 500 && !cond.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 20000, 300);
    }

    /** Opens the hub on the test photo, taps the function's group and the function, and starts the tool. */
    static Activity open(int id) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class);
        intent.setData(Uri.fromFile(photo()));
        MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
        RecyclerView groups = hub.findViewById(R.id.rv_groups);
        layout(groups);
        groups.getChildAt(id / 100 - 2).performClick();
        LayerGroup group = EditFunctionRegistry.getInstance().getGroups().get(id / 100 - 2);
        int pos = 0;
        while (group.children.get(pos).startX != id) pos++;
        RecyclerView functions = hub.findViewById(R.id.rv_functions);
        layout(functions);
        functions.getChildAt(pos).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        Activity tool = (Activity) Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return tool;
    }

    static RecyclerView find(View v) {
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            RecyclerView r = find(((ViewGroup) v).getChildAt(i));
            if (r != null) return r;
        }
        return null;
    }

    static void pick(Activity tool, int position) {
        RecyclerView items = find(tool.findViewById(R.id.layout_operation_basic));
        layout(items);
        items.getChildAt(position).performClick();
    }

    static void ok(final Activity tool, int okId) throws Exception {
        tool.findViewById(okId).performClick();
        waitFor(() -> tool.isFinishing());
        assertTrue("finished toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog() + " steps " + EditHistory.getInstance().getSteps().size(), tool.isFinishing());
        assertEquals(2, EditHistory.getInstance().getSteps().size());
        int[] size = new int[4];
        CacheManager.getInstance(tool).readSize(size, 1);
        assertEquals(W, size[0]);
        assertEquals(H, size[1]);
    }

    @Test
    public void eachToolAddsAFullSizeStep() throws Exception {
        int[][] tools = {{302, 3}, {303, 1}, {401, 1}, {402, 1}, {403, 1}, {404, 1}, {405, 1}};
        StringBuilder failures = new StringBuilder();
        for (int[] t : tools) {
            try {
                Activity tool = open(t[0]);
                pick(tool, t[1]);
                waitFor(() -> ImageWarmer.getInstance(tool).getPendingCount() > 0);
                System.out.println(t[0] + " op " + ImageWarmer.getInstance(tool).getOperation().opType + " " + ImageWarmer.getInstance(tool).getOperation().op);
                ok(tool, R.id.iv_ok);
            } catch (Throwable e) {
                e.printStackTrace();
                failures.append(t[0]).append(": ").append(e).append('\n');
            }
        }
        assertEquals("", failures.toString());
    }
}
