/*
 * Runs the sticker editor. A worker thread loads the current image from EditHistory, then the
 * sticker view places, tunes and masks stickers over it. On save, every sticker's blend mode,
 * alpha, matrix, package name, flip and hue go to an EditEngine that renders into the next history
 * slot. Three tabs share one bottom container and a sliding plus panel, while the package list
 * swaps between a package adapter and a per-package sticker adapter on one RecyclerView. Results
 * arrive as messages in onEditMessage; when the ad dialog is used, both the engine result and the
 * ad confirm must arrive before finishEdit records the step, and type 0 edits are then written out
 * through FilterSaveTask.
 */
package com.torrorex.filter.edit.function.sticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseEditActivity;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.dialog.ConfirmDialogHelper;
import com.torrorex.filter.edit.FilterSaveTask;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.dialog.FrameApplyDialog;
import com.torrorex.filter.edit.model.EffectLibrary.EffectItem;
import com.torrorex.filter.edit.view.maskview.ToolManager;
import com.torrorex.filter.edit.view.sticker.StickerItem;
import com.torrorex.filter.edit.view.sticker.StickerView;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.game.ad.data.GameAdPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own click listener for the tabs and title buttons, and as the FilterSaveTask
 * callback when the edited image is written out.
 */
public class StickerActivity extends BaseEditActivity implements View.OnClickListener, FilterSaveTask.SaveCallback {
    /**
     * Codes posted by the background-loading thread; onEditMessage handles them next to codes 4401
     * to 4404.
     */
    public static final int MSG_BACKGROUND_LOADED = 1;
    public static final int MSG_BACKGROUND_FAILED = 2;
    /**
     * Copied from SelectionState.isDirty() on each refreshStickers call; public and static, so it
     * is readable without an activity instance.
     */
    public static boolean hasLocalRes;
    RelativeLayout canvasLayout;          //显示选中贴纸的容器
    RelativeLayout bottomLayout;          //显示贴纸列表的容器
    RelativeLayout plusLayout;            //显示更多设置的容器
    RelativeLayout seekLayout;            //显示滑动条
    TextView stickerTab, paramTab, maskTab;
    TextView titleView; //最顶部标题

    ProgressBar progressBar;              //滑动条
    ImageView closePlusButton;
    ImageView leftButton, rightButton;    //最顶部, 关闭及保存按钮

    RecyclerView stickerList;             //贴纸列表
    StickerView stickerView;
    RelativeLayout rootLayout;            //整个Activity_Sticker根容器
    TextView tipView;                     //提示控件
    StickerLoader stickerProvider;
    StickerAdapter stickerAdapter;        // 贴纸包adapter
    private MaterialDialog progressDialog;
    /**
     * Set on the UI thread once MSG_BACKGROUND_LOADED is handled; refreshStickers only reloads for
     * a selected cloud item after this is true.
     */
    boolean backgroundLoaded = false;   //是否成功地加载当前背景

    /**
     * Current history bitmap, filled by the worker thread in onCreate; its width and height size
     * the engine's sticker render in saveSticker.
     */
    Bitmap background;
    /**
     * Mask store: saveSticker writes the mask under the key sticker_mask, finishEdit reads the
     * rendered size from it, and onDestroy removes that key.
     */
    BitmapCache maskCache;
    ResourceItem localRes, cloudRes;
    /**
     * Type and title of the history step added by finishEdit. The values -1 and 0 mean no extras
     * were passed, which the loading thread replaces with type 0 and the collage title. Type 0
     * saves to a file; any other type just closes.
     */
    protected int imageType = -1;
    protected int titleRes;

    protected ConfirmDialogHelper adHelper;
    /**
     * Gate for the ad path: the first of a zero engine result (4401) or the ad confirm (4404) sets
     * it, and the second one runs finishEdit. Reset to false each time the ad dialog is shown.
     */
    protected boolean adShown;

    /**
     * 是否显示贴纸引导
     */
    private boolean guideSticker;
    /**
     * 是否显示贴纸包内容引导
     */
    private boolean guideStickerItem;

    /**
     * 是否显示蒙版引导
     */
    private boolean guideMask;

    private boolean guideResCollect;

    /**
     * Builds the parameter, blend-mode, config and mask views and hands out the EffectItem for
     * each setting key; the activity swaps its views into bottomLayout and plusLayout.
     */
    private StickerEditPanel paramPanel;

    /**
     * Shows the stickers of one package, led by a BACK entry; it replaces stickerAdapter on
     * stickerList while a package is open.
     */
    StickerListAdapter packageAdapter;
    StickerInfo selectedPackage;
    /**
     * Tab id string (tv_sticker, tv_param or tv_mask). switchTab compares against it, so
     * re-clicking the open tab does not rebuild the bottom panel, and showParamPanel acts only
     * when it is tv_param.
     */
    String currentTab;

