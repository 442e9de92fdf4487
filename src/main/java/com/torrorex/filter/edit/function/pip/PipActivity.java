/*
 * Runs the picture-in-picture editing screen. The current edit-history bitmap and a mutable
 * ARGB_8888 copy of it are cached in a CollageEngine, templates are loaded through TemplateLoader,
 * and the chosen template is drawn in a CollageView with a horizontal template list and a
 * parameter tab whose slider sets the blur level of the second cell. Each template load carries a
 * tag ("init", "more" or "restore"), and PipResultListener routes each result through
 * ResCenterHelper and EditState, so a return from the download center or a recreated activity
 * reselects the right template. On apply, the preview is either saved directly or every cell's
 * bounds, transform, image id, size and mask are packed into arrays and sent to an EditEngine,
 * whose results come back as handler messages in onEditMessage. When a cached save ad exists, the
 * new history step is committed only after both the engine result and the dialog confirmation have
 * arrived.
 */
package com.torrorex.filter.edit.function.pip;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.edit.FilterSaveTask;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.edit.function.BottomOperaterBaseActivity;
import com.torrorex.filter.edit.function.collage.CallbackGroup;
import com.torrorex.filter.edit.function.collage.CollageCell;
import com.torrorex.filter.edit.function.collage.CollageEngine;
import com.torrorex.filter.edit.function.collage.CollageMenu;
import com.torrorex.filter.edit.function.collage.CollageTemplate;
import com.torrorex.filter.edit.function.collage.CollageView;
import com.torrorex.filter.edit.function.collage.FiltersView;
import com.torrorex.filter.edit.function.collage.ItemInfo;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.face.ImageProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.resdownload.manager.ResDownloadManager;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.game.ad.data.GameAdPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 画中画功能界面
 */
public class PipActivity extends BottomOperaterBaseActivity {
    //region 消息

    private static final int MSG_UPDATE_PREVIEW = 77;
    /**
     * Handled with an Object[] of {CollageCell, Bitmap}: the bitmap is put into that cell and the
     * preview is not reloaded.
     */
    private static final int MSG_SET_FRAME_BITMAP = 78;
    /**
     * Also carries {CollageCell, Bitmap}, but the handler sets it as the cell's filtered bitmap
     * and then reloads the preview; a null or one-element array is ignored.
     */
    private static final int MSG_UPDATE_FRAME_BITMAP = 79;

    //endregion

    //region 常量
    private static final int REQUEST_PICK_IMAGE = 991;               // 加图回调，选择图片后应用
    //endregion

    //region 参数集
    private CollageMenu menuBar;
    /**
     * Horizontal list built in getBottomView; its adapter is replaced on every template load.
     */
    private RecyclerView templateList;
    //endregion

    //region 资源

    private ResCenterHelper resCenterHelper;
    /**
     * Loads templates asynchronously and reports them to PipResultListener together with the tag
     * passed to loadTemplates.
     */
    private TemplateLoader pipManager;
    /**
     * Created anew in each onLoaded call; its item 0 is the "more" placeholder, so real templates
     * start at position 1.
     */
    private TemplateAdapter templateAdapter;

    /**
     * Holds the layout, the cell images and the cached bitmaps for the two source photos; every
     * preview reload draws from it.
     */
    private CollageEngine collageController2;
    /**
     * Shared by the restore logic, onSaveInstanceState and template selection; templateId is
     * rewritten by selectTemplateWithSort on each template switch.
     */
    private EditState state;
    /**
     * The active tab is shown in the deep black color and the other in the shallow one; each click
     * swaps them.
     */
    private TextView templateTab, paramsTab;
    /**
     * Parameter panel holding the slider value text; the params tab makes it the operation view.
     */
    private ViewGroup paramsLayout;
    /**
     * Filter panel; it works on the cell held by menuBar through FiltersListener.
     */
    private FiltersView filtersView3;
    /**
     * 合成图操作页面
     */
    private CollageView previewView;
    /**
     * Shows the slider value while dragging; it changes on every progress step, not only on
     * release.
     */
    private TextView valueText;
    /**
     * Slider overlay placed over centerContainer; its "touch" tag is how the tabs detect whether
     * it is already attached.
     */
    private TouchProgressView progressView;
    //endregion
    int pendingTemplateId;
    /**
     * Set by whichever of the engine success (4401 with code 0) or the dialog confirmation (4404)
     * arrives first, so the second of the two commits the step.
     */
    protected boolean shownOnce;
    /**
     * True when addTabView found a cached save ad and showed the confirm dialog; a successful
     * result must then wait for the confirmation.
     */
    protected boolean adRequested;
    /**
     * Stays -1 until the slider is first released; onItemClick puts the slider back to this value
     * after a template switch only when it is above 0.
     */
    private int selectedProgress = -1;

