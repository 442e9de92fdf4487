package com.torrorex.filter.edit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.torrorex.common.util.CommonPrefs;
import com.torrorex.filter.LegacyMediaStore;
import com.torrorex.filter.R;
import com.torrorex.filter.TestApp;
import com.torrorex.filter.edit.core.EditFunctionRegistry;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.AdjustToolsTest;
import com.torrorex.filter.edit.function.CommonEditActivity;
import com.torrorex.filter.share.ShareActivity;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.photo.image.engine.CacheManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/** The edit hub (open, tool step, undo/redo, history list), save by the format setting, and share. */
@RunWith(RobolectricTestRunner.class)
public class EditHubTest {

    static void addBrightnessStep(MainEditActivity hub) throws Exception {
        CommonEditActivity tool = AdjustToolsTest.openTool(hub, R.id.tv_quick, EditFunctionRegistry.getInstance().getQuickFunctions(), 201);
        AdjustToolsTest.change(tool, 201);
        AdjustToolsTest.okAddsStep(tool, hub);
    }

    static int magic(File f) throws Exception {
        try (FileInputStream in = new FileInputStream(f)) {
            return in.read() << 8 | in.read();
        }
    }

    /** Saves, checks the written file against the setting, and returns ShareActivity's intent. */
    static Intent save(MainEditActivity hub, int format, String ext, int magic) throws Exception {
        CommonPrefs.writeCommonInt(hub, ImageUtils.KEY_EDIT_FORMAT_RANK, format);
        hub.findViewById(R.id.tv_save).performClick();
        TestApp.waitFor(() -> shadowOf(hub).peekNextStartedActivity() != null);
        Intent share = TestApp.nextStarted(hub, ShareActivity.class);
        File file = new File(share.getStringExtra("path"));
        assertTrue(file.getName(), file.getName().endsWith(ext));
        assertEquals(magic, magic(file));
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), o);
        assertEquals("64x48", o.outWidth + "x" + o.outHeight);
        assertTrue("scanned", ShadowMediaScannerConnection.getSavedPaths().contains(file.getAbsolutePath()));
        assertEquals("image", share.getStringExtra("kind"));
        return share;
    }

    @Test
    public void stepsUndoRedoSaveAndShare() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LegacyMediaStore.install();
        File photo = AdjustToolsTest.writePhoto("hub.png");
        MainEditActivity hub = AdjustToolsTest.openHub(photo);
        EditHistory history = EditHistory.getInstance();
        assertEquals(1, history.getSteps().size());
        assertFalse(hub.findViewById(R.id.iv_undo).isEnabled());
        AdjustToolsTest.assertLabelReads(hub.findViewById(R.id.tv_quick));

        addBrightnessStep(hub);
        hub.findViewById(R.id.iv_undo).performClick();
        assertEquals(0, history.getCurrentIndex());
        assertTrue(hub.findViewById(R.id.iv_redo).isEnabled());
        hub.findViewById(R.id.iv_redo).performClick();
        assertEquals(1, history.getCurrentIndex());

        // The history list shows the newest step first; picking the last row goes back to the original.
        hub.findViewById(R.id.iv_history).performClick();
        ListView list = hub.findViewById(R.id.lv_logger);
        assertEquals(2, list.getAdapter().getCount());
        float dp = hub.getResources().getDisplayMetrics().density;
        assertTrue("rows laid out", TestApp.waitFor(() -> list.getChildCount() == 2));
        assertEquals("52dp rows", Math.round(52 * dp), list.getChildAt(1).getHeight());
        assertEquals("a 220dp popup", Math.round(220 * dp), ((View) list.getParent()).getWidth());
        list.performItemClick(null, 1, 1);
        assertEquals(0, history.getCurrentIndex());

        // A new step after going back drops the step that was undone.
        addBrightnessStep(hub);
        assertEquals(1, history.getCurrentIndex());

        save(hub, 1, ".jpg", 0xFFD8);
        Intent share = save(hub, 2, ".png", 0x8950);

        // A share app that takes images: Instagram hands it the saved file.
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("image/*");
        ComponentName instagram = new ComponentName("com.instagram.android", "com.instagram.Share");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(instagram);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(instagram, send);
        ShareActivity shareActivity = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        RecyclerView targets = shareActivity.findViewById(R.id.rv_share);
        targets.measure(0, 0);
        targets.layout(0, 0, 900, 600);
        targets.getChildAt(0).performClick();
        Intent sent = shadowOf(shareActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(instagram, sent.getComponent());
        assertNotNull(sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void missingOrUnreadablePhotoClosesTheHub() throws Exception {
        File notAnImage = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "note.png");
        try (FileOutputStream out = new FileOutputStream(notAnImage)) {
            out.write("not an image".getBytes());
        }
        for (File f : new File[]{new File(notAnImage.getParent(), "gone.png"), notAnImage}) {
            MainEditActivity hub = AdjustToolsTest.openHub(f);
            assertTrue(f.getName(), hub.isFinishing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.get_photo_error), ShadowToast.getTextOfLatestToast());
        }
        MainEditActivity hub = Robolectric.buildActivity(MainEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainEditActivity.class)).setup().get();
        assertTrue("no photo", hub.isFinishing());
    }
}