    /**
     * 显示等待的dialog
     */
    private DialogHelper loadingHelper;

    private MaterialDialog tipDialog;
    /**
     * Package list shared with stickerAdapter. It is refilled in place and trimmed by index on
     * delete rather than replaced, so the adapter and its notify calls stay in step.
     */
    List<StickerResource> stickerItems;

    /**
     * Setting bound to the seek bar, or null when the bar is hidden; ProgressTouchListener ignores
     * touches while it is null.
     */
    private EffectItem progressParam;

    private AdSlotConfig adManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initAd();
        // Created before initViews, because the StickerView and both adapters are built with this
        // loader.
        stickerProvider = new StickerLoader(context);
        loadingHelper = new DialogHelper(this);
        if (!initViews()) {
            finish();
        }

        maskCache = com.torrorex.photo.image.engine.CacheManager.getInstance(context);

        titleRes = getIntent().getIntExtra("intent_edit_image_title", 0);
        imageType = getIntent().getIntExtra("intent_edit_image_type", -1);
        // The loading dialog stays up until MSG_BACKGROUND_LOADED is handled.
        loadingHelper.show();
        new Thread() {
            @Override
            public void run() {
                super.run();
                // With no title or type extras, a fresh EditHistory session is started from the
                // path extra and the edit is treated as type 0 with the collage title, so
                // finishEdit will later write a file.
                if (titleRes == 0 && imageType == -1) {
                    titleRes = R.string.download_title_collage;
                    imageType = 0;
                    String imagePath = getIntent().getStringExtra("intent_path_edit_image");
                    EditHistory.getInstance().startSession(context, imagePath, context.getString(R.string.original));
                }
                // Read off the UI thread; a null or recycled bitmap sends MSG_BACKGROUND_FAILED,
                // which finishes the activity.
                background = EditHistory.getInstance().getCurrentBitmap(context);
                Log.d("qq123", "background:" + background);
                if (background == null || background.isRecycled()) {
                    handler2.sendEmptyMessage(MSG_BACKGROUND_FAILED);
                } else {
                    handler2.sendEmptyMessage(MSG_BACKGROUND_LOADED);
                }
            }
        }.start();
        // Each guide flag is read once here and cleared in GameAdPrefs as soon as its guide is
        // attempted, so each guide is tried at most once.
        guideSticker = GameAdPrefs.isEnabled(context, "guide_key_sticker");
        guideStickerItem = GameAdPrefs.isEnabled(context, "guide_key_sticker_item");
        guideMask = GameAdPrefs.isEnabled(context, "guide_key_mask");
        guideResCollect = GameAdPrefs.isEnabled(context, "guide_key_res_center_collect");
    }

    /**
     * Keeps a save-slot ad loading: when none is cached or the cached one is invalid, the slot is
     * cleared and a 280 by 250 ad is preloaded. saveSticker later checks hasCachedAd to choose
     * between the ad dialog and a plain progress dialog.
     */
    private void initAd() {
        adManager = AdSlotConfig.initMaps();
        AdResult adInfo = adManager.getLoadedAd(AdSlotConfig.SAVE);
        if (adInfo == null || !adInfo.isValid()) {
            adManager.putLoadedAd(AdSlotConfig.SAVE, null);
            adManager.preloadAdWithCallback(context, AdSlotConfig.SAVE, 280, 250, new AdListener2() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the sticker view's bitmaps, drops the mask saved under sticker_mask and resets the
        // shared SelectionState.
        if (null != stickerView) {
            stickerView.recycleBitmaps();
        }
        if (maskCache != null) {
            maskCache.remove("sticker_mask");
        }
        SelectionState.getInstance().reset();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the package list when SelectionState reports a pending item, a selected item or
        // a dirty flag; see refreshStickers.
        refreshStickers();
        // The 300 ms delay lets stickerList lay out its first two children. The flag is already
        // cleared, so if either child is missing the guide is skipped and not retried.
        if (guideSticker) {
            guideSticker = false;
            GameAdPrefs.disable(context, "guide_key_sticker");
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    View tab1 = stickerList.getLayoutManager().findViewByPosition(0);
                    View tab2 = stickerList.getLayoutManager().findViewByPosition(1);
                    if (tab1 == null || tab2 == null) {
                        return;
                    }
                    GuideTarget[] targets = new GuideTarget[4];
                    targets[0] = new GuideTarget(tab1, getString(R.string.guide_sticker_download));
                    targets[1] = new GuideTarget(tab2, getString(R.string.guide_sticker_res_package));
                    targets[2] = new GuideTarget(paramTab, getString(R.string.guide_sticker_params));
                    targets[3] = new GuideTarget(maskTab, getString(R.string.guide_sticker_mask));
                    new GuideHelper().show(context, rootLayout, targets);
                }
            }, 300);
        }
    }

    /**
     * All three branches reload the same package list and differ only in their condition. A
     * selected cloud item counts only after the background has loaded, while a pending item or the
     * dirty flag triggers a reload at any time. With none of them, the list is left as it is.
     */
    private void refreshStickers() {
        localRes = SelectionState.getInstance().getPendingItem();
        cloudRes = SelectionState.getInstance().getSelectedItem();
        hasLocalRes = SelectionState.getInstance().isDirty();
        if (null != localRes) {
            List<StickerResource> items = stickerProvider.getStickerPackages(context);
            // Clears and refills the list object given to StickerAdapter instead of assigning a
            // new one, so notifyDataSetChanged applies to the data the adapter holds.
            stickerItems.clear();
            stickerItems.addAll(items);
            stickerAdapter.notifyDataSetChanged();
        } else if (backgroundLoaded && cloudRes != null) {
            List<StickerResource> items = stickerProvider.getStickerPackages(context);
            stickerItems.clear();
            stickerItems.addAll(items);
            stickerAdapter.notifyDataSetChanged();
        } else if (hasLocalRes) {
            List<StickerResource> items = stickerProvider.getStickerPackages(context);
            stickerItems.clear();
            stickerItems.addAll(items);
            stickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_sticker) {
            switchTab("tv_sticker");
        } else if (id == R.id.tv_param) {
            switchTab("tv_param");
        } else if (id == R.id.tv_mask) {
            switchTab("tv_mask");
        } else if (id == R.id.iv_left) {
            finish();
        } else if (id == R.id.iv_right) {
            onSaveClick();
        } else if (id == R.id.iv_close_plus) {
            slideViewIn(plusLayout, false);
            closePlusButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
        }
    }

    protected void onSaveClick() {
        saveSticker();
    }

    private void saveSticker() {
        // Commits the sticker being edited and stores the current mask before the frames are read,
        // so both reach the engine.
        stickerView.commitCurrent();
        maskCache.saveBitmap(stickerView.getMaskBitmap(), "sticker_mask");
        ArrayList<StickerItem> items = stickerView.getFrames();
        if (null == items) {
            return;
        }
        // Parallel arrays with one slot per sticker in frame order; slot i of each array describes
        // the same sticker. For example, with two stickers, modes[1], alphas[1] and matrixes[1]
        // all belong to the second.
        int[] modes = new int[items.size()];
        int[] alphas = new int[items.size()];
        int[] hues = new int[items.size()];
        Matrix[] matrixes = new Matrix[items.size()];
        String[] paths = new String[items.size()];
        boolean[] converts = new boolean[items.size()];
        int indx = 0;
        for (StickerItem item : stickerView.getFrames()) {
            modes[indx] = item.blendMode;
            alphas[indx] = item.alpha;
            matrixes[indx] = item.matrix;
            paths[indx] = item.packageName;
            converts[indx] = item.flipped;
            hues[indx] = item.hue;
            indx++;
        }
        // The engine renders from history slot index into slot index + 1; finishEdit reads the
        // size of that same slot to check that the render exists.
        int index = EditHistory.getInstance().getCurrentIndex();

        EditEngine editEngine = (EditEngine) OperationFactory.createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        if (editEngine != null) {
            editEngine.setCache(EditConstants.CacheKey.Cache_Path, maskCache.getCachePath());
            editEngine.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(index));
            index++;
            editEngine.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(index));
            editEngine.setMaskKey("sticker_mask");
            editEngine.setCallback(StickerActivity.this);
            // Only a return of 0 shows a dialog. With a cached ad, the ad confirm dialog appears
            // and its confirm posts 4404; otherwise an indeterminate progress dialog waits for the
            // result. A null engine or any other return shows nothing.
            if (0 == editEngine.stickerDraw(context, null, null, background.getWidth(), background.getHeight(), modes, alphas, matrixes, paths, converts, hues)) {
                if (adManager.hasCachedAd(AdSlotConfig.SAVE)) {
                    adShown = false;
                    adHelper.showDialog(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            handler2.sendEmptyMessage(4404);
                        }
                    });
                } else {
                    // Built once and reused on later saves.
                    if (progressDialog == null)
                        progressDialog = new MaterialDialog.Builder(context).title(R.string.saving).content(R.string.please_wait).progress(true, 100).build();
                    progressDialog.show();
                }


            }
        }
    }

    @Override
    protected void onEditMessage(Message msg) {
        super.onEditMessage(msg);
        // Message 4401 carries a result in arg1. If the progress dialog is showing, it is
        // dismissed and a result of 0 finishes the edit at once. Otherwise the ad dialog is in
        // play: a result of 0 sets adShown the first time and finishes the edit the second time,
        // the other step being the ad confirm (4404).
        if (msg.what == 4401) {
            int result = msg.arg1;
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                if (result == 0)
                    finishEdit();
            } else if (result == 0) {
                if (!adShown) {
                    adShown = true;
                } else {
                    finishEdit();
                    adHelper.dismissDialog();
                }
            }
        } else if (msg.what == 4402) {
            // Codes 4402 and 4403 only close whichever dialog is open; the edit is not recorded.
            if(progressDialog != null) progressDialog.dismiss();
            adHelper.dismissDialog();
        } else if (msg.what == 4403) {
            if(progressDialog != null) progressDialog.dismiss();
            adHelper.dismissDialog();
        } else if (msg.what == 4404) {
            // Sent by the ad dialog's confirm. It pairs with a zero 4401 through adShown, so the
            // edit finishes only after both have arrived, in either order.
            if(progressDialog != null) progressDialog.dismiss();
            if (!adShown) {
                adShown = true;
            } else {
                finishEdit();
                adHelper.dismissDialog();
            }
        }  else if (msg.what == MSG_BACKGROUND_LOADED) {
            // Set before refreshStickers below, so that a selected cloud item can trigger the
            // reload.
            backgroundLoaded = true;
            if (null != progressDialog) {
                progressDialog.dismiss();
            }
            // Handing the bitmap to the view can fail with an exception or with an Error such as
            // OutOfMemoryError; either one dismisses the loading dialog and closes the activity.
            try {
                stickerView.setSourceBitmap(background);
                loadingHelper.dismiss();
            } catch (Exception | Error e) {
                e.printStackTrace();
                loadingHelper.dismiss();
                finish();
            }
            refreshStickers();
        } else if (msg.what == MSG_BACKGROUND_FAILED) {
            // The loader thread found no usable current bitmap.
            finish();
        }
    }

    /**
     * Records the sticker render as a new history step only when the next slot has positive values
     * in its first two size entries; otherwise it returns and the screen stays open. Type 0 edits
     * then write the current bitmap through FilterSaveTask, whose callbacks are onSaveSuccess and
     * onSaveError; other types close the activity.
     */
    private void finishEdit() {
        int[] size = new int[4];
        maskCache.readSize(size, EditHistory.getInstance().getCurrentIndex() + 1);
        if (size[0] > 0 && size[1] > 0) {
            EditHistory.getInstance().addStep(context, imageType, context.getString(titleRes));
            if(imageType == 0) {
                new FilterSaveTask(context, EditHistory.getInstance().getCurrentBitmap(context), ImageUtils.getEditFormatRank(context), true, this).save();
            } else {
                finish();
            }
        }

    }

    private void switchTab(String tab) {
        //如果显示了ListView, 应该收回region.
        slideViewIn(plusLayout, false);
        // Every call closes the plus panel and hides the seek bar, even when the tab is already
        // open. Only a change of tab rebuilds the bottom panel and sets the touch mode, and the
        // tab colors always follow the requested tab.
        closePlusButton.setVisibility(View.INVISIBLE);
        updateSeekBar(null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if ("tv_sticker".equals(tab)) {
            if (!"tv_sticker".equals(currentTab)) {
                currentTab = tab;

                bottomLayout.removeAllViews();
                bottomLayout.addView(stickerList, params);
                // 0: 操作贴纸
                stickerView.setTouchType(0);
                stickerView.restoreCurrent();
            }
        } else if ("tv_param".equals(tab)) {
            if (!"tv_param".equals(currentTab)) {
                // currentTab must be set before showParamPanel, which does nothing unless the
                // param tab is current; that call then fills the bottom panel with the selected
                // sticker's parameters or the tip text.
                currentTab = tab;
                stickerView.setTouchType(0);
                stickerView.restoreCurrent();
                showParamPanel(stickerView.getCurrent());
            }
        } else if ("tv_mask".equals(tab)) {
            if (!"tv_mask".equals(currentTab)) {
                currentTab = tab;
                bottomLayout.removeAllViews();
                bottomLayout.addView(paramPanel.getMaskView(), params);
                // 1: 绘制蒙版
                stickerView.setTouchType(1);
                // The mask tab starts with the PAINT_SRC tool, the same one handleParamKey selects
                // by name for the PAINT_SRC key.
                stickerView.setMask(ToolManager.findTool(ToolManager.ToolType.PAINT_SRC));
                stickerView.saveCurrent();
                stickerView.commitCurrent();

                // The 200 ms delay gives the mask view time to lay out. The guide needs all five
                // tool buttons and is skipped if any is missing, with the flag already cleared.
                if (guideMask) {
                    guideMask = false;
                    GameAdPrefs.disable(context, "guide_key_mask");
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View maskView = paramPanel.getMaskView();
                            if (null == maskView) {
                                return;
                            }
                            View target1 = maskView.findViewById(R.id.btn_eraser);
                            View target2 = maskView.findViewById(R.id.btn_paint);
                            View target3 = maskView.findViewById(R.id.btn_fill);
                            View target4 = maskView.findViewById(R.id.btn_clean);
                            View target5 = maskView.findViewById(R.id.btn_config);
                            if (target1 == null || target2 == null || target3 == null || target4 == null || target5 == null) {
                                return;
                            }
                            GuideTarget[] targets = new GuideTarget[5];
                            targets[0] = new GuideTarget(target1, getString(R.string.guide_mask_eraser));
                            targets[1] = new GuideTarget(target2, getString(R.string.guide_mask_paint));
                            targets[2] = new GuideTarget(target3, getString(R.string.guide_mask_fill));
                            targets[3] = new GuideTarget(target4, getString(R.string.guide_mask_clean));
                            targets[4] = new GuideTarget(target5, getString(R.string.guide_mask_config));
                            new GuideHelper().show(context, rootLayout, targets);
                        }
                    }, 200);
                }
            }
        }
        updateTabColors(tab);
    }

    /**
     * Colors the tab matching the given id as selected and the other two as normal; an unknown id
     * leaves all three normal.
     */
    private void updateTabColors(String tab) {
        int selectedColor = getResources().getColor(R.color.res_center_deep_black);
        int normalColor = getResources().getColor(R.color.shallow_black);
        stickerTab.setTextColor("tv_sticker".equals(tab) ? selectedColor : normalColor);
        paramTab.setTextColor("tv_param".equals(tab) ? selectedColor : normalColor);
        maskTab.setTextColor("tv_mask".equals(tab) ? selectedColor : normalColor);
    }

    /**
     * Order matters here: adHelper and paramPanel exist before switchTab, which asks paramPanel
     * for a config. initRecycler also creates stickerList before switchTab places it in
     * bottomLayout. The sticker view is created in code and fills canvasLayout.
     */
    private boolean initViews() {
        setContentView(R.layout.activity_sticker);
        adHelper =new ConfirmDialogHelper(this,AdSlotConfig.SAVE);
        this.paramPanel = new StickerEditPanel(context, new ConfigListener());
        rootLayout = (RelativeLayout) findViewById(R.id.layout_root);
        canvasLayout = (RelativeLayout) findViewById(R.id.layout_canvas);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        plusLayout = (RelativeLayout) findViewById(R.id.layout_plus);
        seekLayout = (RelativeLayout) findViewById(R.id.layout_seek);
        stickerTab = (TextView) findViewById(R.id.tv_sticker);
        paramTab = (TextView) findViewById(R.id.tv_param);
        maskTab = (TextView) findViewById(R.id.tv_mask);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        closePlusButton = (ImageView) findViewById(R.id.iv_close_plus);
        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        titleView = (TextView) findViewById(R.id.tv_title);

        stickerView = new StickerView(context, stickerProvider, new StickerFrameListener());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        canvasLayout.removeAllViews();
        canvasLayout.addView(stickerView, params);

        // Touches on the whole seek layout drive the bar, not touches on the ProgressBar itself;
        // see ProgressTouchListener.
        seekLayout.setOnTouchListener(new ProgressTouchListener());

        // Shown in the param tab when no sticker is selected.
        tipView = new TextView(context);
        tipView.setText(R.string.sticker_select_tips);
        tipView.setTextColor(getResources().getColor(R.color.shallow_black));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipView.setGravity(Gravity.CENTER);

        stickerTab.setOnClickListener(this);
        paramTab.setOnClickListener(this);
        maskTab.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        closePlusButton.setOnClickListener(this);
        initRecycler();
        switchTab("tv_sticker");
        return true;
    }

    private void initRecycler() {
        stickerList = new RecyclerView(context);
        // This list object is shared with stickerAdapter; refreshStickers and package deletion
        // change it in place.
        stickerItems = stickerProvider.getStickerPackages(context);
        LinearLayoutManager stickLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        stickerList.setLayoutManager(stickLayoutManager);
        stickerList.setItemAnimator(new DefaultItemAnimator());
        stickerAdapter = new StickerAdapter(context, stickerItems, new PackageClickListener());
        // Built now, but attached to stickerList only when a package is opened.
        packageAdapter = new StickerListAdapter(context, stickerProvider, new PackageResultListener());
        stickerList.setAdapter(stickerAdapter);
        stickerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int lastItemPosition = manager.findLastVisibleItemPosition();
                // The collect tip is only offered on lists of more than 10 packages, once the last
                // package is visible; for example, with 12 packages it fires when position 11
                // comes into view.
                if (stickerItems.size() > 10
                        && lastItemPosition == stickerItems.size() - 1) {
                    if (guideResCollect) {
                        String cache_local_collect_name = CacheManager.getInstance(context).get("res_local_collect_1");
                        int size = 0;
                        // Counts the collected entries stored as a JSON array. A missing, empty,
                        // literal null or unparseable value counts as 0, and only 0 shows the tip.
                        if (!TextUtils.isEmpty(cache_local_collect_name) && !"null".equals(cache_local_collect_name)) {
                            try {
                                size = new JSONArray(cache_local_collect_name).length();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (size == 0) {
                            // The flag is cleared before showing, so the tip appears once; the
                            // dialog is built on first use and reused.
                            guideResCollect = false;
                            GameAdPrefs.disable(context, "guide_key_res_center_collect");
                            if (null == tipDialog) {
                                tipDialog = new MaterialDialog.Builder(context)
                                        .title(R.string.tips)
                                        .content(R.string.res_center_collect_tip)
                                        .negativeText(R.string.cancel)
                                        .positiveText(R.string.ok)
                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                if (which == DialogAction.NEGATIVE) {
                                                    tipDialog.dismiss();
                                                } else if (which == DialogAction.POSITIVE) {
                                                    // OK opens the local resource center; cancel only
                                                    // closes the tip.
                                                    startActivity(new Intent(context, ResCenterLocalActivity.class));
                                                }
                                            }
                                        }).build();
                            }
                            tipDialog.show();
                        }
                    }
                }
            }
        });
    }

    private void selectPackage(StickerInfo resource) {
        // Adds one sticker to the canvas; a null sticker or a null package list is ignored.
        if (null != resource && stickerItems != null) {
            stickerView.addSticker(resource);
        }
    }

    private void handleParamKey(String key) {
        // Routes panel action keys. MIX and CONFIG swap the blend-mode list or the mask config
        // into the plus panel and slide it in, TEXT_KEY_DELETE clears the selection, and the four
        // fill and paint keys pick the matching mask tool. Unknown keys do nothing.
        if ("PARAM_KEY_MIX".equals(key)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            plusLayout.removeAllViews();
            plusLayout.addView(paramPanel.getRecyclerView(), params);
            slideViewIn(plusLayout, true);
            closePlusButton.setVisibility(View.VISIBLE);
        } else if ("PARAM_KEY_CONVERT".equals(key)) {
            StickerItem item = stickerView.getCurrent();
            if (null != item) {
                // Toggles the flip of the selected sticker only. The view draws it, and it is
                // read back as converts[] when saving.
                item.flipped = !item.flipped;
                stickerView.resetState();
            }
        } else if ("CONFIG".equals(key)) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            plusLayout.removeAllViews();
            plusLayout.addView(paramPanel.getConfigView(), params);
            slideViewIn(plusLayout, true);
            closePlusButton.setVisibility(View.VISIBLE);
        } else if ("TEXT_KEY_DELETE".equals(key)) {
            stickerView.clearSelection();
        } else if ("FILL_MASK".equals(key) || "FILL_SRC".equals(key) || "PAINT_MASK".equals(key) || "PAINT_SRC".equals(key)) {
            stickerView.setMask(ToolManager.findToolByName(key));
        }
    }

    /**
     * Applies a finished slider value: the three CONFIG keys go to the mask brush, and
     * PARAM_KEY_HUE goes to setHueBitmap. Called on finger lift only; TEXT_KEY_ALPHA is not routed
     * here, because the touch listener applies alpha while dragging.
     */
    private void applyConfig(String key, int value) {
        if ("CONFIG_SIZE".equals(key)) {
            stickerView.setMaskSize(value);
        } else if ("CONFIG_BLUR".equals(key)) {
            stickerView.setMaskBlur(value);
        } else if ("CONFIG_ALPHA".equals(key)) {
            stickerView.setMaskAlpha(value);
        } else if ("PARAM_KEY_HUE".equals(key)) {
            stickerView.setHueBitmap(value);
        }
    }

    private void updateSeekBar(String key) {
        // The bar runs from 0 to rows - columns and shows lineSpacing - columns, so columns acts
        // as an offset. For example, columns 10, rows 60 and lineSpacing 35 give a bar with max 50
        // sitting at 25. When the panel returns no config for the key, the bar is hidden and
        // progressParam stays null.
        progressParam = paramPanel.getConfig(key);
        if (null == progressParam)
            seekLayout.setVisibility(View.INVISIBLE);
        else {
            progressBar.setMax(progressParam.rows - progressParam.columns);
            progressBar.setProgress(progressParam.lineSpacing - progressParam.columns);
            seekLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showParamPanel(StickerItem item) {
        // Rebuilds the param tab's bottom panel from the given sticker, whose alpha, flip, blend
        // mode and hue fill the param view; a null sticker shows the tip text instead. Outside the
        // param tab it does nothing, so the selection callbacks can call it at any time.
        if ("tv_param".equals(currentTab)) {
            slideViewIn(plusLayout, false);
            closePlusButton.setVisibility(View.INVISIBLE);
            updateSeekBar(null);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bottomLayout.removeAllViews();
            if (null != item) {
                View paramView = paramPanel.getStickerParamView();
                bottomLayout.addView(paramView, params);
                paramPanel.updateParams(item.alpha, item.flipped, item.blendMode, item.hue);
            } else
                bottomLayout.addView(tipView, params);
        }
    }

    @Override
    public void onSaveSuccess(String path) {
        // Posted to the UI thread because it starts an activity and finishes this one; the saved
        // path goes to MainEditActivity both as the path extra and as a file URI.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(context, getString(R.string.image_save_success, path));
                Intent intent = new Intent(context, MainEditActivity.class);
                intent.putExtra("intent_path_edit_image", path);
                intent.setData(Uri.parse("file://"+path));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onSaveError() {
        // Shows the error toast on the UI thread; the activity stays open.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToastRes(context, R.string.save_error);
            }
        });
    }

    /**
     * Keeps the param panel in step with the sticker view: a selection shows that sticker's
     * values, and a cleared selection re-reads getCurrent, which shows the tip text when it is
     * null.
     */
    private class StickerFrameListener implements StickerView.StickerListener {

        @Override
        public void onStickerSelected(StickerItem item) {
            showParamPanel(item);
        }

        @Override
        public void onSelectionCleared() {
            showParamPanel(stickerView.getCurrent());
        }
    }

    private class ConfigListener implements StickerEditPanel.StickerListener {

        @Override
        public void onParamSelected(String key) {
            updateSeekBar(key);
        }

        @Override
        public void onConfigClick(String key) {
            // Closing the config panel from inside it resets the plus panel and seek bar the same
            // way the close button does.
            if ("CONFIG".equals(key)) {
                slideViewIn(plusLayout, false);
                closePlusButton.setVisibility(View.INVISIBLE);
                updateSeekBar(null);
            }
        }

        @Override
        public void onActionClick(String key) {
            handleParamKey(key);
        }

        @Override
        public void onEffectSelected(int index) {
            // The index selects a blend mode from BlendModeRegistry; an out-of-range index, or no
            // selected sticker, is ignored. The index is what saveSticker later sends in modes[],
            // and the matching xfermode is copied onto the sticker before resetState.
            StickerItem current = stickerView.getCurrent();
            ArrayList<BlendModeRegistry.BlendMode> modes = BlendModeRegistry.getInstance(context).modes;
            if (null != current && index >= 0 && index < modes.size()) {
                current.blendMode = index;
                current.xfermode = modes.get(index).xfermode;
                stickerView.resetState();
            }
        }
    }

    /**
     * Turns horizontal drags across the seek layout into bar steps relative to where the finger
     * went down. Each change is written back to progressParam and the panel, and the value is
     * applied on lift if the bar moved.
     */
    private class ProgressTouchListener implements View.OnTouchListener {
        int downX = 0, lastX = 0;
        int startProgress = 0, curProgress = 0;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning false when no setting is bound leaves the touch unconsumed.
            if (null == progressParam)
                return false;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getX();
                    lastX = (int) event.getX();
                    // Moves are measured from this point and this start value, not from the
                    // previous move.
                    startProgress = progressBar.getProgress();
                    break;
                case MotionEvent.ACTION_UP:
                    if (progressBar.getProgress() != startProgress)
                        applyConfig(progressParam.label, progressParam.lineSpacing);
                    break;
                case MotionEvent.ACTION_MOVE:
                    lastX = (int) event.getX();
                    curProgress = progressBar.getProgress();
                    // Wide ranges scale the drag, so a move across 90% of the view's width covers
                    // range + 1 steps. With width 900, range 100 and a 300 px drag: 300 * 101 /
                    // 900 / 0.9 = 37.4, so the bar moves 37 steps, and ProgressBar clamps the
                    // result to 0..max.
                    if (progressParam.rows - progressParam.columns > 2) {
                        float factor = (progressParam.rows - progressParam.columns) + 1.0f;
                        int count = (int) ((lastX - downX) * factor / v.getWidth() / 0.9f);
                        progressBar.setProgress(count + startProgress);
                    } else {
                        int offset = (lastX - downX > 0) ? 1 : -1;
                        progressBar.setProgress(offset + startProgress);
                    }
                    // 如果滑动条的值发生了变化，更新当前值
                    if (progressBar.getProgress() != curProgress) {
                        // Converts back to the setting's own scale by adding columns; for example,
                        // bar 25 with columns 10 stores 35.
                        progressParam.lineSpacing = progressBar.getProgress() + progressParam.columns;
                        paramPanel.updateValue(progressParam.label, progressParam.lineSpacing);

                        //单独处理alpha参数
                        if ("TEXT_KEY_ALPHA".equals(progressParam.label)) {
                            StickerItem current = stickerView.getCurrent();
                            if (null != current) {
                                current.alpha = progressParam.lineSpacing;
                                stickerView.resetState();
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Returns true so this listener keeps receiving the MOVE and UP events of the gesture.
            return true;
        }
    }

    /**
     * Handles the package list: opening a package, jumping to the resource center, and deleting
     * disk packages after the confirm dialog.
     */
    private class PackageClickListener implements FrameApplyDialog.ApplyDialogListener, StickerAdapter.StickerActionListener {

        /**
         * Package waiting for delete confirmation; null when the last long click was not on a disk
         * package.
         */
        StickerResource pending;

        @Override
        public void onItemClick(int position, StickerResource resource) {
            // The MORE entry opens the resource center with from_type 1; the list is re-checked by
            // refreshStickers when this screen resumes.
            if (StickerResource.ResourceSource.MORE == resource.source) {
                //点击是跳转到资源下载中心
                Intent intent = new Intent(context, ResCenterActivity.class);
                intent.putExtra("from_type", 1);
                startActivity(intent);
            } else {
                // Any other package is opened by swapping stickerList to packageAdapter, with a
                // BACK entry inserted at position 0 so that PackageResultListener can return to
                // the package list.
                List<StickerInfo> items = stickerProvider.getStickers(resource);
                StickerInfo info = new StickerInfo();
                info.setSource(StickerInfo.StickerSource.BACK);
                info.setAuthorName("res:back_package");
                items.add(0, info);
                stickerList.setAdapter(packageAdapter);
                packageAdapter.setItems(items);
                // Same once-only guide pattern as in onResume; positions 0 and 1 are the BACK
                // entry and the first sticker.
                if (guideStickerItem) {
                    guideStickerItem = false;
                    GameAdPrefs.disable(context, "guide_key_sticker_item");
                    handler2.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View tab1 = stickerList.getLayoutManager().findViewByPosition(0);
                            View tab2 = stickerList.getLayoutManager().findViewByPosition(1);
                            if (tab1 == null || tab2 == null) {
                                return;
                            }
                            GuideTarget[] targets = new GuideTarget[2];
                            targets[0] = new GuideTarget(tab1, getString(R.string.guide_sticker_back));
                            targets[1] = new GuideTarget(tab2, getString(R.string.guide_sticker_res_use));
                            new GuideHelper().show(context, rootLayout, targets);
                        }
                    }, 200);
                }
            }
        }

        @Override
        public void onItemLongClick(int position, StickerResource resource) {
            // Only DISK packages can be deleted; others show a hint and clear pending.
            if (StickerResource.ResourceSource.DISK == resource.source) {
                pending = resource;
                new FrameApplyDialog(context, this).show();
            } else {
                pending = null;
                ToastUtil.showShortToastRes(context, R.string.decorate_delete_asset_res_hint);
            }
        }

        @Override
        public void onConfirm() {
            if (null != pending) {
                // The sticker list is read before deletePackage, so that the stickers of the
                // removed package can be taken off the canvas.
                List<StickerInfo> list = stickerProvider.getStickers(pending);
                if (stickerProvider.deletePackage(pending)) {
                    stickerView.removeStickers(list);
                    // Removes by index and notifies that single position; if the package is not in
                    // the list, the failure toast is shown.
                    int index = stickerItems.indexOf(pending);
                    if (index >= 0) {
                        stickerItems.remove(index);
                        stickerAdapter.notifyItemRemoved(index);
                    } else {
                        ToastUtil.showShortToastRes(context, R.string.decorate_delete_failed);
                    }
                } else {
                    ToastUtil.showShortToastRes(context, R.string.decorate_delete_failed);
                }
            }
        }
    }

    /**
     * Handles clicks inside an open package: BACK restores stickerAdapter, and any other entry is
     * added to the canvas. Long clicks and confirm do nothing here.
     */
    private class PackageResultListener implements FrameApplyDialog.ApplyDialogListener, StickerListAdapter.ItemActionListener {
        private StickerInfo pendingInfo;

        @Override
        public void onItemClick(int position, StickerInfo resource) {
            if (StickerInfo.StickerSource.BACK == resource.getSource()) {
                stickerList.setAdapter(stickerAdapter);
            } else {
                selectPackage(resource);
            }
        }

        @Override
        public void onItemLongClick(int position, StickerInfo info) {
        }

        @Override
        public void onConfirm() {
        }
    }
}
