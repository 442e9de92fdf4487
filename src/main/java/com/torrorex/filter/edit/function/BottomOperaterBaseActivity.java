/*
 * Base screen for edit operations, built from a title bar, an optional bottom tab strip, a bottom
 * operation panel and a center area, each filled by a subclass through the abstract view getters.
 * onCreate first asks the subclass to validate its arguments and finishes at once if that fails.
 * Otherwise it preloads the save-slot ad, creates the dialog helpers, attaches the subclass views,
 * adds the collage menu and a hidden filter strip, and only then calls initData. The right title
 * button runs applyEffect. saveImage records a history step and, if the bitmap is stored, starts a
 * FilterSaveTask whose callbacks run on the UI thread.
 */
package com.torrorex.filter.edit.function;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.filter.R;
import com.torrorex.filter.base.BaseEditActivity;
import com.torrorex.filter.dialog.ConfirmDialogHelper;
import com.torrorex.filter.edit.FilterSaveTask;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.collage.CollageMenu;
import com.torrorex.filter.edit.function.collage.FiltersView;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.game.ad.data.GameAdPrefs;

public abstract class BottomOperaterBaseActivity extends BaseEditActivity implements FilterSaveTask.SaveCallback {
    private RelativeLayout mainBody;
    private RelativeLayout bottomTabContainer;
    private RelativeLayout bottomOperationContainer;
    private RelativeLayout centerSuperContainer;
    protected RelativeLayout centerContainer;
    protected ConfirmDialogHelper filterLoader;
    protected BitmapCache imageSaver;
    protected DialogHelper progressHelper;

    protected int titleRes;
    protected String title;

    /**
     * Passed to EditHistory.addStep by saveImage; stays -1 unless a subclass sets it.
     */
    protected int filterIndex = -1;
    protected int[] positionBuffer = new int[2];
    protected int[] sizeBuffer = new int[2];

    /**
     * Loaded in onCreate from the "guide_key_res_center_collect" preference, after initData, so
     * initData sees the default false.
     */
    protected boolean collectGuideShown;
    protected MaterialDialog dialog;

    private CollageMenu collageController;
    private FiltersView filtersView;

    /**
     * Returning false finishes the activity before ads, dialogs, views or initData are set up, so
     * nothing else in onCreate runs.
     */
    protected abstract boolean checkArguments(Bundle savedInstanceState);

    protected abstract String getTitleText();

    /**
     * Returning null hides the whole bottom tab container.
     */
    protected abstract View getTabView();

    /**
     * Returning null leaves the operation panel empty until setOperationView is called.
     */
    protected abstract View getBottomView();

    protected abstract View getCenterView();

