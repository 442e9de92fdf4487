/*
 * Runs an HSL adjustment screen over the current edit-history bitmap, where a preset strip, a
 * per-color hue/saturation/lightness panel and a mask painting tool share one canvas view. Preset
 * taps and color seek-bar releases render sourceBitmap into resultBitmap on a worker thread that
 * holds bitmapLock, and the canvas is refreshed on the UI thread afterwards. Switching to the
 * preset or color tab re-fires that tab's current selection, so the preview is re-rendered from
 * that tab's values. Apply caches the painted mask and hands a 23-value parameter array to a
 * remote edit engine. A success message then records a history step and closes the screen.
 */
package com.torrorex.filter.edit.function.hsl;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.filter.R;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.filter.base.BaseEditActivity;
import com.torrorex.filter.edit.callback.EditResultListener;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.effect.ImageLoader;
import com.torrorex.filter.edit.model.EffectLibrary;
import com.torrorex.filter.edit.view.colorbalance.ColorSeekView;
import com.torrorex.filter.edit.view.colorlevel.OnOutputChangeListener;
import com.torrorex.filter.edit.view.maskview.MaskPaintView;
import com.torrorex.filter.edit.view.maskview.MaskShapeLibrary;
import com.torrorex.filter.edit.view.maskview.ToolManager;
import com.torrorex.filter.edit.view.maskview.VisualConfig;
import com.torrorex.filter.edit.view.maskview.VisualPanel;
import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.photo.face.ImageProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.AdjustOperation;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;

import java.util.HashMap;

/**
 * Hosts the three tabs and implements the click handling for the tab labels, the plus-panel close
 * and done buttons, and the two title-bar buttons.
 */
public class HSLActivity extends BaseEditActivity implements View.OnClickListener {
    public static final int MODE_EFFECT = 0;
    public static final int MODE_MASK = 1;
    public static final int MODE_PARAM = 2;

    private RecyclerView effectList;
    private RecyclerView colorList;
    private EffectAdapter effectAdapter;
    private ColorAdapter colorAdapter;
    private MaskPaintView shapeView;

    /**
     * sourceBitmap is the unchanged input taken from the edit history, and resultBitmap is a
     * mutable ARGB_8888 copy that every adjustment overwrites. Both are handed to the canvas and
     * are recycled in onDestroy.
     */
    private Bitmap sourceBitmap;
    private Bitmap resultBitmap;
    private RelativeLayout canvasLayout;
    private RelativeLayout bottomLayout;
    private RelativeLayout plusLayout;

    /**
     * Panel that supplies the paint tool view, the brush config view and the shape list that are
     * swapped into plusLayout and bottomLayout.
     */
    private ShapePanel plusPanel; // 画笔参数控制面板

    /**
     * Holds the three brush settings (size, alpha, blur) keyed by label, and the one-finger
     * progress gesture edits them through updateProgress and onSeekTouch.
     */
    private HashMap<String, EffectLibrary.EffectItem> configMap;
    private ImageView closeButton;
    private ImageView doneButton;

    private TextView effectTab;
    private TextView maskTab;
    private TextView paramTab;
    private ImageView leftButton;
    private ImageView rightButton;
    private View touchView;
    /**
     * An empty string selects the preset tab and "tv_param" selects the color tab. applyEffect
     * reads this field to decide which parameter array to send.
     */
    private String currentTab;

    private EffectLibrary.EffectItem currentConfig;
    private ProgressBar progressBar;
    BitmapCache imageCache;

    SeekPanel seekPanel;
    protected int editTitle;

    VisualConfig shapeManager;
    DialogHelper loadingDialog;
    /**
     * imageSize holds the width and height of the source bitmap. initProcessors replaces
     * bitmapSize with the history's lastSize array, and both pairs go to setRegion when applying.
     */
    private int bitmapSize[] = new int[2];
    private int imageSize[] = new int[2];
    protected int editType = -1;

