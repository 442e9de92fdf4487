/*
 * Abstract edit screen that loads the current history bitmap, lets a subclass build its tabs and
 * panels, and drives a mask canvas view, a drag-to-seek control and a save flow. onCreate loads
 * the image into srcBitmap and a mutable editBitmap copy, calls setupLayout so the subclass fills
 * tabConfig, then binds views, builds tabs, installs the MaskPaintView and selects the first tab.
 * Touches on the seek layout go either to the canvas view or to the seek logic, which maps a
 * horizontal drag to an item value, reports it through onConfigChanged and, for the main visual
 * value, reblends overlayBitmap over srcBitmap into editBitmap. Confirming saves the mask to the
 * cache and runs a CacheSaveAction; when an interstitial dialog is shown, both the save result
 * message and the dialog confirmation must arrive before the history step is added and the screen
 * closes.
 */
package com.torrorex.filter.edit.function;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseEditActivity;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.dialog.ConfirmDialogHelper;
import com.torrorex.filter.edit.callback.EditResultListener;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.effect.EffectProcessor;
import com.torrorex.filter.edit.effect.FilterProcessors;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.view.maskview.MaskPaintView;
import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;
import com.torrorex.filter.edit.view.maskview.ToolManager;
import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.effect.CacheOperation;
import com.torrorex.photo.image.effect.CacheSaveAction;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.resdownload.guide.GuideHelper;
import com.torrorex.photo.resdownload.guide.GuideTarget;
import com.torrorex.game.ad.data.GameAdPrefs;

import java.util.ArrayList;

/**
 * Abstract base activity holding the common logic shared by the edit screens.
 */
public abstract class CommonEditActivity extends BaseEditActivity implements View.OnClickListener{
    public static final int STATE_IDLE = 0; public static final int STATE_ACTIVE = 1;
    public static final int STATE_DONE = 2;
    // layout
    protected RelativeLayout rootLayout;
    protected RelativeLayout basicLayout;
    // plus panel layout
    protected RelativeLayout plusLayout;
    protected RelativeLayout superPlusLayout;
    // edit layout which hosts the edit view
    protected RelativeLayout canvasLayout;
    // buttons
    protected ImageView backButton;
    protected ImageView okButton;
    protected ImageView shapeDoneButton;
    protected ImageView closePlusButton;
    // seek bar
    protected  View seekLayout;
    protected ProgressBar seekBar;
    // current seekbar binding effect item
    protected EffectLibrary.EffectItem currentSeekItem;
    // tab designer instance
    protected EffectLibrary tabConfig;
    // tabs
    protected LinearLayout tabLayout;
    protected ArrayList<TextView> tabViews;
    protected TextView seekTab;
    // configurations layout menu toolbar
    protected ArrayList<EffectLibrary.EffectNode> subTabs;
    protected int selectedIndex = -1;
    // seek touch tracking
    int touchDownX = 0;
    int touchX= 0;
    int startProgress = 0;
    int lastProgress = 0;
    // 1 while the seek view handles the touch, 2 while the canvas view does
    private int touchMode = 0;
    // edit view
    protected MaskPaintView canvasView;
    // tittle
    protected TextView titleView;
    protected int titleResId;
    // maskcache
    protected BitmapCache maskCache;
    // ============================ bitmexps ==============================//
    // bitmap to edit
    protected Bitmap srcBitmap;
    // bitmap on edit
    protected Bitmap editBitmap;
    // source image size
    protected int[] imageSize = new int[2];
    // source image type
    protected int imageType = -1;
    // ============================ managers ===============================//
    // shape manager
    protected MaskShapeLibrary shapeManager;
    // edit manager
    protected EffectProcessor editManager;
    // edit callback
    protected EditCallback editCallback;
    // alpha paint
    Paint alphaPaint = new Paint();
    // paint used to clear canvas
    Paint clearPaint;
    // canvas drawing into the edit bitmap
    private Canvas editCanvas;
    // progress dialog
    protected DialogHelper progressDialog;
    // ad config
    private AdSlotConfig adManager;
    // ad
    protected ConfirmDialogHelper interstitialAd;
    /**
     * When the interstitial dialog is shown on save, adRequested is set and resultReceived records
     * that the first of two events (save result or dialog confirmation) has arrived, so the second
     * one finishes the edit.
     */
    protected boolean resultReceived;
    protected boolean resultPending;
    protected boolean adRequested;
    // guide tutorials
    boolean showMaskGuide;
    /**
     * Both guide flags are read once in onCreate and cleared, together with their preference, the
     * first time the matching guide is shown.
     */
    boolean showParamsGuide;
    // overlay bitmap blended over the source bitmap

