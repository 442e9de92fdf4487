package com.torrorex.filter.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.torrorex.filter.R;
import com.torrorex.filter.edit.core.EditHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditHubTest {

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

    @Test
    public void hubOpensPhotoAndStartsTool() throws Exception {
        File f = writePhoto("hub.png");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class);
        intent.putExtra("intent_path_edit_image", f.getAbsolutePath());
        intent.setData(Uri.fromFile(f));
        MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class, intent).setup().get();
        assertFalse(hub.isFinishing());
        assertEquals(1, EditHistory.getInstance().getSteps().size());
        RecyclerView rv = hub.findViewById(R.id.rv_functions);
        rv.measure(0, 0); rv.layout(0, 0, 1000, 200);
        rv.getChildAt(0).performClick();
        Intent next = shadowOf(hub).getNextStartedActivity();
        assertNotNull(next);
        System.out.println(next + " " + next.getExtras());
    }
}