    /**
     * Invoked from onConfirm when the right title button is pressed.
     */
    protected abstract void applyEffect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_bottom_operater);
        // setContentView runs first, so the layout exists even when the check fails and the
        // activity finishes.
        if (!checkArguments(savedInstanceState)) {
            finish();
        } else {
            initAd();
            progressHelper = new DialogHelper(this);
            filterLoader = new ConfirmDialogHelper(this, AdSlotConfig.SAVE);
            // Views are attached before initData, so the subclass can use centerContainer, the
            // collage menu and the filter strip while it loads data.
            initViews();
            initData(savedInstanceState);
            collectGuideShown = GameAdPrefs.isEnabled(context, "guide_key_res_center_collect");
        }
    }

    // Preloads the ad for this slot when none is cached or the cached one is not ready
    private void initAd() {
        AdSlotConfig adSlotConfig = AdSlotConfig.initMaps();
        AdResult adResult = adSlotConfig.getLoadedAd(AdSlotConfig.SAVE);
        if (adResult == null || !adResult.isValid()) {
            // Clears the stale SAVE slot before starting a new load.
            adSlotConfig.putLoadedAd(AdSlotConfig.SAVE, null);
            Log.e("gg", "开始缓存相框画中画页面广告");
            // Only logs on load; nothing else here waits for this callback.
            adSlotConfig.preloadAdWithCallback(context, AdSlotConfig.SAVE, 280, 250, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg", "缓存相框画中画页面广告成功");
                }
            });
        }

    }

    protected abstract void initData(Bundle savedInstanceState);

    private void initViews() {
        mainBody = (RelativeLayout) findViewById(R.id.main_body);
        bottomTabContainer = (RelativeLayout) findViewById(R.id.bottom_tab);
        bottomOperationContainer = (RelativeLayout) findViewById(R.id.bottom_operation);
        centerSuperContainer = (RelativeLayout) findViewById(R.id.center_super_container);
        centerContainer = (RelativeLayout) findViewById(R.id.center_main_container);
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        // The title is fetched before any subclass view is built.
        title = getTitleText();
        addTabView();
        addBottomView();
        addCenterView();

        collageController = new CollageMenu(this);
        collageController.attachTo(centerContainer);

        filtersView = new FiltersView(this);
        // The strip starts invisible but takes space in mainBody; subclasses reach it through
        // getFiltersView.
        filtersView.setVisibility(View.INVISIBLE);

        // A freshly built view normally has no params, so the fallback is full width, wrap-content
        // height and pinned to the bottom of mainBody; if params are present, the bottom rule is
        // not added.
        LayoutParams params = (LayoutParams) filtersView.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        mainBody.addView(filtersView, params);
    }

    /**
     * Hook for subclasses; the default just applies the effect.
     */
    protected void onConfirm() {
        applyEffect();
    }

    protected CollageMenu getCollageController() {
        return collageController;
    }

    protected FiltersView getFiltersView() {
        return filtersView;
    }

    private void addCenterView() {
        View view = getCenterView();
        if (view != null) {
            // Existing params must be RelativeLayout.LayoutParams, or the cast throws
            // ClassCastException; missing params fall back to fill-parent in both directions.
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            centerContainer.addView(view, layoutParams);
        }
    }

    private void addBottomView() {
        View view = getBottomView();
        if (view != null) {
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            bottomOperationContainer.addView(view, layoutParams);
        }
    }

    private void addTabView() {
        View view = getTabView();
        // With no tab view the container is GONE, not just empty, so it takes no space.
        if (view == null) {
            bottomTabContainer.setVisibility(View.GONE);
        } else {
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            bottomTabContainer.addView(view, layoutParams);
        }
    }

    /**
     * Replaces everything in the operation panel; a null view leaves the current panel untouched.
     */
    protected void setOperationView(View view) {
        if (view != null) {
            bottomOperationContainer.removeAllViews();
            LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
            if (null == layoutParams) {
                layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            bottomOperationContainer.addView(view, layoutParams);
        }
    }

    protected void saveImage(final Bitmap bitmap) {
        // The step must be added before getCurrentIndex is read, so the bitmap is stored under the
        // new step's index.
        EditHistory.getInstance().addStep(context, filterIndex, context.getString(titleRes));

        int historyIndex = EditHistory.getInstance().getCurrentIndex();
        // The save task runs only when imageSaver reports success, and it writes EditHistory's
        // current bitmap, not the bitmap argument itself.
        if (imageSaver.saveBitmap(bitmap, historyIndex)) {
            new FilterSaveTask(context, EditHistory.getInstance().getCurrentBitmap(context),
                    ImageUtils.getEditFormatRank(context), true, this).save();
        }
    }

    @Override
    public void onSaveSuccess(final String path) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(context, getString(R.string.image_save_success, path));

                Intent filterIntent = new Intent(context, MainEditActivity.class);
                filterIntent.putExtra("intent_path_edit_image", path);
                filterIntent.setData(Uri.parse("file://" + path));
                startActivity(filterIntent);
                finish();
            }
        });
    }

    @Override
    public void onSaveError() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToastRes(context, R.string.save_error);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared SelectionState singleton after the base teardown.
        SelectionState.getInstance().reset();
    }
}