    /**
     * Runs on every return to the screen; ResCenterHelper acts only when the download center was
     * opened from here.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 从下载中心返回时刷新模板
        resCenterHelper.onResumeCheck();
    }

    @Override
    protected String getTitleText() {
        // The title is always the picture-in-picture string, whatever titleRes holds.
        return getResources().getString(R.string.download_title_pip);
    }

    /**
     * Prepares the two photos and the helpers before the views are built, and returns false when
     * history has no usable bitmap or the copy fails. Template loading continues asynchronously:
     * after cachePhotosAsync finishes, templates load with the "init" tag, or with "restore" after
     * recreation.
     */
    @Override
    protected boolean checkArguments(Bundle savedInstanceState) {
        // 设置标题
        titleRes = getIntent().getIntExtra("intent_edit_image_title", 0);
        // Both extras at their defaults (0 and -1) mean the screen was opened directly with an
        // image path, so it starts its own edit session and uses index 0; addCenterView then saves
        // the result itself instead of finishing.
        filterIndex = getIntent().getIntExtra("intent_edit_image_type", -1);

        // 接收选择的资源库中资源
        ResourceItem item = SelectionState.getInstance().getSelectedItem();

        // A resource chosen elsewhere is remembered so the first unhandled template load can
        // preselect it.
        if (item != null) {
            pendingTemplateId = item.id;
        }

        if (titleRes == 0 && filterIndex == -1) {
            titleRes = R.string.download_title_pip;
            filterIndex = 0;
            String path = getIntent().getStringExtra("intent_path_edit_image");
            EditHistory.getInstance().startSession(context, path, context.getString(R.string.original));
        }

        // The current history bitmap and a mutable ARGB_8888 copy of it become the two photos the
        // collage uses.
        Bitmap srcBitmap = EditHistory.getInstance().getCurrentBitmap(context);
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            return false;
        }

        Bitmap destBitmap = null;
        try {
            // Exceptions and errors such as OutOfMemoryError are both caught; a failed copy leaves
            // destBitmap null and the screen refuses to open.
            destBitmap = srcBitmap.copy(Bitmap.Config.ARGB_8888, true);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }

        if (destBitmap == null || destBitmap.isRecycled()) {
            return false;
        }

        List<Bitmap> bitmaps = new ArrayList<>();
        bitmaps.add(srcBitmap);
        bitmaps.add(destBitmap);
        pipManager = new TemplateLoader(context, new PipResultListener());
        state = new EditState();
        // Marked now, before the photos finish caching, so onResumeCheck cannot start a "more"
        // reload ahead of the restore load.
        state.restoring = savedInstanceState != null;
        resCenterHelper = new ResCenterHelper();
        collageController2 = new CollageEngine(context);