    protected Bitmap overlayBitmap;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_common);
        // The ad preload starts before the image is loaded, so it runs even when loading fails and
        // the screen finishes.
        loadAd();
        editManager = FilterProcessors.create();

        // On failure a toast is shown and the screen closes; no views are bound.
        if(!loadSourceImage()){
            ToastUtil.showShortToastRes(this, R.string.get_photo_error);
            finish();
        }else {
            interstitialAd = new ConfirmDialogHelper(this, AdSlotConfig.EDIT_SAVE);
            progressDialog = new DialogHelper(this);
            // load tutorials in this activity
            showMaskGuide = GameAdPrefs.isEnabled(context, "guide_key_mask");
            showParamsGuide = GameAdPrefs.isEnabled(context, "guide_key_params");

            // The subclass must assign tabConfig here; bindViews and buildTabs depend on it, and a
            // missing or empty tab list ends the screen before any view is bound.
            setupLayout();
            // setupLayout finishes the screen when the function id has no tabs.
            if (tabConfig == null || tabConfig.items == null || tabConfig.items.isEmpty()) {
                finish();
                return;
            }
            // Views are bound before the tabs are built because buildTabs fills tabLayout, and
            // setupCanvasView below needs canvasLayout and the shapeManager created by
            // loadSourceImage.
            bindViews();
            buildTabs();

            setupCanvasView(srcBitmap, editBitmap);
            // onEditReady runs after the canvas view exists and before the first tab is selected,
            // so a subclass can prepare state that onTabSelected relies on.
            onEditReady();
            // The first tab is selected on start.
            onTabSelected(tabConfig.items.get(0).name);
        }

    }

    private void loadAd() {
        // Starts caching the edit-save ad only when none is loaded or the loaded one is no longer
        // valid; the stale entry is cleared first, a 280 by 250 ad is requested, and the callback
        // only logs success.
        adManager = AdSlotConfig.initMaps();
        AdResult adResult = adManager.getLoadedAd(AdSlotConfig.EDIT_SAVE);
        if (adResult == null || !adResult.isValid()) {
            adManager.putLoadedAd(AdSlotConfig.EDIT_SAVE, null);
            Log.e("gg", "开始缓存编辑页面广告");
            adManager.preloadAdWithCallback(context, AdSlotConfig.EDIT_SAVE, 280, 250, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "缓存编辑页面广告成功");
                }
            });
        }
    }
    /**
     * called whenever layout and views have been initialized
     */
    protected void onEditReady(){
    }

    /**
     * Subclass hook called from onCreate after the image is loaded and before views are bound; it
     * must assign tabConfig, whose items become the tabs in order.
     */
    protected abstract void setupLayout();

    /**
     * called whenever a new tab is selected
     * @param tab
     */
    protected abstract void onTabSelected(String tab);

    /**
     * called whenever a config value change, with the config name
     * and config value.
     * Subclass should override this method to provide specific response
     * to a config item change event
     * @param config
     * @param value
     */
    protected abstract void onConfigChanged(String config, int value);

    /**
     * called whenever the source bitmap has been modified, with
     * the result bitmap
     * @param dest
     */
    protected abstract void onBitmapUpdated(Bitmap dest);

    /**
     * highlight the specified tab to show that it is current active
     * @param tab
     * @param tabs
     */
    protected void highlightTab(String tab, ArrayList<TextView> tabs) {
        // Each tab view carries its EffectCategory as tag, set in buildTabs; the view whose
        // category name equals tab gets the deep black color and every other one the shallow
        // color, and tab must not be null because equals is called on it.
        for (TextView tv : tabs) {
            if (tab.equals(((EffectLibrary.EffectCategory)tv.getTag()).name)) {
                tv.setTextColor(getResources().getColor(R.color.res_center_deep_black));
            } else {
                tv.setTextColor(getResources().getColor(R.color.shallow_black));
            }
        }
    }

    /**
     * load bitmap from source
     * @return
     */
    private boolean loadSourceImage(){
        // Resets the shared ImageWarmer before this screen records any edit; saveResult later
        // reads its pending count to decide whether anything must be saved.
        ImageWarmer.getInstance(context).reset();
        maskCache = CacheManager.getInstance(context);
        // A missing title extra gives 0, which bindViews and finishEdit treat as no title; a
        // missing type gives -1.
        titleResId = getIntent().getIntExtra("intent_edit_image_title", 0);
        imageType = getIntent().getIntExtra("intent_edit_image_type", -1);
        // A null bitmap makes onCreate show the error toast and close the screen.
        Bitmap bmp = EditHistory.getInstance().getCurrentBitmap(context);
        if (bmp == null) {
            return false;
        }
        try {
            // Allocation can fail with OutOfMemoryError, which is an Error rather than an
            // Exception, so both are caught and the screen is finished.
            srcBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (Exception e) {
            finish();
            return false;
        } catch (Error error) {
            finish();
            return false;
        }

        if (srcBitmap == null || srcBitmap.isRecycled()) {
            finish();
            return false;
        }
        Canvas canvas = new Canvas(srcBitmap);
        // Drawing onto opaque black turns transparent pixels black; the history bitmap is recycled
        // right after, so srcBitmap holds the only pixels from here on.
        canvas.drawColor(0xFF000000);
        canvas.drawBitmap(bmp, 0, 0, new Paint(Paint.ANTI_ALIAS_FLAG));
        bmp.recycle();
        // imageSize is later passed to the save action as the output width and height.
        imageSize = EditHistory.getInstance().lastSize;
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // initialize shape manager
            shapeManager = new MaskShapeLibrary(context);
            editCallback = new EditCallback();
            try {
                // editBitmap is the mutable working copy that editCanvas draws into in
                // redrawOverlay.
                editBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                editCanvas = new Canvas(editBitmap);
                return true;
            } catch (Exception e) {
            } catch (Error error) {
            }
        } else {
            finish();
            return false;

        }

        // Reached only when the copy or the canvas creation throws; onCreate then toasts and
        // finishes.
        return false;
    }
    /**
     * bind activity view components
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.layout_root);
        basicLayout = findViewById(R.id.layout_operation_basic);
        plusLayout = findViewById(R.id.layout_operation_plus);
        superPlusLayout = findViewById(R.id.layout_super_plus);
        canvasLayout = findViewById(R.id.layout_canvas);
        tabLayout = findViewById(R.id.layout_tabs);
        seekLayout = findViewById(R.id.layout_seek);
        seekBar = findViewById(R.id.pb_progress);
        closePlusButton = findViewById(R.id.iv_close_plus);
        shapeDoneButton = findViewById(R.id.iv_shape_done);
        titleView = findViewById(R.id.tv_title);
        backButton = findViewById(R.id.iv_back);
        okButton = findViewById(R.id.iv_ok);
        backButton = findViewById(R.id.iv_back);

        // All four buttons route their clicks to onClick below.
        closePlusButton.setOnClickListener(this);
        shapeDoneButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // With no title extra the layout's own title text is kept.
        if (titleResId > 0) {
            titleView.setText(titleResId);
        }
        // initialize seek layout touch listener.
        seekLayout.setOnTouchListener(new SeekTouchListener());
    }

    /**
     * build the tabs
     */
    private void buildTabs() {
        // The strip is rebuilt from scratch each call, so calling it again does not duplicate
        // tabs.
        tabLayout.removeAllViews();
        if (tabViews == null) {
            tabViews = new ArrayList<TextView>();
        }
        tabViews.clear();
        TextView tabView;

        int itemWidth = DensityUtil.dip2px(context, 64);

        LinearLayout.LayoutParams lps;
        if (tabConfig != null) {
            for (EffectLibrary.EffectCategory tab : tabConfig.items) {
                // Each tab gets a 64dp width, a weight of 1 and full height of the strip.
                lps = new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
                tabView = new TextView(context);
                tabView.setGravity(Gravity.CENTER);
                tabView.setText(tab.description);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
                tabView.setTag(tab);
                tabView.setOnClickListener(new TabClickListener(tab));
                tabLayout.addView(tabView, lps);
                tabViews.add(tabView);
                // locate the seek tab
                if ("visual_tab_seek".equals(tab.name)) {
                    seekTab = tabView;
                    subTabs = tab.children;
                }
            }
        }
    }

    /**
     * set or update edit view on canvas
     * @param src
     * @param dest
     */
    protected void setupCanvasView(Bitmap src, Bitmap dest) {
        // The first call creates the MaskPaintView and makes it the only child of canvasLayout;
        // later calls hand the new bitmaps to the existing view, and the screen finishes when it
        // rejects them.
        if (canvasView == null) {
            canvasView = new MaskPaintView(context, src, dest);
            canvasView.setShapeManager(shapeManager);

            canvasLayout.removeAllViews();
            canvasLayout.addView(canvasView);
        } else {
            // always make sure that the canvas view gets the correct bitmap
            if (!canvasView.setBitmaps(src, dest)) {
                finish();
                return;
            }
        }

        // destroy the cached draw before draw again.
        canvasView.destroyDrawingCache();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_back) {
            // Back closes the screen without saving or adding a history step.
            finish();
        } else if (id == R.id.iv_ok) {
            confirmEdit();
        } else if (id == R.id.iv_close_plus) {
            // close the plus layout
            slideView(plusLayout, false);
            canvasView.setIsEdit(true);
            closePlusButton.setVisibility(View.INVISIBLE);
            seekLayout.setVisibility(View.INVISIBLE);
            shapeDoneButton.setVisibility(View.INVISIBLE);
            // clear seek item.
            currentSeekItem = null;
            // cancel shape
            canvasView.setIsEdit(true);
            canvasView.cancelShape();
            canvasView.setDrawShape(false);
        } else if (id == R.id.iv_shape_done) {
            // cancel shape
            canvasView.cancelShape();
        }
    }

    /*===================== Result Get Section =====================*/
    protected void confirmEdit() {
        // An unfinished shape is dropped before the mask is saved so it is not part of the result.
        canvasView.cancelShape();
        saveResult();
    }

    /**
     * show save action dialog and do save work
     */
    private void saveResult() {
        // With no pending ImageWarmer operations the screen just closes; no cache is written and
        // no history step is added.
        if (ImageWarmer.getInstance(context).getPendingCount() == 0) {
            finish();
        } else {
            CacheOperation operation = ImageWarmer.getInstance(context).getOperation();
            CacheSaveAction saveAction = new CacheSaveAction(context, operation);
            // The action reads history index currentIndex and writes currentIndex + 1; at index 3
            // it gets "3" and "4", and finishEdit later checks that index 4 has a stored size.
            int currentIndex = EditHistory.getInstance().getCurrentIndex();
            maskCache.saveBitmap(canvasView.getMaskBitmap(), "CACHE_TAG_MASK");
            saveAction.setParam(EditConstants.CacheKey.Cache_Path, maskCache.getCachePath());
            saveAction.setParam(EditConstants.CacheKey.Cache_Src, String.valueOf(currentIndex));
            saveAction.setParam(EditConstants.CacheKey.Cache_Dest, String.valueOf(currentIndex + 1));
            // The saved alpha is whatever redrawOverlay last set, or 255 for a Paint never
            // changed.
            saveAction.setAlpha(alphaPaint.getAlpha());
            saveAction.setTag("CACHE_TAG_MASK");
            saveAction.setListener(this);
            int result = saveAction.execute(imageSize[0], imageSize[1]);
            // Only a result of 0 shows a dialog; any other value returns with nothing shown and
            // the screen stays open.
            if (result == 0) {
                adRequested = false;
                resultReceived = false;
                // The interstitial is shown only when a cached ad exists and is still valid;
                // confirming it posts 4404, while without it the progress dialog waits for the
                // save message.
                if (adManager.hasCachedAd(AdSlotConfig.EDIT_SAVE) && adManager.isKeepCacheValid(AdSlotConfig.EDIT_SAVE)) {
                    // show interstial ad
                    adRequested = true;
                    interstitialAd.showDialog(new ConfirmDialog.OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            handler2.sendEmptyMessage(4404);
                        }
                    });
                } else {
                    progressDialog.show();
                }
            }
        }
    }

    @Override
    protected void onEditMessage(Message msg) {
        super.onEditMessage(msg);
        // save action
        if (msg.what == 4401) {
            final int errorCode = msg.arg1;
            progressDialog.dismiss();
            if (errorCode == 0) {
                if (!adRequested) {
                    finishEdit();
                } else {
                    // With the ad shown, the save result and the dialog confirmation can arrive in
                    // either order: the first sets resultReceived and the second finishes the edit
                    // and closes the dialog.
                    if (!resultReceived) {
                        resultReceived = true;
                    } else {
                        finishEdit();
                        interstitialAd.dismissDialog();
                    }
                }
            }
        } else if (msg.what == 4402) {
            progressDialog.dismiss();
            interstitialAd.dismissDialog();
            ToastUtil.showLongToast(context, "actionError");
        } else if (msg.what == 4403) {
            progressDialog.dismiss();
            interstitialAd.dismissDialog();
            ToastUtil.showLongToast(context, "actionTimeout");
        } else if (msg.what == 4404) {
            if (!resultReceived) {
                resultReceived = true;
            } else {
                finishEdit();
                interstitialAd.dismissDialog();
            }
        }
    }

    private void finishEdit() {
        int[] sizes = new int[4];
        // Reads the stored size of the newly written history index; only when its first two values
        // are positive is the step added with the title text (or an empty label) and the screen
        // closed, otherwise the screen stays open.
        maskCache.readSize(sizes, EditHistory.getInstance().getCurrentIndex()+1);
        if(sizes[0]>0&&sizes[1]>0){
            EditHistory.getInstance().addStep(context, imageType, titleResId > 0 ? context.getString(titleResId) : "");
            finish();
        }
    }

    /*===================== Edit Logic Related =====================*/
    /**
     * display the seek bar, and update the seek bar, initialize seek settings.
     *
     * @param item the effect seek item associated with the seek bar.
     */
    protected void showSeekBar(EffectLibrary.EffectItem item) {
        // disable the edit view canvas for interaction.
        canvasView.setIsEdit(false);

        // The bar runs from 0 to rows - columns and its progress is lineSpacing - columns; with
        // columns 10, rows 60 and lineSpacing 35 the max is 50 and the progress 25. A null item
        // still disables the canvas but leaves the seek layout as it is.
        currentSeekItem = item;
        if (currentSeekItem != null) {
            // update seek.
            seekBar.setMax(currentSeekItem.rows - currentSeekItem.columns);
            seekBar.setProgress(currentSeekItem.lineSpacing - currentSeekItem.columns);
            seekLayout.setVisibility(View.VISIBLE);
        }
    }

    /*===================== seek bar measure and calc logic =====================*/
    /**
     * on touch seek view, used to change the seek bar.
     * @param view
     * @param event
     * @return
     */
    private boolean handleSeekTouch(View view, MotionEvent event) {
        // Acts only in seek mode with a bound item, and always consumes the event so the gesture
        // keeps coming here.
        if (touchMode == 1 && currentSeekItem != null) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touchMode = 1;
                    touchDownX = (int) event.getX();
                    touchX= (int) event.getX();
                    startProgress = seekBar.getProgress();
                    break;
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) event.getX();
                    lastProgress = seekBar.getProgress();
                    if(currentSeekItem.rows - currentSeekItem.columns > 2){
                        // For ranges above 2 the drag distance maps to (range + 1) values over 90%
                        // of the view width; with range 100, width 1000 px and a 300 px drag, 300
                        // * 101 / 1000 / 0.9 = 33.67 truncates to 33, and ProgressBar clamps the
                        // sum into 0..max.
                        int deltaDx = (int) ((touchX - touchDownX-0) * (currentSeekItem.rows - currentSeekItem.columns + 1.0f) / view.getWidth() / 0.9f);
                        seekBar.setProgress(deltaDx + startProgress);
                    }else {
                        // Small ranges move exactly one step from the start value in the drag
                        // direction, so a long drag still changes the value by one; a zero offset
                        // counts as -1.
                        int deltaDx = touchX - touchDownX > 0 ? 1 : -1;
                        seekBar.setProgress(deltaDx + startProgress);
                    }
                    // Only a real change updates lineSpacing as progress + columns, notifies the
                    // subclass, reblends the overlay for the main visual value and forwards paint
                    // settings to the canvas live.
                    if(seekBar.getProgress()!=lastProgress){
                        currentSeekItem.lineSpacing = seekBar.getProgress() + currentSeekItem.columns;

                        onConfigChanged(currentSeekItem.label, currentSeekItem.lineSpacing);
                        if (canvasView != null && "SEEK_VISUAL_MAIN".equals(currentSeekItem.label)) {
                            redrawOverlay(currentSeekItem.lineSpacing);
                            canvasView.refresh();
                        }
                        if ("CONFIG_SIZE".equals(currentSeekItem.label)
                                || "CONFIG_ALPHA".equals(currentSeekItem.label)
                                || "CONFIG_BLUR".equals(currentSeekItem.label)) {
                            canvasView.applyConfig(currentSeekItem.label, currentSeekItem.lineSpacing);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // On release a changed value is applied once more through applyConfigValue,
                    // and the canvas is set idle in every case.
                    if (seekBar.getProgress() != startProgress) {
                        applyConfigValue(currentSeekItem.label, currentSeekItem.lineSpacing);
                    }
                    canvasView.setIdle();
                    break;
            }
        }
        return true;
    }

    /**
     * apply config value to seek item, used to control param manually
     * @param item
     * @param value
     */
    public void applyConfigValue(String item, int value) {
        // Paint size, alpha and blur go to the canvas view and every other item to the subclass;
        // any exception is printed and swallowed so a bad value cannot end the touch handling.
        try {
            if ("CONFIG_SIZE".equals(item)) {
                canvasView.setPaintSize(value);
            } else if ("CONFIG_ALPHA".equals(item)) {
                canvasView.setPaintAlpha(value);
            } else if ("CONFIG_BLUR".equals(item)) {
                canvasView.setPaintBlur(value);
            } else {
                applyCustomConfig(item, value);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * apply sub class overrideed config method
     * @param item
     * @param value
     */
    protected abstract void applyCustomConfig(String item, int value);

    /**
     * redraw the edit bitmap as the source bitmap with the overlay bitmap drawn at the given alpha
     * @param alpha
     * @return
     */
    protected boolean redrawOverlay(int alpha) {
        // Needs editCanvas and both bitmaps valid; otherwise editBitmap is left untouched and
        // false is returned.
        if (editCanvas != null && BitmapUtils.isBitmapValid(overlayBitmap) && BitmapUtils.isBitmapValid(srcBitmap)) {
            if (clearPaint == null) {
                clearPaint = new Paint();
                clearPaint.setXfermode( new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            }
            // calc the alpha
            alpha = clamp(1, 100, alpha)*255/100;
            alphaPaint.setAlpha(alpha);
            // clear the bitmap
            editCanvas.drawPaint(clearPaint);
            // draw original bmp
            editCanvas.drawBitmap(srcBitmap, 0, 0, null);
            // draw overlay bmp
            editCanvas.drawBitmap(overlayBitmap, 0, 0, alphaPaint);
            return true;
        }

        return false;
    }

    @Override
    protected void onDestroy() {
        // Every bitmap is null-checked because onCreate can finish before they are created; the
        // canvas view is released before the bitmaps it was given are recycled.
        super.onDestroy();
        if (canvasView != null) {
            canvasView.release();
        }

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
            srcBitmap = null;
        }


        // The canvas is dropped before its backing editBitmap is recycled.
        editCanvas = null;
        if (editBitmap != null && !editBitmap.isRecycled()) {
            editBitmap.recycle();
            editBitmap = null;
        }
        if (overlayBitmap != null && !overlayBitmap.isRecycled()) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
    }

    /**
     * show panel plus view
     * @param panel
     * @param item
     */
    protected void showPanel(VisualToolPanel panel, String item) {
        // CONFIG slides in the config panel and disables canvas editing; the fill and paint items
        // pick a mask tool by name; SHAPE_MASK shows the shape panel with its done button; items
        // prefixed MASK_SHAPE_ID pick a shape; anything else is ignored.
        if ("CONFIG".equals(item)) {
            canvasView.setIsEdit(false);
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            plusLayout.removeAllViews();
            plusLayout.addView(panel.getConfigView(), lps);
            slideView(plusLayout, true);
            closePlusButton.setVisibility(View.VISIBLE);
        } else if ("FILL_SRC".equals(item)
                || "FILL_MASK".equals(item)
                || "PAINT_SRC".equals(item)
                || "PAINT_MASK".equals(item)) {
            canvasView.setMask(ToolManager.findToolByName(item));
        } else if ("SHAPE_MASK".equals(item)) {
            RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            plusLayout.removeAllViews();
            plusLayout.addView(panel.getShapeView(), lps);
            slideViewIn(plusLayout, true);
            closePlusButton.setVisibility(View.VISIBLE);
            shapeDoneButton.setVisibility(View.VISIBLE);
        } else if (item != null && item.startsWith("MASK_SHAPE_ID")) {
            canvasView.setCurrentShape(item);
        }
    }

    protected void showMaskGuide(final View anchor) {
        // The flag and preference are cleared before display, so the guide runs once; it is posted
        // 200 ms later on handler2, and anchor must hold the five mask buttons looked up below.
        if (showMaskGuide) {
            showMaskGuide = false;
            GameAdPrefs.disable(context, "guide_key_mask");
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GuideTarget[] targets = new GuideTarget[5];
                    View target1 = anchor.findViewById(R.id.btn_eraser);
                    View target2 = anchor.findViewById(R.id.btn_paint);
                    View target3 = anchor.findViewById(R.id.btn_fill);
                    View target4 = anchor.findViewById(R.id.btn_shape);
                    View target5 = anchor.findViewById(R.id.btn_config);
                    targets[0] = new GuideTarget(target1, getString(R.string.guide_mask_eraser));
                    targets[1] = new GuideTarget(target2, getString(R.string.guide_mask_paint));
                    targets[2] = new GuideTarget(target3, getString(R.string.guide_mask_fill));
                    targets[3] = new GuideTarget(target4, getString(R.string.guide_mask_shape));
                    targets[4] = new GuideTarget(target5, getString(R.string.guide_mask_config));
                    new GuideHelper().show(context, rootLayout, targets);
                }
            }, 200);
        }
    }


    protected void showParamsGuide(final LinearLayout anchor) {
        if (showParamsGuide) {
            showParamsGuide = false;
            GameAdPrefs.disable(context, "guide_key_params");
            handler2.postDelayed(new Runnable(){
                @Override
                public void run() {
                    // Only the first child of anchor is highlighted, and nothing is shown if
                    // anchor has no children when the delayed task runs.
                    if(anchor.getChildCount()>0){
                        View view = anchor.getChildAt(0);
                        GuideTarget[] targets = new GuideTarget[1];
                        targets[0] = new GuideTarget(view, getString(R.string.guide_params));
                        new GuideHelper().show(context, rootLayout,targets);
                    }
                }
            }, 200);
        }
    }
    /*===================== Inner Use Class =====================*/
    private class EditCallback implements EditResultListener {
        @Override
        public void onDone() {
            // onDone marks the hand-off to the worker; the progress shows until onBitmapUpdated
            // dismisses it.
            progressDialog.setCancelable(true);
            // Cancelable means the back key can dismiss the progress dialog while the worker runs.
            progressDialog.show();
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            onBitmapUpdated(bitmap);
        }
    }

    /**
     * inner use tab click listener, used to bind with tab data object
     */
    private class TabClickListener implements View.OnClickListener {
        EffectLibrary.EffectCategory tab;

        /**
         * Each tab listener keeps its own category, so a click reaches onTabSelected with that
         * tab's name, the same entry point onCreate uses for the first tab.
         */
        TabClickListener(EffectLibrary.EffectCategory tab) {
            this.tab = tab;
        }

        @Override
        public void onClick(View view) {
            onTabSelected(tab.name);
        }
    }

    /**
     * handle touch event in the seek view
     */
    private class SeekTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Multi-touch, or a canvas in edit mode, sends the event to the canvas and sets mode
            // 2; after that, single-finger events other than ACTION_DOWN reach handleSeekTouch but
            // are ignored until a new down restores mode 1.
            if (event.getPointerCount() > 1 || (canvasView != null && canvasView.isEdit)) {
                touchMode = 2;
                canvasView.handleTouch(event);
            } else {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    touchMode = 1;
                }
                handleSeekTouch(view, event);
            }
            return true;
        }
    }
}