    private AnimationSet showAnim;
    private AnimationSet hideAnim;
    /**
     * onDestroy and the worker threads both take this lock around destroyed, so a bitmap is never
     * recycled while adjustHslEx is writing into it.
     */
    private final Object bitmapLock = new Object();
    private boolean destroyed;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hsl);
        loadingDialog = new DialogHelper(this);
        // Stops before initViews when there is no usable bitmap, so no view is ever built around a
        // null or recycled bitmap.
        if (!initData()) {
            finish();
            return;
        }
        initViews();

    }

    /**
     * Returns false when the history has no live bitmap or the mutable copy cannot be made.
     * Otherwise it sets up the mask shape library, the brush defaults, the plus panel, the
     * seek-panel animations and the native processors.
     */
    private boolean initData() {
        editTitle = getIntent().getIntExtra("intent_edit_image_title", 0);
        editType = getIntent().getIntExtra("intent_edit_image_type", -1);

        sourceBitmap = EditHistory.getInstance().getCurrentBitmap(context);
        if (sourceBitmap == null || sourceBitmap.isRecycled()) {
            return false;
        }
        imageSize[0] = sourceBitmap.getWidth();
        imageSize[1] = sourceBitmap.getHeight();
        resultBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (resultBitmap == null || resultBitmap.isRecycled()) {
            return false;
        }
        imageCache = CacheManager.getInstance(context);
        shapeManager = new VisualConfig();
        shapeManager.maskShapes = new MaskShapeLibrary(context);
        configMap = new HashMap<>();
        // Each entry keeps its label, so the same string can later be used both to look up the
        // item and to pass it to applyConfig and applyParam.
        configMap.put("CONFIG_SIZE", new EffectLibrary.EffectItem("CONFIG_SIZE", "", 1, 100, 50));
        configMap.put("CONFIG_ALPHA", new EffectLibrary.EffectItem("CONFIG_ALPHA", "", 1, 100, 100));
        configMap.put("CONFIG_BLUR", new EffectLibrary.EffectItem("CONFIG_BLUR", "", 1, 100, 16));
        plusPanel = new ShapePanel(this, shapeManager, configMap, panelListener);
        showAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.seekbar_show);
        hideAnim = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.seekbar_hide);
        initProcessors();
        return true;
    }

    private void initProcessors() {
        ImageWarmer.getInstance(context).warmUp();
        imageCache = CacheManager.getInstance(context);
        ImageProcess.init(context);
        ImagePreProcess.init(context);
        // Replaces the preallocated two-element array with the history's array. The values sent to
        // setRegion therefore come from EditHistory and not from this activity.
        bitmapSize = EditHistory.getInstance().lastSize;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.tv_effect) {
            switchTab("");
        } else if (i == R.id.tv_mask) {
            switchTab("tv_mask");
        } else if (i == R.id.tv_param) {
            switchTab("tv_param");
        } else if (i == R.id.iv_close_plus) {
            // The close button goes through onConfigChanged, which collapses the plus panel, hides
            // the progress bar and puts the canvas back into edit mode.
            panelListener.onConfigChanged("");
        } else if (i == R.id.iv_left) {
            finish();
        } else if (i == R.id.iv_right) {
            onApply();
        } else if (i == R.id.iv_shape_done) {
            shapeView.cancelShape();
        }
    }

    protected void onApply() {
        shapeView.cancelShape();
        applyEffect();
    }

    /**
     * Message 4401 carries a result code in arg1. Only zero records a history step, titled with
     * editTitle, and finishes the screen. Messages 4402 and 4403, like a non-zero 4401, only
     * dismiss the loading dialog and keep the screen open.
     */
    @Override
    protected void onEditMessage(Message message) {
        super.onEditMessage(message);
        if (message.what == 4401) {
            int ret = message.arg1;
            loadingDialog.dismiss();
            if (ret == 0) {
                EditHistory.getInstance().addStep(context, editType, context.getString(editTitle));
                finish();
            }
        } else if (message.what == 4402) {
            loadingDialog.dismiss();
        } else if (message.what == 4403) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Sends the full-size job to the remote engine. The engine reads the source from history slot
     * index and writes to slot index + 1, masked by the bitmap just cached. The success message
     * handled in onEditMessage then commits the step.
     */
    private void applyEffect() {
        if (shapeView == null || imageCache == null) {
            return;
        }
        EditEngine editJNI = (EditEngine) OperationFactory.createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        // The mask is cached under the same name that is passed to setMaskKey below.
        imageCache.saveBitmap(shapeView.getMaskBitmap(), "hsl_fullsize");
        if (editJNI != null) {
            int index = EditHistory.getInstance().getCurrentIndex();
            editJNI.setCallback(this);
            editJNI.setCache(EditConstants.CacheKey.Cache_Path, imageCache.getCachePath());
            editJNI.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(index));
            editJNI.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(index + 1));
            editJNI.setMaskKey("hsl_fullsize");
            // Passes the source bitmap's width and height together with the history's recorded
            // size, so the engine can relate the preview to the full image.
            editJNI.setRegion(imageSize[0], imageSize[1], bitmapSize[0], bitmapSize[1]);
            // On the preset tab the selected preset's array is used, and on the color tab the
            // seven color ranges are packed by ColorRange.getParams. With neither tab current,
            // optional stays null and no dialog or job is started.
            int[] optional = null;
            if (currentTab.equals("")) {
                optional = effectAdapter.getSelected().getParams();
            } else if (currentTab.equals("tv_param")) {
                optional = ColorRange.getParams();
            }
            if (optional != null) {
                loadingDialog.show();
                // Both arrays share one layout: indices 0 to 20 are hue, saturation and lightness
                // for ALL, RED, YELLOW, GREEN, CYAN, BLUE and MAGENTA in that order, index 21 is
                // the fixed value 100, and index 22 is turned into the boolean flag.
                editJNI.hsl(this, null, null, optional[0], optional[1], optional[2], optional[3], optional[4], optional[5], optional[6], optional[7], optional[8], optional[9], optional[10], optional[11]
                        , optional[12], optional[13], optional[14], optional[15], optional[16], optional[17], optional[18], optional[19], optional[20], optional[21], optional[22] > 0);
            }
        }
    }

    /**
     * Receives the panel's tool and config events and rearranges plusLayout, the buttons and the
     * canvas mode to match.
     */
    VisualPanel.VisualListener panelListener = new VisualPanel.VisualListener() {
        @Override
        public void onConfigSelected(String name) {
            if (configMap == null) {
                // A missing map or an unknown name such as the empty string yields a null item,
                // which hides the progress bar. Every call site that passes "" relies on this.
                updateProgress(null);
            } else {
                EffectLibrary.EffectItem item = configMap.get(name);
                updateProgress(item);
            }
        }

        @Override
        public void onConfigChanged(String name) {
            slideViewIn(plusLayout, false);
            closeButton.setVisibility(View.INVISIBLE);
            doneButton.setVisibility(View.INVISIBLE);
            panelListener.onConfigSelected("");
            shapeView.setIsEdit(true);
            shapeView.cancelShape();
            shapeView.setDrawShape(false);
        }

        @Override
        public void onToolSelected(String name) {
            // "CONFIG" shows the brush config view and turns off canvas edit mode. One-finger
            // touches then reach onSeekTouch and change the selected brush value instead of
            // painting.
            if ("CONFIG".equals(name)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                plusLayout.removeAllViews();
                plusLayout.addView(plusPanel.getConfigView(), params);
                slideViewIn(plusLayout, true);
                closeButton.setVisibility(View.VISIBLE);
                shapeView.setIsEdit(false);
            } else if ("PAINT_SRC".equals(name) || "PAINT_MASK".equals(name) ||
                    "FILL_MASK".equals(name) || "FILL_SRC".equals(name)) {
                // The four paint and fill names map directly to a mask tool on the canvas.
                shapeView.setMask(ToolManager.findToolByName(name));
            } else if ("SHAPE_MASK".equals(name)) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                plusLayout.removeAllViews();
                plusLayout.addView(plusPanel.getRecyclerView(), params);
                slideViewIn(plusLayout, true);
                closeButton.setVisibility(View.VISIBLE);
                doneButton.setVisibility(View.VISIBLE);
            } else if (name != null && name.startsWith("MASK_SHAPE_ID")) {
                shapeView.setCurrentShape(name);
            }
        }
    };

    /**
     * Sends every event to exactly one consumer and always returns true, so the touch view keeps
     * the whole gesture.
     */
    View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // multi-touch or an active view gesture goes to the canvas, a single finger drives the progress
            if (event.getPointerCount() > 1 || shapeView.isEdit) {
                // Once a gesture is marked 2, later single-finger events fall through to
                // onSeekTouch, but it returns early until the next ACTION_DOWN sets mode 1 again.
                // A pinch therefore never turns into a progress drag.
                touchMode = 2;
                shapeView.handleTouch(event);
            } else {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
                    touchMode = 1;
                onSeekTouch(v, event);
            }
            return true;
        }
    };

    /**
     * downX and downProgress record the gesture start, and lastProgress detects whether a move
     * actually changed the bar. touchMode is 0 before any touch, 1 for a progress drag and 2 for a
     * canvas gesture.
     */
    int downX = 0;
    int moveX = 0;
    int downProgress = 0;
    int lastProgress = 0;
    private int touchMode = 0;

    private boolean onSeekTouch(View v, MotionEvent event) {
        // Does nothing unless a one-finger drag started with ACTION_DOWN and a brush setting is
        // selected. With the bar hidden, touches are swallowed.
        if (touchMode != 1) return true;
        if (currentConfig == null) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = 1;
                downX = (int) event.getX();
                moveX = (int) event.getX();
                downProgress = progressBar.getProgress();
                break;
            case MotionEvent.ACTION_MOVE:
                moveX = (int) event.getX();
                lastProgress = progressBar.getProgress();
                // A wide range maps the horizontal drag to a proportional change. For example,
                // with rows minus columns equal to 99, a 1000 px wide view and a 100 px drag,
                // space = 100 * 100 / 1000 / 0.9 = 11.1, which truncates to 11 steps.
                if (currentConfig.rows - currentConfig.columns > 2) {
                    int space = (int) ((moveX - downX) * (currentConfig.rows - currentConfig.columns + 1f) / v.getWidth() / 0.9f);
                    progressBar.setProgress(space + downProgress);
                } else {
                    // A narrow range moves exactly one step from the start value: +1 for a
                    // rightward drag, and -1 for a leftward drag or zero displacement. ProgressBar
                    // clamps the result to between 0 and its max.
                    int space = moveX - downX > 0 ? 1 : -1;
                    progressBar.setProgress(space + downProgress);
                }
                if (progressBar.getProgress() != lastProgress) {
                    // Converts the zero-based bar position back to the item's value by adding
                    // columns, which reverses updateProgress. The panel and the canvas are then
                    // updated live while the finger moves.
                    currentConfig.lineSpacing = progressBar.getProgress() + currentConfig.columns;
                    plusPanel.updateValue(currentConfig.label, currentConfig.lineSpacing);
                    if ("CONFIG_SIZE".equals(currentConfig.label) || "CONFIG_ALPHA".equals(currentConfig.label) || "CONFIG_BLUR".equals(currentConfig.label)) {
                        shapeView.applyConfig(currentConfig.label, currentConfig.lineSpacing);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The paint setting is committed only when the drag ended on a different position
                // than it started. A tap without movement leaves the brush unchanged.
                if (progressBar.getProgress() != downProgress) {
                    applyParam(currentConfig.label, currentConfig.lineSpacing);
                }
                shapeView.setIdle();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            default:
                break;
        }
        return true;
    }


    /**
     * The bar is a zero-based offset: max is rows minus columns and the position is lineSpacing
     * minus columns. A null item hides the bar, and onSeekTouch then ignores touches.
     */
    private void updateProgress(EffectLibrary.EffectItem item) {
        currentConfig = item;
        if (currentConfig == null) {
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setMax(currentConfig.rows - currentConfig.columns);
            progressBar.setProgress(currentConfig.lineSpacing - currentConfig.columns);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * onDone shows the loading dialog before a worker starts. onBitmap runs on the UI thread after
     * the worker writes resultBitmap, so the canvas redraws with the new pixels. It skips
     * everything once the activity is destroyed.
     */
    EditResultListener processCallback = new EditResultListener() {
        @Override
        public void onDone() {
            loadingDialog.show();
        }

        @Override
        public void onBitmap(Bitmap bitmap) {
            if (destroyed) {
                return;
            }
            loadingDialog.dismiss();
            shapeView.refresh();
        }
    };

    /**
     * Commits a finished drag to the brush. Labels other than the three config keys are ignored.
     */
    public void applyParam(String key, int value) {
        if ("CONFIG_SIZE".equals(key)) {
            shapeView.setPaintSize(value);
        } else if ("CONFIG_ALPHA".equals(key)) {
            shapeView.setPaintAlpha(value);
        } else if ("CONFIG_BLUR".equals(key)) {
            shapeView.setPaintBlur(value);
        }
    }

    /**
     * Order matters here. The lists and their adapters must exist before listeners are set, and
     * initCanvas must create shapeView before switchTab, which calls into the canvas, the adapters
     * and seekPanel.
     */
    private void initViews() {
        // The enum constants live for the whole process, so values left by an earlier visit to
        // this screen are cleared to zero before the first render.
        ColorRange.resetAll();
        initEffectList();
        initColorList();
        canvasLayout = (RelativeLayout) findViewById(R.id.layout_canvas);
        bottomLayout = (RelativeLayout) findViewById(R.id.layout_bottom);
        plusLayout = (RelativeLayout) findViewById(R.id.layout_plus);
        closeButton = (ImageView) findViewById(R.id.iv_close_plus);
        progressBar = (ProgressBar) findViewById(R.id.pb_progress);
        doneButton = (ImageView) findViewById(R.id.iv_shape_done);
        effectTab = (TextView) findViewById(R.id.tv_effect);
        maskTab = (TextView) findViewById(R.id.tv_mask);
        paramTab = (TextView) findViewById(R.id.tv_param);

        leftButton = (ImageView) findViewById(R.id.iv_left);
        rightButton = (ImageView) findViewById(R.id.iv_right);
        touchView = findViewById(R.id.view_touch);
        touchView.setOnTouchListener(touchListener);

        effectTab.setOnClickListener(this);
        maskTab.setOnClickListener(this);
        paramTab.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        View view = findViewById(R.id.seek_bar_click_area);
        seekPanel = new SeekPanel(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the seek-bar area hides the panel, while the ColorSeekViews inside it
                // handle their own touches.
                seekPanel.hide();
            }
        });
        colorAdapter.setListener(new ColorAdapter.ColorListener() {
            @Override
            public void onSelected(ColorRange config) {
                // Choosing a color range shows the panel and binds it. bind renders immediately,
                // so the preview reflects all ranges as they now stand.
                seekPanel.show();
                seekPanel.bind(config);
            }
        });
        effectAdapter.setListener(new EffectAdapter.EffectListener() {
            @Override
            public void onSelected(Effect config) {
                // A preset tap renders that preset from the untouched source, replacing whatever
                // the color tab had produced in resultBitmap.
                applyPreset(config);
            }
        });
        initCanvas();
        switchTab("");
    }

    /**
     * Builds the horizontal preset strip. The adapter receives the source bitmap, from which it
     * makes its own thumbnail for the previews.
     */
    private void initEffectList() {
        effectList = new RecyclerView(this);
        effectAdapter = new EffectAdapter(this, sourceBitmap);
        LinearLayoutManager optionalColorManager = new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL, false);
        effectList.setLayoutManager(optionalColorManager);
        effectList.setHasFixedSize(true);
        effectList.setAdapter(effectAdapter);
    }


    private void initColorList() {
        colorList = new RecyclerView(this);
        colorAdapter = new ColorAdapter();
        LinearLayoutManager colorManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(colorManager);
        colorList.setHasFixedSize(true);
        colorList.setAdapter(colorAdapter);
    }

    /**
     * Puts a fresh MaskPaintView into the canvas layout and gives it both the source and result
     * bitmaps along with the shape library.
     */
    private void initCanvas() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        shapeView = new MaskPaintView(context);
        if (shapeManager != null) {
            shapeView.setShapeManager(shapeManager.maskShapes);
        }
        shapeView.setBitmaps(sourceBitmap, resultBitmap);
        canvasLayout.removeAllViews();
        canvasLayout.addView(shapeView, lp);
    }

    /**
     * Releases the preview loader and the canvas first. Only then, under the lock, is destroyed
     * set and the bitmaps recycled, so a running adjustment finishes first or a waiting one sees
     * destroyed and returns.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (effectAdapter != null) {
            effectAdapter.release();
        }
        if (shapeView != null) {
            shapeView.release();
        }
        synchronized (bitmapLock) {
            destroyed = true;
            if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
                sourceBitmap.recycle();
            }
            if (resultBitmap != null && !resultBitmap.isRecycled()) {
                resultBitmap.recycle();
            }
        }
    }

    /**
     * Every switch first closes the plus panel and cancels any pending shape. Then it installs the
     * tab's view in bottomLayout and hides the brush progress bar through onConfigSelected("").
     */
    private void switchTab(String tab) {
        slideViewIn(plusLayout, false);
        closeButton.setVisibility(View.INVISIBLE);
        doneButton.setVisibility(View.INVISIBLE);
        shapeView.setDrawShape(false);
        shapeView.cancelShape();
        if ("".equals(tab)) {
            // Sets the preset tab as current. notifySelected below re-applies the selected preset,
            // so returning to this tab re-renders from the preset and discards color-panel edits
            // from the preview.
            currentTab = tab;
            effectTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
            maskTab.setTextColor(getResources().getColor(R.color.shallow_black));
            paramTab.setTextColor(getResources().getColor(R.color.shallow_black));
            shapeView.setIsEdit(false);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bottomLayout.removeAllViews();
            bottomLayout.addView(effectList, params);
            panelListener.onConfigSelected("");
            effectAdapter.notifySelected();
            closeButton.setVisibility(View.INVISIBLE);
            seekPanel.hide();
        } else if ("tv_mask".equals(tab)) {
            maskTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
            paramTab.setTextColor(getResources().getColor(R.color.shallow_black));
            effectTab.setTextColor(getResources().getColor(R.color.shallow_black));
            shapeView.setIsEdit(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bottomLayout.removeAllViews();
            bottomLayout.addView(plusPanel.getPaintView(), params);
            panelListener.onConfigSelected("");
            closeButton.setVisibility(View.INVISIBLE);
            seekPanel.hide();
        } else if ("tv_param".equals(tab)) {
            currentTab = tab;
            paramTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
            maskTab.setTextColor(getResources().getColor(R.color.shallow_black));
            effectTab.setTextColor(getResources().getColor(R.color.shallow_black));
            shapeView.setIsEdit(true);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            bottomLayout.removeAllViews();
            bottomLayout.addView(colorList, params);
            panelListener.onConfigSelected("");
            closeButton.setVisibility(View.INVISIBLE);
            // Re-selects the current color range, which shows and binds the seek panel and
            // re-renders with every stored range value.
            colorAdapter.notifySelected();
        }
    }


    /**
     * Built-in presets. Each one packs its values into the same 23-slot array that applyEffect and
     * adjustHslEx consume.
     */
    private enum Effect {
        effect_1(R.string.filter_type_default, 0, 0, 0,false),
        effect_2(R.string.edit_model_hsl_auto_jinbanzhaoxiang, 215, 25, 0,true),
        effect_3(R.string.edit_model_hsl_auto_zengjiabaohedu, 0, 30, 0,false),
        effect_4(R.string.edit_model_hsl_auto_jinyibu, 0, 10, 0,false),
        effect_5(R.string.edit_model_hsl_auto_qiangbaohe, -5, 20, 0,false),
        effect_6(R.string.edit_model_hsl_auto_jiuyangshi, 0, -40, 5,false),
        effect_7(R.string.edit_model_hsl_auto_hongsetisheng, 0, 50, 0, true),
        effect_8(R.string.edit_model_hsl_auto_shenghe, 35, 25, 0, true),
        effect_9(R.string.edit_model_hsl_auto_huangsetisheng, 5, 20, 0, false);
        private static final int HUE_INDEX = 0;
        private static final int SATURATION_INDEX = 1;
        private static final int LIGHTNESS_INDEX = 2;
        private static final int FLAG_INDEX = 22;
        private static final int SCALE_INDEX = 21;

        private int nameRes;
        private int[] params;

        /**
         * Only the ALL-range slots 0 to 2, the scale slot 21 and the flag slot 22 are set, and
         * every per-color slot stays zero. For example, effect_2 yields params[0] = 215, params[1]
         * = 25, params[2] = 0, params[21] = 100 and params[22] = 1.
         */
        Effect(int nameRes, int hue, int saturation, int lightness, boolean useHueRange) {
            this.nameRes = nameRes;
            params = new int[23];
            params[HUE_INDEX] = hue;
            params[SATURATION_INDEX] = saturation;
            params[LIGHTNESS_INDEX] = lightness;
            params[SCALE_INDEX] = 100;
            params[FLAG_INDEX] = useHueRange ? 1 : 0;
        }

        private String getName(Context context) {
            return null;
        }

        private int getNameRes() {
            return nameRes;
        }

        /**
         * Returns the internal array itself, so a caller that writes into it changes the preset
         * for the rest of the process.
         */
        private int[] getParams() {
            return params;
        }

        public static int getHue(Effect effect) {
            return effect.getParams()[HUE_INDEX];
        }

        public static int getSaturation(Effect effect) {
            return effect.getParams()[SATURATION_INDEX];
        }

        public static int getLightness(Effect effect) {
            return effect.getParams()[LIGHTNESS_INDEX];
        }

        public static int getScale(Effect effect) {
            return effect.getParams()[SCALE_INDEX];
        }

        public static boolean isUseHueRange(Effect effect) {
            return effect.getParams()[FLAG_INDEX] > 0;
        }
    }

    /**
     * One constant per color range. Each one stores the hue, saturation and lightness chosen in
     * the color tab as plain values, and converts them to and from seek-bar positions on a 0 to
     * 200 scale.
     */
    private enum ColorRange {
        ALL(R.mipmap.hsl_icon_all, R.string.hsl_params_all),
        RED(R.mipmap.selective_color_red, R.string.optional_color_red),
        YELLOW(R.mipmap.selective_color_yellow, R.string.optional_color_yellow),
        GREEN(R.mipmap.selective_color_green, R.string.optional_color_green),
        CYAN(R.mipmap.selective_color_cyan, R.string.optional_color_cyan),
        BLUE(R.mipmap.selective_color_blue, R.string.optional_color_blue),
        MAGENTA(R.mipmap.selective_color_magenta, R.string.optional_color_magenta);

        private static final int MAX_PROGRESS = 100;
        private static final int PROGRESS_SCALE = 200;

        private int iconRes;
        private int nameRes;

        /**
         * Static and so shared by every constant. It picks between the two range tables in the
         * getters below and is also sent as the flag in getParams and applyAdjust.
         */
        private static boolean useHueRange = false;
        /**
         * Each table is {min, max}. With the first tables, position 100 of 200 maps to 0 for all
         * three values, which matches the seek bar's start value.
         */
        private final int[] hueRange = {-180, 180};
        private final int[] hueRangeAlt = {0, 300};
        private final int[] saturationRange = {-100, 100};
        private final int[] saturationRangeAlt = {-100, 100};
        private final int[] lightnessRange = {-100, 100};
        private final int[] lightnessRangeAlt = {0, 100};
        private int hue;
        private int saturation;
        private int lightness;

        ColorRange(int iconRes, int nameRes) {
            this.iconRes = iconRes;
            this.nameRes = nameRes;
        }

        /**
         * Takes a seek-bar position, not a value. The stored field is the converted value that
         * gets shown and sent to the engine.
         */
        public void setHue(int progress) {
            hue = toHueValue(progress);
        }

        public void setSaturation(int progress) {
            saturation = toSaturationValue(progress);
        }

        public void setLightness(int progress) {
            lightness = toLightnessValue(progress);
        }

        public int toHueValue(int progress) {
            return toValue(getHueRange(), progress);
        }

        public int toSaturationValue(int progress) {
            return toValue(getSaturationRange(), progress);
        }

        public int toLightnessValue(int progress) {
            return toValue(getLightnessRange(), progress);
        }

        public int getHueProgress() {
            return toProgress(hue, getHueRange());
        }

        public int getSaturationProgress() {
            return toProgress(saturation, getSaturationRange());
        }

        public int getLightnessProgress() {
            return toProgress(lightness, getLightnessRange());
        }

        private int[] getHueRange() {
            return useHueRange ? hueRangeAlt : hueRange;
        }

        private int[] getSaturationRange() {
            return useHueRange ? saturationRangeAlt : saturationRange;
        }


        private int[] getLightnessRange() {
            return useHueRange ? lightnessRangeAlt : lightnessRange;
        }

        /**
         * Maps a value to a position. For example, with hue 90 in {-180, 180}: (90 + 180) / 360 *
         * 200 = 150. The float is truncated, so a conversion there and back can lose one unit.
         */
        private int toProgress(int value, int[] range) {
            return (int) (((float) (value - range[0])) / rangeSpan(range) * PROGRESS_SCALE);
        }

        /**
         * Maps a position to a value. For example, hue position 150 gives offset 0.75 * 360 = 270,
         * so the result is -180 + 270 = 90. Saturation position 150 gives -100 + 150 = 50. A
         * malformed range yields 0.
         */
        private int toValue(int[] range, int progress) {
            if (range != null && range.length == 2) {
                int offset = (int) ((progress / (float) PROGRESS_SCALE) * rangeSpan(range));
                return range[0] + offset;
            }
            return 0;
        }

        private int rangeSpan(int[] range) {
            return range != null ? range[1] - range[0] : 0;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getNameRes() {
            return nameRes;
        }

        public void reset() {
            hue = 0;
            saturation = 0;
            lightness = 0;
        }

        /**
         * Packs the current state into the 23-slot layout shared with Effect: seven triples in
         * declaration order, then 100, then 1 or 0 for useHueRange.
         */
        public static int[] getParams() {
            return new int[]{
                    ALL.hue, ALL.saturation, ALL.lightness,
                    RED.hue, RED.saturation, RED.lightness,
                    YELLOW.hue, YELLOW.saturation, YELLOW.lightness,
                    GREEN.hue, GREEN.saturation, GREEN.lightness,
                    CYAN.hue, CYAN.saturation, CYAN.lightness,
                    BLUE.hue, BLUE.saturation, BLUE.lightness,
                    MAGENTA.hue, MAGENTA.saturation, MAGENTA.lightness,
                    100,
                    useHueRange ? 1 : 0
            };
        }

        /**
         * Zeroes all three values of every range. useHueRange is left untouched.
         */
        public static void resetAll() {
            ColorRange[] values = ColorRange.values();
            for (ColorRange value : values) {
                value.reset();
            }

        }
    }

    /**
     * Wraps the three HSL seek bars and their value labels. It writes into whichever ColorRange
     * was bound last, and re-renders on release.
     */
    private class SeekPanel {
        private ViewGroup container;
        private ColorSeekView hueBar;
        private ColorSeekView saturationBar;
        private ColorSeekView lightBar;
        private TextView hueText;
        private TextView saturationText;
        private TextView lightText;
        private ColorRange config;

        public SeekPanel(View container) {
            this.container = (ViewGroup) container;
            hueBar = createSeekBar(R.id.seek_bar_h);
            saturationBar = createSeekBar(R.id.seek_bar_s);
            lightBar = createSeekBar(R.id.seek_bar_l);
            hueText = (TextView) findViewById(R.id.seek_value_h);
            saturationText = (TextView) findViewById(R.id.seek_value_s);
            lightText = (TextView) findViewById(R.id.seek_value_l);
            hueBar.setTouchListener(new OnOutputChangeListener() {
                @Override
                public void onPress(View view) {
                }

                @Override
                public void onMove(View view, float output) {
                    if (config != null) {
                        config.setHue((int) output);
                    }

                    if (hueText != null) {
                        hueText.setText(String.valueOf(config.hue));
                    }
                }

                @Override
                public void onRelease(View view, float output) {
                    // Each release renders with all seven ranges, not just the bound one, so
                    // earlier edits to other colors stay applied.
                    applyAdjust();
                }
            });


            saturationBar.setTouchListener(new OnOutputChangeListener() {
                @Override
                public void onPress(View view) {

                }

                @Override
                public void onMove(View view, float output) {
                    if (config != null) {
                        config.setSaturation((int) output);
                    }
                    if (saturationText != null) {
                        saturationText.setText(String.valueOf(config.saturation));
                    }
                }

                @Override
                public void onRelease(View view, float output) {
                    applyAdjust();
                }
            });

            lightBar.setTouchListener(new OnOutputChangeListener() {
                @Override
                public void onPress(View view) {
                }

                @Override
                public void onMove(View view, float output) {
                    if (config != null) {
                        config.setLightness((int) output);
                    }

                    if (lightText != null) {
                        lightText.setText(String.valueOf(config.lightness));
                    }

                }

                @Override
                public void onRelease(View view, float output) {
                    applyAdjust();
                }
            });
        }

        /**
         * Max 200 and start 100 match PROGRESS_SCALE, so the middle of each bar is value 0 in the
         * first range tables.
         */
        private ColorSeekView createSeekBar(int resId) {
            ColorSeekView seekBar = (ColorSeekView) container.findViewById(resId);
            seekBar.setSeekBackground(R.drawable.bg_border_edit_seek_bar_white);
            seekBar.setActionBtnImageResource(R.drawable.bg_border_edit_seek_bar_action_btn);
            seekBar.setMax(200);
            seekBar.setStartValue(100);
            seekBar.setPopupViewEnable(false);
            return seekBar;
        }

        /**
         * The container becomes VISIBLE only when the show animation ends. Until then, repeated
         * calls restart the animation because the visibility check still fails.
         */
        void show() {
            if (container.getVisibility() != View.VISIBLE) {
                container.clearAnimation();
                container.startAnimation(showAnim);
                showAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        container.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }

        /**
         * Fades out a visible panel and marks it INVISIBLE at the end of the animation.
         */
        void hide() {
            if (container.getVisibility() == View.VISIBLE) {
                try {
                    container.clearAnimation();
                    container.startAnimation(hideAnim);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        try {
                            container.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                // If a show animation is still running, the panel is not yet VISIBLE. Dropping the
                // show listener and clearing the animation stops that animation from making the
                // panel visible afterwards.
                showAnim.setAnimationListener(null);
                container.clearAnimation();
            }
        }

        /**
         * Positions the bars from the stored values, refreshes the labels, and renders at once so
         * the preview matches the newly bound range.
         */
        public void bind(ColorRange config) {
            this.config = config;
            hueBar.setStartValue(config.getHueProgress());
            saturationBar.setStartValue(config.getSaturationProgress());
            lightBar.setStartValue(config.getLightnessProgress());
            hueText.setText(String.valueOf(config.hue));
            saturationText.setText(String.valueOf(config.saturation));
            lightText.setText(String.valueOf(config.lightness));
            applyAdjust();
        }
    }

    /**
     * Shows the dialog, then renders all seven ranges from the source into resultBitmap on a new
     * thread. Because it always starts from sourceBitmap, each render replaces the previous result
     * instead of stacking on it.
     */
    private void applyAdjust() {
        processCallback.onDone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdjustOperation op = (AdjustOperation) OperationFactory.createNativeOperation(HSLActivity.this, EditConstants.OpType.OP_ADJUST);
                synchronized (bitmapLock) {
                    // When the activity has already been torn down, the bitmaps are recycled, so
                    // the worker returns without touching them or posting back.
                    if (destroyed) {
                        return;
                    }
                    op.adjustHslEx(sourceBitmap, resultBitmap,
                            ColorRange.ALL.hue, ColorRange.ALL.saturation, ColorRange.ALL.lightness,
                            ColorRange.RED.hue, ColorRange.RED.saturation, ColorRange.RED.lightness,
                            ColorRange.YELLOW.hue, ColorRange.YELLOW.saturation, ColorRange.YELLOW.lightness,
                            ColorRange.GREEN.hue, ColorRange.GREEN.saturation, ColorRange.GREEN.lightness,
                            ColorRange.CYAN.hue, ColorRange.CYAN.saturation, ColorRange.CYAN.lightness,
                            ColorRange.BLUE.hue, ColorRange.BLUE.saturation, ColorRange.BLUE.lightness,
                            ColorRange.MAGENTA.hue, ColorRange.MAGENTA.saturation, ColorRange.MAGENTA.lightness,
                            100, ColorRange.useHueRange);
                }
                // The canvas refresh must run on the UI thread, so the result is posted there
                // after the lock is released.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processCallback.onBitmap(null);
                    }
                });
            }
        }).start();
    }

    /**
     * Works like applyAdjust but takes its 23 values from the preset. The color-range state is not
     * changed, so the color tab keeps its own values.
     */
    private void applyPreset(final Effect effect) {
        processCallback.onDone();
        new Thread(new Runnable() {
            @Override
            public void run() {
                AdjustOperation op = (AdjustOperation) OperationFactory.createNativeOperation(HSLActivity.this, EditConstants.OpType.OP_ADJUST);
                int[] params = effect.getParams();
                synchronized (bitmapLock) {
                    if (destroyed) {
                        return;
                    }
                    op.adjustHslEx(sourceBitmap, resultBitmap,
                            params[0], params[1], params[2],
                            params[3], params[4], params[5],
                            params[6], params[7], params[8],
                            params[9], params[10], params[11],
                            params[12], params[13], params[14],
                            params[15], params[16], params[17],
                            params[18], params[19], params[20],
                            params[21], params[22] > 0);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        processCallback.onBitmap(null);
                    }
                });
            }
        }).start();
    }

    /**
     * Horizontal list of presets. Each row shows a preview of the preset applied to a thumbnail,
     * and a tap selects and reports it.
     */
    private static class EffectAdapter extends RecyclerView.Adapter {
        private Bitmap sourceBitmap;
        private ImageLoader processor;
        private int selected = 0;
        private EffectListener listener;

        public EffectAdapter(Context context, Bitmap source) {
            // Previews are rendered from this thumbnail rather than the full image. release frees
            // the loader that draws them.
            this.sourceBitmap = BitmapUtils.createThumbnail(context, source);
            processor = new ImageLoader(context);
        }

        public void release() {
            processor.release();
        }

        private interface EffectListener {
            void onSelected(Effect config);
        }

        public void setListener(EffectListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((EffectHolder) holder, position);
        }


        public EffectHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_optional_color, parent, false);
            return new EffectHolder(itemView);
        }

        public void bindHolder(EffectHolder holder, final int position) {
            final Effect config = Effect.values()[position];
            // Hands the preset's ordinal and parameter array to the loader, which draws the
            // adjusted thumbnail into the row image.
            processor.displayAdjusted(sourceBitmap, holder.image, config.ordinal(), config.getParams());
            holder.label.setText(config.getNameRes());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rebinds every row so the old and new selections both change label height,
                    // then reports the tap.
                    selected = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelected(config);
                    }
                }
            });
            // The selected row's label fills the whole item, and the other rows keep an 18 dp
            // strip.
            if (selected == position) {
                ViewGroup.LayoutParams lps = holder.label.getLayoutParams();
                lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.label.setLayoutParams(lps);
            } else {
                ViewGroup.LayoutParams lps = holder.label.getLayoutParams();
                lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lps.height = DensityUtil.dip2px(holder.root.getContext(), 18f);
                holder.label.setLayoutParams(lps);
            }
        }

        /**
         * Re-reports the current selection without a tap. switchTab uses it to re-render the
         * preset when the tab is shown.
         */
        public void notifySelected() {
            if(listener != null) {
                listener.onSelected(Effect.values()[selected]);
            }
        }

        @Override
        public int getItemCount() {
            return Effect.values().length;
        }

        /**
         * selected starts at 0, so before any tap this returns the first preset. That is the one
         * applyEffect sends if the user never picks another.
         */
        public Effect getSelected() {
            return selected != -1 ? Effect.values()[selected] : null;
        }


        static class EffectHolder extends RecyclerView.ViewHolder {

            ViewGroup root;
            ImageView image;
            TextView label;

            public EffectHolder(View itemView) {
                super(itemView);
                root = (ViewGroup) itemView;
                image = (ImageView) itemView.findViewById(R.id.color);
                label = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Horizontal list of the color ranges. A tap selects a range and reports it so the seek panel
     * binds to it.
     */
    private static class ColorAdapter extends RecyclerView.Adapter {
        private int selected = 0;
        private ColorListener listener;

        private interface ColorListener {
            void onSelected(ColorRange config);
        }

        public void setListener(ColorListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ColorHolder) holder, position);
        }


        public ColorHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_optional_color, parent, false);
            return new ColorHolder(itemView);
        }

        public void bindHolder(ColorHolder holder, final int position) {
            final ColorRange config = ColorRange.values()[position];
            holder.image.setImageResource(config.getIconRes());
            holder.label.setText(config.getNameRes());
            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onSelected(config);
                    }
                }
            });
            if (selected == position) {
                ViewGroup.LayoutParams lps = holder.label.getLayoutParams();
                lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lps.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.label.setLayoutParams(lps);
            } else {
                ViewGroup.LayoutParams lps = holder.label.getLayoutParams();
                lps.width = ViewGroup.LayoutParams.MATCH_PARENT;
                lps.height = DensityUtil.dip2px(holder.root.getContext(), 18f);
                holder.label.setLayoutParams(lps);
            }
        }

        public void notifySelected() {
            if (listener != null) {
                listener.onSelected(ColorRange.values()[selected]);
            }
        }

        /**
         * Positions at or past the number of ranges are ignored. A valid one becomes selected and
         * is reported, but the list is not rebound.
         */
        public void select(int position) {
            if (position < ColorRange.values().length) {
                selected = position;
                notifySelected();
            }
        }

        @Override
        public int getItemCount() {
            return ColorRange.values().length;
        }

        public ColorRange getSelected() {
            return selected != -1 ? ColorRange.values()[selected] : null;
        }

        static class ColorHolder extends RecyclerView.ViewHolder {
            ViewGroup root;
            ImageView image;
            TextView label;

            public ColorHolder(View itemView) {
                super(itemView);
                root = (ViewGroup) itemView;
                image = (ImageView) itemView.findViewById(R.id.color);
                label = (TextView) itemView.findViewById(R.id.text);
            }
        }
    }

    /**
     * Forwards only the context, manager and listener to VisualPanel. The config map argument is
     * not passed on.
     */
    private class ShapePanel extends VisualPanel {
        public ShapePanel(Context context, VisualConfig manager, HashMap<String, EffectLibrary.EffectItem> configMap, VisualListener listener) {
            super(context, manager, listener);
        }
    }
}
