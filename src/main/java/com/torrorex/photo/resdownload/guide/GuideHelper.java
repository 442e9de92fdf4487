/*
 * Builds a GuideLayout sized to the parent's current width and height and attaches it to that
 * parent. The layout then shows the given targets one at a time. When the user taps through to the
 * end or presses skip, the optional callback receives the finish key.
 */
package com.torrorex.photo.resdownload.guide;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * 引导管理
 */
public class GuideHelper {

    public static final String KEY_MASK = "guide_key_mask";
    public static final String KEY_PARAMS = "guide_key_params";
    public static final String KEY_MAIN = "guide_key_main";
    public static final String KEY_STICKER = "guide_key_sticker";
    public static final String KEY_STICKER_ITEM = "guide_key_sticker_item";
    public static final String KEY_GAME = "guide_key_game";
    public static final String KEY_GAME_PAGE_0 = "guide_key_game_page_0";
    public static final String KEY_GAME_PAGE_1 = "guide_key_game_page_1";
    public static final String KEY_GAME_PAGE_2 = "guide_key_game_page_2";
    public static final String KEY_RES_CENTER = "guide_key_res_center";
    public static final String KEY_RES_CENTER_COLLECT = "guide_key_res_center_collect";

    /**
     * 展示引导页
     */
    public void show(Context context, RelativeLayout parent, GuideTarget[] guides) {
        // Passes an empty finish key and no callback, so the caller is never told when the guide
        // ends.
        showWithCallback(context, parent, guides, "", null);
    }

    public void showWithCallback(Context context, RelativeLayout parent, GuideTarget[] guides, String finishKey, GuideCallback callback) {
        try {
            // The parent's size is read at this point, so the parent must already be laid out.
            // Before layout both values are zero, the mask bitmap cannot be created, and the catch
            // below absorbs the exception.
            GuideLayout layout = new GuideLayout(context, parent.getWidth(), parent.getHeight(), guides, finishKey, callback);
            parent.removeView(layout);
            parent.addView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called once with the finish key when the guide is skipped or runs past its last target.
     */
    public interface GuideCallback {
        void onFinish(String key);
    }
}