        // Templates are loaded only from this callback, so no template is applied before both
        // photos are cached.
        collageController2.cachePhotosAsync(bitmaps, new CollageEngine.CollageCallback() {
            @Override
            public void onLoaded() {
                // The local list only carries the photos into this call and is emptied once
                // caching is done.
                bitmaps.clear();
                if (savedInstanceState == null) {
                    pipManager.loadTemplates("init");
                    return;
                }
                // The values come from onSaveInstanceState; templateId and frameId default to -1
                // and photoSort to null when missing.
                state.restoring = true;
                state.templateId = savedInstanceState.getInt("templateId", -1);
                state.frameId = savedInstanceState.getInt("frameId", -1);
                state.photoSort = savedInstanceState.getIntArray("photoSort");

                // A resource picked in the download center before recreation replaces the saved
                // template and drops the saved photo order and image.
                resCenterHelper.resetTemplateFromRes(state);

                pipManager.loadTemplates("restore");

            }
        });
        // Must run before any apply, since needsEffect and addTabView read the positionBuffer and
        // imageSaver set here.
        addBottomView();
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Inflated once and reused each time the params tab is selected.
        paramsLayout = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_pip_bottom_param, centerContainer, false);
        valueText = (TextView) paramsLayout.findViewById(R.id.value);
        progressView = new TouchProgressView(this);
        // The tag lets both tab clicks find this view inside centerContainer with findViewWithTag.
        progressView.setTag("touch");
        progressView.setProgressListener(new TouchProgressView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                // Only the label follows the drag; the blur is changed on release.
                valueText.setText("" + progress);
            }

            @Override
            public void onProgressFinished(int progress) {
                // The indicator is shown before the work starts; if starting it throws, the
                // indicator is dismissed here, otherwise the MSG_UPDATE_PREVIEW handler dismisses
                // it.
                if (progressHelper != null) {
                    progressHelper.show();
                }
                try {
                    applyFrameProgress(progress);
                } catch (Throwable e) {
                    if (progressHelper != null) {
                        progressHelper.dismiss();
                    }
                }
            }
        });

        // 滤镜界面监听
        filtersView3 = getFiltersView();
        // Filter results for one cell or for all items come back through FiltersListener.
        filtersView3.setApplyListener(new FiltersListener());
        // 菜单界面初始化

        menuBar = getCollageController();
        // Menu actions for the selected cell (filter, add picture, reset) go to MenuListener.
        menuBar.setMenuItemClickListener(new MenuListener());

        // Shown while the photos cache and the templates load; onLoadFailed dismisses it and
        // closes the screen if loading fails.
        progressHelper.show();
    }

    /**
     * Sets the blur level of the second cell (index 1) on a worker thread, then asks the handler
     * to redraw. With fewer than two cells only selectedProgress changes. Example: releasing at 30
     * sets cells.get(1).blurLevel to 30, which addTabView later sends as the eighth float of that
     * cell's block.
     */
    private void applyFrameProgress(final int progress) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (collageController2 != null && collageController2.getLayout() != null && collageController2.getLayout().cells != null && collageController2.getLayout().cells.size() > 1) {
                    CollageCell cellitem = collageController2.getLayout().cells.get(1);
                    if (cellitem != null) {
                        cellitem.blurLevel = progress;
                    }
                }
                selectedProgress = progress;
                Message message = new Message();
                message.what = MSG_UPDATE_PREVIEW;
                // The redraw goes through handler2 because previewView is a view and has to be
                // touched on the main thread.
                handler2.sendMessage(message);
            }
        }).start();
    }

    @Override
    protected void onEditMessage(Message msg) {
        // Receives results from the edit engine, the ad dialog and the worker threads of this
        // screen.
        super.onEditMessage(msg);
        switch (msg.what) {
            // Engine finished; arg1 0 means success. With a save ad pending, this and 4404 form a
            // two-event handshake: the first to arrive sets shownOnce, the second commits the step
            // and closes the dialog. Without the ad, success commits at once. A non-zero code only
            // dismisses the indicator.
            case 4401:
                final int code = msg.arg1;
                progressHelper.dismiss();
                if (code == 0) {
                    if (adRequested) {
                        if (!shownOnce) {
                            shownOnce = true;
                        } else {
                            addCenterView();
                            filterLoader.dismissDialog();
                        }
                    } else {
                        addCenterView();
                    }
                }
                break;
            // Both codes close the dialog and save a copy of the current preview rather than
            // committing a history step.
            case 4402:
            case 4403:
                filterLoader.dismissDialog();
                if (previewView != null) {
                    Bitmap bitmap = previewView.copyBitmap();
                    saveImage(bitmap);
                }

                break;

            // Posted by the ad dialog's confirm; the other half of the handshake used for code
            // 4401, in either order.
            case 4404:
                if (!shownOnce) {
                    shownOnce = true;
                } else {
                    addCenterView();
                    filterLoader.dismissDialog();
                }

                break;

            // Sent by applyFrameProgress after the blur level changes.
            case MSG_UPDATE_PREVIEW:
                progressHelper.dismiss();
                previewView.loadDocument();
                break;
            case MSG_SET_FRAME_BITMAP:
                progressHelper.dismiss();

                // obj holds {CollageCell, Bitmap} in that order.
                Object[] objs = (Object[]) msg.obj;
                CollageCell cell = (CollageCell) objs[0];

                Bitmap b = (Bitmap) objs[1];
                collageController2.setCellBitmap(cell, b);
                break;
            case MSG_UPDATE_FRAME_BITMAP:
                progressHelper.dismiss();
                Object[] objs2 = (Object[]) msg.obj;
                // Nothing changes when the message carries no cell and bitmap pair.
                if (objs2 == null || objs2.length <= 1) {
                    break;
                }
                CollageCell frame = (CollageCell) objs2[0];
                Bitmap bitmap = (Bitmap) objs2[1];
                collageController2.setCellFilterBitmap(frame, bitmap);
                previewView.loadDocument();
                break;
        }
    }

    /**
     * Commits the engine output as a new history step. When the screen started its own session
     * (filterIndex 0), the current history bitmap is saved with FilterSaveTask at the configured
     * format rank; otherwise the activity simply finishes.
     */
    private void addCenterView() {
        EditHistory.getInstance().addStep(context, filterIndex, context.getString(titleRes));
        if (filterIndex == 0) {
            int rank = ImageUtils.getEditFormatRank(context);
            new FilterSaveTask(context, EditHistory.getInstance().getCurrentBitmap(context), rank, true, this).save();
        } else {
            finish();
        }
    }

    /**
     * Maps the edit size rank to the factor passed to collage, adding 0.2 per rank from 1 to 5.
     * Example: rank 3 gives 1.6 and rank 5 gives 2; 0 or any value outside 1 to 5 gives 1.
     */
    float getScaleFactor() {
        float scaleFactor = 1;
        int rank = ImageUtils.getEditSizeRank(context);
        if (rank == 5) {
            scaleFactor = 2;
        } else if (rank == 4) {
            scaleFactor = 1.8F;
        } else if (rank == 3) {
            scaleFactor = 1.6F;
        } else if (rank == 2) {
            scaleFactor = 1.4F;
        } else if (rank == 1) {
            scaleFactor = 1.2F;
        }
        return scaleFactor;
    }

    @Override
    protected void applyEffect() {
        // When needsEffect is false the preview bitmap is saved as it is; otherwise addTabView
        // submits the layout and the result arrives later through onEditMessage.
        if (!needsEffect()) {
            // 无需特效
            if (previewView != null) {
                Bitmap bitmap = previewView.copyBitmap();
                saveImage(bitmap);
            }

            return;
        }
        addTabView();
    }

    /**
     * Depends on addBottomView having filled positionBuffer from EditHistory.lastSize before the
     * first apply.
     */
    boolean needsEffect() {
        CallbackGroup frame = collageController2.getLayout();
        if (frame != null) {
            // The two products are compared, so a change to either factor changes whether an
            // effect is needed. Example: width 3 and height 4 give 12, and positionBuffer {4,
            // 5} gives 20; 20 > 12, so this returns true. With no layout it returns false, and
            // applyEffect saves the preview directly.
            int cellUsedNumber = frame.width * frame.height;
            int photoNumber = positionBuffer[0] * positionBuffer[1];
            return photoNumber > cellUsedNumber;
        }
        return false;
    }

    /**
     * Initializes the image helpers and the fields addTabView needs: imageSaver stores the mask
     * bitmaps and supplies the cache path, and positionBuffer holds the history's last size, which
     * needsEffect compares and setRegion sends.
     */
    private void addBottomView() {
        ImageWarmer.getInstance(context).warmUp();
        imageSaver = CacheManager.getInstance(context);
        ImageProcess.init(context);
        ImagePreProcess.init(context);

        positionBuffer = EditHistory.getInstance().lastSize;
    }

    /**
     * 提交合成参数生成画中画效果图
     */
    private void addTabView() {
        // 在编辑之前启动异步编辑广告请求
        // 传递异步接收广告回调接口
        adRequested = false;
        // Both handshake flags are cleared on each submit so state left from an earlier apply
        // cannot commit this one early.
        shownOnce = false;
        // A cached SAVE ad shows the confirm dialog instead of the plain indicator; its confirm
        // posts 4404.
        if (AdSlotConfig.initMaps().hasCachedAd(AdSlotConfig.SAVE)) {
            adRequested = true;
            filterLoader.showDialog(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    handler2.sendEmptyMessage(4404);
                }
            });
        } else if (progressHelper != null) {
            progressHelper.show();
        }

        // A new engine is created per submit and reports back to this activity through
        // setCallback.
        EditEngine controller = (EditEngine) OperationFactory
                .createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        if (controller != null) {
            // 编辑历史编辑下标
            int index = EditHistory.getInstance().getCurrentIndex();
            controller.setCallback(this);
            controller.setCache(EditConstants.CacheKey.Cache_Path, imageSaver.getCachePath());
            // The engine reads the current history step and writes the one after it; for example,
            // index 2 gives source "2" and destination "3".
            controller.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(index));
            controller.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(index + 1));
            // sizeBuffer and positionBuffer are inherited; positionBuffer was set in
            // addBottomView.
            controller.setRegion(sizeBuffer[0], sizeBuffer[1], positionBuffer[0], positionBuffer[1]);

            CallbackGroup frame = collageController2.getLayout();
            // Without a layout or with no cells the method returns here and collage is never
            // called.
            if (frame == null || frame.cells == null) {
                return;
            }
            int cellCount = frame.cells.size();
            if (cellCount == 0) {
                return;
            }
            // frameInfo carries the layout's width, height and type in that order.
            int[] frameInfo = new int[]{
                    frame.width,
                    frame.height,
                    frame.type
            };
            // Each cell has a fixed slot in every array: 4 ints of bounds, 8 floats of transform,
            // 1 image id, 3 ints of index/width/height, and 1 mask key. Example: 2 cells give
            // frameData of 8, fcData of 16 and fcSize of 6. collage reads them in this cell
            // order.
            int[] frameData = new int[cellCount * 4];
            float[] fcData = new float[cellCount * 8];
            String[] fcImage = new String[cellCount];
            int[] fcSize = new int[cellCount * 3]; // index, width, height
            String[] fcMask = new String[cellCount];
            int arrayIndex = 0;
            int arrayIndex2 = 0;
            int arrayIndex3 = 0;
            // A null cell returns before collage, so no partial arrays are ever submitted.
            for (int cellIndex = 0; cellIndex < cellCount; cellIndex++) {
                CollageCell fc = frame.cells.get(cellIndex);
                if (fc == null) {
                    return;
                }
                frameData[arrayIndex] = (int) fc.rect.left;
                frameData[arrayIndex + 1] = (int) fc.rect.top;
                frameData[arrayIndex + 2] = (int) fc.rect.right;
                frameData[arrayIndex + 3] = (int) fc.rect.bottom;
                arrayIndex += 4;

                fcData[arrayIndex2] = fc.centerX;
                fcData[arrayIndex2 + 1] = fc.centerY;
                fcData[arrayIndex2 + 2] = fc.scale;
                fcData[arrayIndex2 + 3] = fc.rotate;
                fcData[arrayIndex2 + 4] = fc.getBaseCenterX();
                fcData[arrayIndex2 + 5] = fc.getBaseCenterY();
                fcData[arrayIndex2 + 6] = fc.getBaseScale();
                fcData[arrayIndex2 + 7] = fc.blurLevel;
                arrayIndex2 += 8;
                fcImage[cellIndex] = fc.itemInfo.displayId;

                fcSize[arrayIndex3] = fc.itemInfo.index;
                fcSize[arrayIndex3 + 1] = fc.itemInfo.width;
                fcSize[arrayIndex3 + 2] = fc.itemInfo.height;
                arrayIndex3 += 3;

                // The mask key depends only on the cell position, so each submit overwrites the
                // previous one. It must be stored before collage reads it by name.
                String mask = "frame_mask_" + cellIndex;
                imageSaver.saveBitmap(fc.maskBitmap, mask);
                fcMask[cellIndex] = mask;

            }

            // The two nulls and the factor from getScaleFactor come before the packed arrays; the
            // result returns through the callback set above.
            controller.collage(this,
                    null,
                    null,
                    getScaleFactor(),
                    frameInfo, frameData, fcData, fcImage, fcMask, fcSize);

        }

    }

    @Override
    protected View getTabView() {
        // Builds the two tabs; the template tab starts highlighted and the slider is not attached.
        View tabView = LayoutInflater.from(this).inflate(R.layout.view_pip_tab, centerContainer, false);
        templateTab = (TextView) tabView.findViewById(R.id.txt_template);
        paramsTab = (TextView) tabView.findViewById(R.id.txt_params);

        templateTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
        paramsTab.setTextColor(getResources().getColor(R.color.shallow_black));
        // Switching to parameters shows paramsLayout and lays the slider over the center area.
        paramsTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paramsTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
                templateTab.setTextColor(getResources().getColor(R.color.shallow_black));
                setOperationView(paramsLayout);

                // Checked by tag so the slider is added only once; adding a view that already has
                // a parent throws IllegalStateException.
                if (centerContainer.findViewWithTag("touch") == null) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressView.getLayoutParams();
                    // Layout params are null before the first attach; later attaches reuse those
                    // the view kept from an earlier add.
                    if (params == null) {
                        params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    centerContainer.addView(progressView, params);
                }
            }
        });

        // Switching back to templates shows the list and detaches the slider if it is attached.
        templateTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                templateTab.setTextColor(getResources().getColor(R.color.res_center_deep_black));
                paramsTab.setTextColor(getResources().getColor(R.color.shallow_black));
                setOperationView(templateList);

                if (centerContainer.findViewWithTag("touch") != null) {
                    centerContainer.removeView(progressView);
                }
            }
        });
        return tabView;
    }

    @Override
    protected View getBottomView() {
        // The adapter is set later, in PipResultListener.onLoaded, once templates have loaded.
        templateList = new RecyclerView(this);
        templateList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        templateList.setHasFixedSize(true);
        templateList.setItemAnimator(new DefaultItemAnimator());
        return templateList;
    }

    @Override
    protected View getCenterView() {
        // The preview reads from collageController2 and reports taps on a cell together with its
        // on-screen rectangle.
        previewView = new CollageView(context, collageController2, new CollageView.ItemEditListener() {
            @Override
            public void onItemEdit(CollageCell itemInfo, RectF rect) {
                // While the filter panel is open, tapping a cell makes it the filter target
                // instead of opening the menu.
                if (filtersView3.isPanelVisible()) {
                    menuBar.setItem(itemInfo);
                    menuBar.hide();
                    showFilterForTemplate(itemInfo.itemInfo.key);
                } else if (menuBar.isSameItem(itemInfo)) {
                    // 已选中该内容，切换菜单的显示与隐藏
                    menuBar.toggleVisibility();
                } else {
                    // 显示菜单
                    menuBar.showForItem(centerContainer, rect, itemInfo);
                }
            }
        });
        return previewView;
    }

    /**
     * 下载模板返回刷新模板
     */
    private class ResCenterHelper {

        /**
         * True from opening the download center until the next template load, since
         * handleMoreResult resets it for every tag.
         */
        boolean downloading = false;

        /**
         * Template id to select after a "more" load; -1 when none.
         */
        int pendingId = -1;

        void openResCenter() {
            // Opens the download center with from_type 3 and remembers the current template, so it
            // stays selected when nothing new is picked.
            downloading = true;
            Intent intent = new Intent(context, ResCenterActivity.class);
            intent.putExtra("from_type", 3);
            startActivity(intent);
            // 记录当前选中的资源id，下载完成后选中
            pendingId = state.templateId;
        }

        /**
         * Acts only while restoring: a current item in ResDownloadManager overrides the saved
         * template id, and the saved photo order and picked image are dropped.
         */
        void resetTemplateFromRes(EditState state) {
            if (state.restoring == false) {
                return;
            }

            // 如果从下载中心添加成功，获取到当前选择项
            ResDownloadManager resCenter = ResDownloadManager.getInstance(context);
            ResourceItem item = resCenter.getCurrentItem();
            if (item != null) {
                state.templateId = item.id;
                state.photoSort = null;
                state.imagePath = null;
            }
        }

        /**
         * Reloads with the "more" tag only after openResCenter and outside a restore; a pending
         * item from SelectionState replaces pendingId.
         */
        void onResumeCheck() {
            if (downloading && !state.restoring) {
                ResourceItem item = SelectionState.getInstance().getPendingItem();
                if (item != null) {
                    pendingId = item.id;
                }
                pipManager.loadTemplates("more");
            }
        }

        /**
         * Example: templates [more, A id 5, B id 9] with pendingId 9 select position 2; with
         * pendingId -1 position stays 1. The loop has no break, so the last matching id wins. Any
         * other tag only clears the download state and returns false.
         */
        boolean handleMoreResult(String tag, List<CollageTemplate> templates) {
            if (!TextUtils.isEmpty(tag) && tag.equals("more")) {
                // 从下载中心添加模板后选中已下载模板并清理，未找到时选中第一个模板
                int index = 0;
                int position = 1;
                for (CollageTemplate temp : templates) {
                    if (temp.id == pendingId) {
                        position = index;
                    }
                    index++;
                }
                selectTemplate(position, templates.get(position));
                reset();

                return true;
            }
            reset();
            return false;
        }

        /**
         * Clears the download state so later loads are not treated as returns from the download
         * center.
         */
        public void reset() {
            downloading = false;
            pendingId = -1;
        }
    }

    /**
     * 恢复时携带参数临时存储
     */
    private class EditState {
        /**
         * Image picked while restoring; applied to the saved cell once the restore load finishes.
         */
        public String imagePath;
        int templateId;
        /**
         * Photo order saved from getItemIndices and passed to applyTemplate on restore; null means
         * no order is kept.
         */
        int[] photoSort;
        /**
         * Index of the cell the menu had selected; -1 when none was saved.
         */
        int frameId;

        /**
         * True from recreation until the restore load is handled; while set, picked images are
         * held in imagePath.
         */
        boolean restoring = false;

        /**
         * Same search as handleMoreResult but against the saved template id, and the template is
         * applied with the saved photo order. A held image is put into the cell whose index equals
         * frameId, the last match winning.
         */
        boolean handleRestoreResult(String tag, List<CollageTemplate> templates) {
            if (!TextUtils.isEmpty(tag) && tag.equals("restore")) {
                // 为了对应onSaveInstanceSate中的templateId
                int index = 0;
                int position = 1;
                for (CollageTemplate temp : templates) {
                    if (temp.id == state.templateId) {
                        position = index;
                    }
                    index++;
                }
                selectTemplateWithSort(position, templates.get(position), state.photoSort);

                if (!TextUtils.isEmpty(state.imagePath)) {
                    CallbackGroup frame = collageController2.getLayout();
                    CollageCell selCell = null;
                    if (frame != null && frame.cells != null) {
                        for (CollageCell cell : frame.cells) {
                            // With no matching cell selCell stays null and is still passed to
                            // setCellImage.
                            if (state.frameId == cell.index) {
                                selCell = cell;
                            }
                        }
                    }
                    collageController2.setCellImage(selCell, state.imagePath);
                    previewView.loadDocument();
                }

                clearRestoreFlags();

                return true;
            }
            clearRestoreFlags();

            return false;
        }

        /**
         * Reads the activity's state field, which is this same instance. Clearing restoring sends
         * later picks straight to the cell and lets onResumeCheck reload again; templateId is
         * kept.
         */
        private void clearRestoreFlags() {
            state.restoring = false;
            state.imagePath = null;
        }
    }

    //region 底部菜单
    private class TemplateListener implements TemplateAdapter.ItemListener {

        /**
         * Selecting the current template again does nothing apart from hiding the menu and
         * clearing its cell.
         */
        @Override
        public void onItemClick(int position, CollageTemplate template) {
            // Type -1 marks the placeholder that onLoaded puts at position 0.
            if (template.type == -1) {
                resCenterHelper.openResCenter();
                return;
            }
            menuBar.hide();
            menuBar.setItem(null);

            // 不重复选择
            if (template.id != state.templateId) {
                selectTemplate(position, template);

                // Shows the last released value again after a switch; -1 means the slider was
                // never released.
                if (selectedProgress > 0) {
                    progressView.setProgress(selectedProgress);
                }
            }
        }

        /**
         * 底部图标长按移除模板
         */
        @Override
        public void onItemLongClick(int position, final CollageTemplate template) {
            // On a long press the loader processes the template; success removes it from the list.
            pipManager.applyTemplate(template, new TemplateLoader.ApplyCallback() {
                @Override
                public void onApplied() {
                    templateAdapter.removeTemplate(template);
                    if (template.id == state.templateId) {
                        // Position 1 is the first real template after the placeholder at 0.
                        selectTemplate(1, templateAdapter.items.get(1));
                    }
                }

                @Override
                public void onApplyError(int error) {
                    // Only error code 1 shows a hint; other codes are silent.
                    if (error == 1) {
                        ToastUtil.showShortToastRes(context, R.string.collage_delete_asset_res_hint);
                    }
                }
            });
        }
    }
    //endregion

    //region 选择图片
    private void pickImage() {
        // A single picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
        AlbumManager.getInstance().launchForResult(this, AlbumApi.PickMode.PICKER_SINGLE_RESULT, REQUEST_PICK_IMAGE);
    }

    /**
     * 选择图片
     *
     * @param requestCode 请求码
     * @param resultCode  返回码
     * @param data        其他数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picked path goes to the menu's cell, or is held for the restore load while
        // restoring.
        super.onActivityResult(requestCode, resultCode, data);

        // 检测请求码
        if (requestCode != REQUEST_PICK_IMAGE) {
            return;
        }
        if (data == null) {
            return;
        }
        // 获取选择图片并应用到选中框
        String path = data.getStringExtra("intent_path_edit_image");
        // During a restore the template is not applied yet, so the path waits in state.imagePath.
        if (state.restoring) {
            state.imagePath = path;
        } else {
            collageController2.setCellImage(menuBar.getItem(), path);
            previewView.loadDocument();
        }
    }
    //endregion

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // frameId is written only when a cell is selected, so a restore reads -1 otherwise.
        super.onSaveInstanceState(outState);
        outState.putInt("templateId", state.templateId);
        outState.putIntArray("photoSort", collageController2.getItemIndices());
        if (menuBar != null && menuBar.getItem() != null) {
            outState.putInt("frameId", menuBar.getItem().index);
        }
    }

    /**
     * Releases the preview bitmaps first, then the engine's layout and the engine itself.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (previewView != null) {
            previewView.recycleBitmaps();
        }
        if (collageController2 != null) {
            collageController2.releaseLayout();
            collageController2.release();
        }
    }

    /**
     * Receives every template load; the tag decides whether the download-center or restore
     * handling applies.
     */
    private class PipResultListener implements TemplateLoader.LoadListener {

        @Override
        public void onLoaded(String tag, List<CollageTemplate> templates) {
            // Placeholder with id -1 and type -1 that opens the download center; inserting it
            // shifts real templates to position 1 and up.
            CollageTemplate more = new CollageTemplate(-1, "", "");
            more.type = -1;
            templates.add(0, more);

            templateAdapter = new TemplateAdapter(context, templates, new TemplateListener());
            templateList.setAdapter(templateAdapter);

            // Both calls run on every load so each helper clears its own flags, whichever one
            // handled the tag.
            boolean result1 = resCenterHelper.handleMoreResult(tag, templates);
            boolean result2 = state.handleRestoreResult(tag, templates);

            // 下载返回或重建已处理时无需初始化选中项
            if (!result2 && !result1) {
                try {
                    // 初始化选中项的下标
                    int position = 1;
                    // Only positive ids are searched, and the first match wins here because of the
                    // break.
                    if (pendingTemplateId > 0) {
                        int i = 0;
                        for (CollageTemplate t : templates) {
                            if (t.id == pendingTemplateId) {
                                position = i;
                                break;
                            }
                            i++;
                        }
                    }
                    selectTemplate(position, templates.get(position));
                    // This listener is added only on loads that neither helper handled, which
                    // includes the "init" load.
                    templateList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                        @Override
                        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                            super.onScrolled(recyclerView, dx, dy);

                            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            int lastPosition = layoutManager.findLastVisibleItemPosition();
                            // The tip is considered only when more than ten templates exist and
                            // the last one is visible.
                            if (templates.size() > 10 && lastPosition == templates.size() - 1) {
                                if (collectGuideShown) {
                                    int kept = 0;

                                    // The collected list is stored as a JSON array string; its
                                    // length counts the collected resources, and a missing, "null"
                                    // or unparsable value leaves the count at 0.
                                    String json = com.torrorex.common.util.CacheManager.getInstance(context).get("res_local_collect_3");
                                    if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                                        try {
                                            JSONArray array = new JSONArray(json);
                                            kept = array.length();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    int totalCount = templates.size();

                                    // Clearing collectGuideShown and disabling the preference
                                    // keeps the tip from showing again; the dialog is built once
                                    // and reused.
                                    if (kept == 0 && totalCount > 6) {
                                        collectGuideShown = false;
                                        GameAdPrefs.disable(context, "guide_key_res_center_collect");
                                        if (dialog == null) {
                                            dialog = new MaterialDialog.Builder(context)
                                                    .title(R.string.tips)
                                                    .content(R.string.res_center_collect_tip)
                                                    .negativeText(R.string.cancel)
                                                    .positiveText(R.string.ok)
                                                    .onAny(new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                                                            if (dialogAction == DialogAction.NEGATIVE) {
                                                                dialog.dismiss();
                                                            } else if (dialogAction == DialogAction.POSITIVE) {
                                                                startActivity(new Intent(context, ResCenterLocalActivity.class));
                                                            }
                                                        }
                                                    })
                                                    .build();
                                        }
                                        dialog.show();
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The slider is reset to 50 after every load, including "more" and "restore".
            progressView.setProgress(50);
        }

        @Override
        public void onLoadFailed(String tag) {
            progressHelper.dismiss();
            finish();
        }
    }

    private class FiltersListener implements FiltersView.ApplyListener {

        @Override
        public Bitmap getBitmap() {
            // runOnUiThread lets this be called from any thread: it posts the show to the main
            // thread, or runs it at once when already there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHelper.show();
                }
            });
            CollageCell cell = menuBar.getItem();
            // Returns null when no cell is selected.
            return cell != null ? collageController2.getCachedBitmap(cell.itemInfo.key) : null;
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            // Applies the filtered result to the cell the menu holds and redraws.
            progressHelper.dismiss();
            collageController2.setCellFilterBitmap(menuBar.getItem(), bitmap);
            previewView.loadDocument();
        }

        @Override
        public List<Bitmap> getBitmaps() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHelper.show();
                }
            });

            ArrayList<ItemInfo> items = collageController2.getItems();
            if (items == null || items.isEmpty()) {
                return null;
            }
            List<Bitmap> bitmaps = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                bitmaps.add(collageController2.getCachedBitmap(items.get(i).key));

            }
            return bitmaps;
        }

        @Override
        public void setBitmaps(List<Bitmap> bitmaps) {
            progressHelper.dismiss();

            if (bitmaps == null || bitmaps.isEmpty()) {
                return;
            }
            ArrayList<ItemInfo> items = collageController2.getItems();
            // Bitmaps are matched to items by index, so a count mismatch skips all of them; the
            // preview is still reloaded and the slider reset to 50.
            if (items != null && !items.isEmpty() && items.size() == bitmaps.size()) {
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo item = items.get(i);
                    Bitmap bitmap = bitmaps.get(i);
                    collageController2.setItemFilterBitmap(item, bitmap);
                }
            }
            previewView.loadDocument();
            progressView.setProgress(50);
        }
    }

    private class MenuListener implements CollageMenu.MenuListener {

        @Override
        public void onFilterClick(CollageCell item) {
            if (item != null && item.itemInfo != null) {
                showFilterForTemplate(item.itemInfo.key);
            }
            menuBar.hide();
        }

        @Override
        public void onAddPicClick() {
            filtersView3.hide();
            menuBar.hide();
            pickImage();
        }

        /**
         * Rotate and both zoom actions have no effect on this screen.
         */
        @Override
        public void onRotateClick() {

        }

        @Override
        public void onZoomInClick() {

        }

        @Override
        public void onZoomOutClick() {

        }

        @Override
        public void onResetClick() {
            if (menuBar == null || menuBar.getItem() == null) {
                return;
            }
            collageController2.fitItemToCell(menuBar.getItem(), menuBar.getItem().itemInfo);
            previewView.loadDocument();
        }
    }

    private void showFilterForTemplate(String itemId) {
        // The panel is given the cached bitmap stored under the cell's item key.
        filtersView3.show();
        filtersView3.setBitmap(collageController2.getCachedBitmap(itemId));
    }

    /**
     * Applies a template without keeping any photo order.
     */
    private void selectTemplate(int position, CollageTemplate template) {
        selectTemplateWithSort(position, template, null);
    }

    /**
     * 切换模板，可指定照片顺序
     */
    private void selectTemplateWithSort(int position, CollageTemplate template, int[] preserve) {
        // Highlights the position, applies the template with the given photo order when it is
        // non-null, redraws, and records templateId, which onItemClick, onSaveInstanceState and
        // openResCenter read.
        templateAdapter.setSelectedIndex(position);
        collageController2.applyTemplate(template, preserve);
        previewView.loadDocument();
        state.templateId = template.id;
    }
}
