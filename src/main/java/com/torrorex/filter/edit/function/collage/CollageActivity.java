/*
 * Builds a multi-photo collage screen: it reads the chosen photo paths from the launching intent,
 * pads them to nine with solid-colour images, and hands them to a CollageEngine that a CollageView
 * draws. Templates are loaded asynchronously by CollageTemplateLoader; LoadCallback filters and
 * sorts them, prepends a "more" placeholder, and picks which template to select, using
 * RestoreState after a configuration change and ResCenterState after returning from the resource
 * center. Saving packs each cell's geometry into flat arrays for EditEngine, and onEditMessage
 * coordinates the engine result with an optional ad dialog before FilterSaveTask writes the file
 * and MainEditActivity is opened.
 */
package com.torrorex.filter.edit.function.collage;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.ad.AdListener2;
import com.torrorex.ad.AdResult;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.AlbumApi;
import com.torrorex.filter.album.AlbumManager;
import com.torrorex.filter.base.BaseEditActivity;
import com.torrorex.filter.dialog.ConfirmDialog;
import com.torrorex.filter.dialog.ConfirmDialogHelper;
import com.torrorex.filter.edit.FilterSaveTask;
import com.torrorex.filter.edit.MainEditActivity;
import com.torrorex.filter.edit.core.EditHistory;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.face.ImageProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.BitmapCache;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.resdownload.util.ResourcePaths2;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as click listener for the two title-bar buttons and as the save callback that
 * FilterSaveTask reports to.
 */
public class CollageActivity extends BaseEditActivity implements View.OnClickListener, FilterSaveTask.SaveCallback {

    /**
     * Request code for the single-image album picker started in pickImage and matched in
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGE = 0x5A;

    private ImageView ivLeft, ivRight;
    private RelativeLayout canvasLayout;
    private CollageView canvasView;
    private CollageMenu frameMenu;
    private RecyclerView resList;
    private CollageTemplateAdapter templateAdapter;

    private CollageEngine collageModel;
    private CollageTemplateLoader resLoader;
    /**
     * Filter panel; when it is open, tapping a cell previews that cell's bitmap instead of opening
     * the cell menu.
     */
    FiltersView filtersView;  //滤镜
    /**
     * True when the current save offered an ad; onEditMessage then waits for both the ad message
     * and the engine result before saving.
     */
    protected boolean adRequested;
    /**
     * Set by whichever of the ad message or the engine result arrives first; the second one to
     * arrive runs the save.
     */
    protected boolean adShown;     //广告显示了
    protected int editType = -1;
    protected ConfirmDialogHelper adHelper;  //确认提示以及广告
    /**
     * Number of photos the user actually picked, recorded before padding, so template filtering
     * and default selection use the real count.
     */
    int photoCount;
    /**
     * Template id preselected from SelectionState before the album opened; zero or less means no
     * preset.
     */
    int presetTemplateId;
    protected int titleResId;

    /**
     * Replaced in initProcessors by the size EditHistory reports after startSession.
     */
    private int[] canvasSize = new int[2];
    private int[] bitmapSize = new int[2];

    private RestoreState restoreState;
    private ResCenterState moreState;

    private AdSlotConfig adManager;

    private DialogHelper loadingDialog;
    BitmapCache pathStore;
    private boolean showCollectGuide;

    private MaterialDialog collectDialog = null;

    /**
     * The order matters: parseIntentImages creates collageModel, resLoader and loadingDialog,
     * which initViews and restoreOrInit use, and it starts the EditHistory session whose lastSize
     * initProcessors reads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!parseIntentImages()) {
            finish();
            return;
        }

        cacheAd();
        initViews();
        restoreOrInit(savedInstanceState);
        initProcessors();
        showCollectGuide = GameAdPrefs.isEnabled(context, "guide_key_res_center_collect");
    }

    /**
     * Starts preloading the save-slot ad only when no valid one is cached; the slot is cleared
     * first so an invalid ad is not reused, and the request asks for a 280 by 250 ad.
     */
    private void cacheAd() {
        adManager=AdSlotConfig.initMaps();
        AdResult saveAd=adManager.getLoadedAd(AdSlotConfig.SAVE);
        if (saveAd==null||!saveAd.isValid()) {
            //广告为空

            //开始加载广告
            adManager.putLoadedAd(AdSlotConfig.SAVE,null);
            Log.e("gg","开始缓存拼图广告");
            adManager.preloadAdWithCallback(context, AdSlotConfig.SAVE, 280, 250, new AdListener2() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.e("gg","缓存拼图页面广告成功");
                }
            });
        }
    }

    /**
     * Lets ResCenterState reload the template list when the user returns from the resource center.
     */
    @Override
    protected void onResume() {
        super.onResume();
        moreState.refreshAfterReturn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        } else if (v.getId() == R.id.iv_right) {
            onSave();
        }
    }

    protected void onSave() {
        saveCollage();
    }

    /**
     * The engine result and the ad confirmation can arrive in either order; for example, if 4404
     * arrives first it only marks adShown, and the later 4401 with retCode 0 runs the save and
     * closes the ad dialog. Without an ad, a successful 4401 saves at once.
     */
    @Override
    protected void onEditMessage(Message msg) {
        super.onEditMessage(msg);
        switch (msg.what) {
            case 4401:
                int retCode = msg.arg1;
                loadingDialog.dismiss();
                // A non-zero retCode only closes the loading dialog, so nothing is saved.
                if (retCode == 0) {
                    if (adRequested) {
                        if (!adShown) {
                            adShown = true;
                            return;
                        }
                        runSaveTask();
                        adHelper.dismissDialog();
                    } else {
                        runSaveTask();
                    }
                }
                break;
            // Both of these codes close the loading and ad dialogs without saving.
            case 4402:
                loadingDialog.dismiss();
                adHelper.dismissDialog();
                break;
            case 4403:
                loadingDialog.dismiss();  //存储失败关闭提示框
                adHelper.dismissDialog();
                break;
            case 4404:  //播放广告
                if(!adShown){
                    adShown=true;
                }else {
                    runSaveTask();
                    adHelper.dismissDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the collage as a new history step titled with titleResId, then saves the history's
     * current bitmap in the user's chosen format; success or failure comes back through
     * onSaveSuccess or onSaveError.
     */
    private void runSaveTask() {
        EditHistory.getInstance().addStep(context, editType, context.getString(titleResId));
        FilterSaveTask saveTask = new FilterSaveTask(context, EditHistory.getInstance().getCurrentBitmap(context)
                , ImageUtils.getEditFormatRank(context), true, this);
        saveTask.save();
    }

    private void initProcessors() {
        ImageWarmer.getInstance(context).warmUp();
        ImageProcess.init(context);
        ImagePreProcess.init(context);

        canvasSize = EditHistory.getInstance().lastSize;
    }

    /**
     * Either shows the ad confirmation dialog, whose confirm button posts 4404, or shows the
     * loading dialog; the collage render then starts in both cases.
     */
    private void saveCollage() {
        adShown = false;
        if(adManager.hasCachedAd(AdSlotConfig.SAVE)){
            //需要提示广告
            adRequested = true;
            adHelper.showDialog(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    //展示广告
                    handler2.sendEmptyMessage(4404);
                }
            });
        }else {
            adRequested = false;
            if (loadingDialog != null) loadingDialog.show();
        }


        EditEngine editEngine = (EditEngine) OperationFactory.createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        if (editEngine != null) {
            // The background is cached under the current history index and the engine is told to
            // write its output under index plus one, so for index 2 it reads "2" and writes "3".
            int index=EditHistory.getInstance().getCurrentIndex();
            pathStore.saveBitmap(collageModel.getBackgroundBitmap(),String.valueOf(index));

            editEngine.setCallback(this);
            editEngine.setCache(EditConstants.CacheKey.Cache_Path, pathStore.getCachePath());
            editEngine.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(index));
            editEngine.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(index+1));

            editEngine.setRegion(bitmapSize[0], bitmapSize[1], canvasSize[0], canvasSize[1]);
            // Each cell is flattened into parallel arrays: four ints for its rect, eight floats
            // for centre, scale, rotation, base centre, base scale and blur, and three ints for
            // item index, width and height. With three cells that gives 12 rect ints, 24 floats
            // and 9 info ints.
            CallbackGroup layout = collageModel.getLayout();
            int[] layoutInfo = new int[]{layout.width, layout.height, layout.type};
            int[] listenerRect = new int[layout.cells.size() * 4];
            float[] listenerRotates = new float[layout.cells.size() * 8];
            String[] listenerPhoto = new String[layout.cells.size()];
            int[] listenerInfo = new int[layout.cells.size() * 3];
            String[] maskPhoto = new String[layout.cells.size()];
            int index1 = 0, index2 = 0,index3=0;
            for (int i = 0; i < layout.cells.size(); i++) {
                CollageCell collageCell = layout.cells.get(i);
                listenerRect[index1++] = (int) collageCell.rect.left;
                listenerRect[index1++] = (int) collageCell.rect.top;
                listenerRect[index1++] = (int) collageCell.rect.right;
                listenerRect[index1++] = (int) collageCell.rect.bottom;
                listenerRotates[index2++] = collageCell.centerX;
                listenerRotates[index2++] = collageCell.centerY;
                listenerRotates[index2++] = collageCell.scale;
                listenerRotates[index2++] = collageCell.rotate;
                listenerRotates[index2++] = collageCell.getBaseCenterX();
                listenerRotates[index2++] = collageCell.getBaseCenterY();
                listenerRotates[index2++] = collageCell.getBaseScale();
                listenerRotates[index2++] = collageCell.blurLevel;
                listenerPhoto[i] = collageCell.itemInfo.displayId;
                listenerInfo[index3++] = collageCell.itemInfo.index;
                listenerInfo[index3++] = collageCell.itemInfo.width;
                listenerInfo[index3++] = collageCell.itemInfo.height;



                // Mask bitmaps are cached under keys built from the cell position, and the engine
                // receives those keys rather than bitmaps.
                String id = "frame_mask_" + i;
                pathStore.saveBitmap(collageCell.maskBitmap,id);
                maskPhoto[i] = id;
            }

            editEngine.collage(this, null, null, getSizeScale(), layoutInfo, listenerRect, listenerRotates, listenerPhoto, maskPhoto,listenerInfo);
        }
    }

    /**
     * Maps the edit size rank to an output multiplier: rank 5 gives 3.5, ranks 3 and 4 give 3.0,
     * rank 2 gives 2.0, and any other rank keeps 1.
     */
    float getSizeScale() {
        float sizeScale = 1;
        int rank = ImageUtils.getEditSizeRank(context);
        if (rank == 5) {
            sizeScale = 3.5f;
        } else if (rank == 3 || rank == 4) {
            sizeScale = 3.0f;
        } else if (rank == 2) {
            sizeScale = 2.0f;
        }
        return sizeScale;
    }


    /**
     * Clears the shared SelectionState so a template picked for this collage does not preset the
     * next one.
     */
    @Override
    protected void onDestroy() {
        if (canvasView != null) {
            canvasView.recycleBitmaps();
        }
        if (collageModel != null) {
            collageModel.releaseLayout();
            collageModel.release();
        }

        SelectionState.getInstance().reset();
        super.onDestroy();
    }

    /**
     * Returns false, which makes onCreate finish, when the intent carries no path list or an empty
     * one; on success it also builds the engine, template loader, loading dialog and bitmap cache.
     */
    private boolean parseIntentImages() {
        boolean result = false;
        Intent intent = getIntent();
        if (getIntent() != null) {
            titleResId = R.string.download_title_collage;
            editType= 0;

            ArrayList<String> pathList = intent.getStringArrayListExtra("intent_path_list_edit_image");
            if (pathList != null && !pathList.isEmpty()) {
                photoCount = pathList.size();
                // An item chosen in the resource center before the album sets the template to
                // preselect once the list loads.
                ResourceItem item = SelectionState.getInstance().getSelectedItem();
                if (item != null) {
                    presetTemplateId = item.id;
                }
                // Pads the list to nine paths; with four photos, five padding paths are added.
                // Each padding image is a 600 by 600 JPEG of a randomly chosen colour, named after
                // that colour, so an existing file is reused and several padding entries can share
                // one path.
                if(pathList.size()<9){
                    //不足9张时用纯色图补足
                    int width=600;
                    int height=600;
                    int[] colors=new int[]{0xFF5581A1,0xFF719AA7,0xFFA9BABD,0xFFC9D6D9,0xFF66A3A8};
                    int count=9-pathList.size();
                    for (int i=0;i<count;i++){
                        int ranColor = new Random().nextInt(colors.length);
                        String path=ResourcePaths2.getTempFramePath()+ Integer.toHexString(colors[ranColor])+".jpg";
                        File file=new File(path);
                        if(!file.exists()) {
                            Bitmap bitmap=Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);
                            Canvas canvas=new Canvas(bitmap);
                            canvas.drawColor(colors[ranColor]);
                            FileOutputStream fileOutputStream;
                            try {
                                fileOutputStream=new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                                fileOutputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        pathList.add(path);
                    }
                }
                collageModel = new CollageEngine(context, pathList);
                resLoader = new CollageTemplateLoader(context, new LoadCallback());
                loadingDialog=new DialogHelper(this);
                pathStore=com.torrorex.photo.image.engine.CacheManager.getInstance(context);
                // The history session starts from the first path, which is always a picked photo
                // because padding is appended after them.
                EditHistory.getInstance().startSession(context, pathList.get(0), context.getString(R.string.original));
                result = true;
            }
        }
        return result;
    }

    /**
     * Builds the canvas view on top of collageModel, so parseIntentImages must already have run.
     */
    private void initViews() {
        setContentView(R.layout.edit_activity_collage);

        adHelper=new ConfirmDialogHelper(this,AdSlotConfig.SAVE);

        ivLeft = (ImageView) findViewById(R.id.iv_left);
        ivRight = (ImageView) findViewById(R.id.iv_right);
        canvasLayout = (RelativeLayout) findViewById(R.id.layout_canvas);

        resList = (RecyclerView) findViewById(R.id.rv_res);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        resList.setLayoutManager(layoutManager);
        resList.setHasFixedSize(true);
        resList.setItemAnimator(new DefaultItemAnimator());

        filtersView = (FiltersView) findViewById(R.id.filters_view);
        filtersView.setApplyListener(new FilterCallback());
        filtersView.hide();

        ivLeft.setOnClickListener(this);
        ivRight.setOnClickListener(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        // A tapped cell previews its bitmap if the filter panel is open, toggles the menu if it is
        // the cell the menu already holds, and otherwise moves the menu to the new cell's button
        // bounds.
        canvasView = new CollageView(context, collageModel, new CollageView.ItemEditListener() {
            @Override
            public void onItemEdit(CollageCell item, RectF selectButtonBounds) {
                if (filtersView.isPanelVisible()) {// 如果滤镜面板是展开则显示该图片的滤镜预览
                    frameMenu.setItem(item);
                    frameMenu.hide();
                    showFilterPreview(item.itemInfo.key);
                } else if (frameMenu.isSameItem(item)) {
                    //点击同一个view
                    frameMenu.toggleVisibility();
                } else {
                    frameMenu.showForItem(canvasLayout, selectButtonBounds, item);
                }
            }
        });
        canvasLayout.removeAllViews();
        canvasLayout.addView(canvasView, lp);
        frameMenu = new CollageMenu(this);
        frameMenu.attachTo(canvasLayout);
        frameMenu.setMenuItemClickListener(new CollageMenuListener());
    }

    /**
     * Shows the loading dialog until LoadCallback finishes; the refer string "init" or "restore"
     * tells LoadCallback which selection path to use.
     */
    private void restoreOrInit(Bundle savedInstanceState) {
        loadingDialog.show();

        restoreState = new RestoreState();
        moreState = new ResCenterState();
        if (savedInstanceState == null) {
            resLoader.loadCollectedTemplates("init");
        } else {
            // Saved template, selected frame and photo order are kept until the reload completes,
            // then applied by restoreSelection.
            restoreState.restoring = true;
            restoreState.templateId = savedInstanceState.getInt("templateId", -1);
            restoreState.frameId = savedInstanceState.getInt("frameId", -1);
            restoreState.sortIds = savedInstanceState.getIntArray("photoSort");
            resLoader.loadCollectedTemplates("restore");
        }
    }

    // Save procedure callback.
    @Override
    public void onSaveSuccess(final String path) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToast(context, getString(R.string.image_save_success, path));
                Intent intent = new Intent(context, MainEditActivity.class);
                intent.putExtra("intent_path_edit_image", path);
                intent.setData(Uri.parse("file://" + path));
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onSaveError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showLongToastRes(context, R.string.save_error);
            }
        });
    }

    private void selectItem(int index, CollageTemplate template) {
        selectItem(index, template, null);
    }

    /**
     * Keeps the list highlight, the engine's layout, the canvas and restoreState.templateId in
     * step; sortIds, when given, restores a saved photo order.
     */
    private void selectItem(int index, CollageTemplate template, int[] sortIds) {
        if (templateAdapter != null) {
            templateAdapter.setSelectedIndex(index);
            resList.smoothScrollToPosition(index);
        }
        if (collageModel != null) {
            collageModel.applyTemplate(template, sortIds);
        }
        if (canvasView != null) {
            canvasView.loadDocument();
        }
        if (restoreState != null) {
            restoreState.templateId = template.id;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While a restore is pending the chosen image is only stored, because the layout is
        // rebuilt after templates load and restoreSelection then places it in the saved frame.
        if (requestCode == REQUEST_PICK_IMAGE && data != null) {
            String imagePath = data.getStringExtra("intent_path_edit_image");
            if (restoreState.restoring) {
                restoreState.pendingPath = imagePath;
            } else {
                collageModel.setCellImage(frameMenu.getItem(), imagePath);
                canvasView.loadDocument();
            }
        }
    }

    /**
     * frameId is only written when the menu holds a cell, so a restore without it reads the
     * default of -1.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("templateId", restoreState.templateId);
        outState.putIntArray("photoSort", collageModel.getItemIndices());
        if (frameMenu != null && frameMenu.getItem() != null) {
            outState.putInt("frameId", frameMenu.getItem().index);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void pickImage() {
        AlbumManager.getInstance().launchForResult(this, AlbumApi.PickMode.PICKER_SINGLE_RESULT, REQUEST_PICK_IMAGE);
    }

    private void showFilterPreview(String imagePath) {
        filtersView.show();
        filtersView.setBitmap(collageModel.getCachedBitmap(imagePath));
    }

    /**
     * Entries with type -1 are the "more" placeholder and open the resource center; a real
     * template is applied only if it differs from the current one, and the cell menu is cleared
     * first.
     */
    private class AssetItemListener implements CollageTemplateAdapter.ItemClickListener {
        @Override
        public void onItemClick(int index, CollageTemplate item) {
            if (item.type == -1) {
                CollageActivity.this.moreState.startResCenter();
            } else {
                frameMenu.hide();
                frameMenu.setItem(null);
                if (item.id != restoreState.templateId) {
                    selectItem(index, item);
                }
            }
        }

        /**
         * A long press hands the template to the loader; on success it is removed from the list,
         * and if it was the current one the first real template, at index 1 after the placeholder,
         * is selected. Failure code 1 shows a hint toast.
         */
        @Override
        public void onItemLongClick(int index, final CollageTemplate template) {
            resLoader.applyTemplate(template, new CollageTemplateLoader.ApplyListener() {
                @Override
                public void onApplied() {
                    templateAdapter.removeTemplate(template);
                    // 如果删除的为当前模板，则选中第一个.
                    if (template.id == restoreState.templateId) {
                        selectItem(1, templateAdapter.templates.get(1));
                    }
                }

                @Override
                public void onApplyFailed(int code) {
                    if (code == 1) {
                        ToastUtil.showShortToastRes(context, R.string.collage_delete_asset_res_hint);
                    }
                }
            });
        }
    }

    /**
     * Holds what onSaveInstanceState stored until the next template load consumes it.
     */
    private class RestoreState {
        boolean restoring = false;
        int templateId;
        int[] sortIds;
        int frameId;
        public String pendingPath;

        /**
         * Only acts for the "restore" refer. It falls back to index 1 when the saved id is not
         * found; for a list of placeholder, id 7 and id 9 with a saved id of 9, index 2 is chosen.
         * Returns true once a template was selected.
         */
        public boolean restoreSelection(String refer, List<CollageTemplate> assetList) {
            boolean consumed = false;
            if (!TextUtils.isEmpty(refer) && refer.equals("restore")) {
                int position = 0;
                int index = 1;
                // 查找上次选中的模板位置
                for (CollageTemplate item : assetList) {
                    if (item.id == restoreState.templateId) {
                        index = position;
                    }
                    position++;
                }
                if (index < assetList.size()) {
                    selectItem(index, assetList.get(index), restoreState.sortIds);
                    // 如果有选择上一次选中的frame，则恢复.
                    if (!TextUtils.isEmpty(restoreState.pendingPath)) {
                        // The pending image goes to the cell whose index matches the saved
                        // frameId; if none matches, cell stays null.
                        CollageCell cell = null;
                        CallbackGroup layout = collageModel.getLayout();
                        if (layout != null && layout.cells != null) {
                            for (CollageCell item : layout.cells) {
                                if (restoreState.frameId == item.index) {
                                    cell = item;
                                }
                            }
                        }
                        collageModel.setCellImage(cell, restoreState.pendingPath);
                        canvasView.loadDocument();
                    }
                    consumed = true;
                }
            }
            return consumed;
        }

        public void clearRestore() {
            restoreState.restoring = false;
            restoreState.pendingPath = null;
        }
    }

    /**
     * Remembers that the resource center was opened and which template was current, so that on
     * return the list is reloaded and the right template reselected.
     */
    private class ResCenterState {
        boolean started = false;
        int savedTemplateId = -1;

        public void startResCenter() {
            started = true;
            Intent intent = new Intent(context, ResCenterActivity.class);
            intent.putExtra("from_type", 2);
            startActivity(intent);
            savedTemplateId = restoreState.templateId;
        }

        /**
         * Does nothing unless startResCenter ran, and skips reloading while a restore is pending.
         * An item the user picked in the resource center replaces the remembered id.
         */
        public void refreshAfterReturn() {
            if (!started) {
                return;
            }
            if (!restoreState.restoring) {
                // 获取资源中心选中的资源.
                ResourceItem item = SelectionState.getInstance().getPendingItem();
                if (item != null) {
                    savedTemplateId = item.id;
                }
                resLoader.loadCollectedTemplates("more");
            }
        }

        /**
         * Returns true for any "more" load even when no entry could be selected, which stops
         * LoadCallback from applying its default choice.
         */
        public boolean selectMore(String refer, List<CollageTemplate> assetList) {
            if (!TextUtils.isEmpty(refer) && refer.equals("more")) {
                int position = 0;
                int index = 1;
                // 从资源中心恢复选择的模板Id
                for (CollageTemplate item : assetList) {
                    if (item.id == savedTemplateId) {
                        index = position;
                    }
                    position++;
                }
                if (index < assetList.size()) {
                    selectItem(index, assetList.get(index));
                }
                return true;
            }
            return false;
        }

        public void reset() {
            started = false;
            savedTemplateId = -1;
        }
    }

    /**
     * Runs each time the template list loads, and the refer tag decides whether restore, return
     * from the resource center, or the default rule chooses the template.
     */
    private class LoadCallback implements CollageTemplateLoader.LoadListener {
        @Override
        public void onLoaded(String refer, int typeId, int pageIndex, final List<CollageTemplate> assetList) {

            // Placeholder entry with type -1, inserted at position 0 after sorting, so real
            // templates start at index 1.
            CollageTemplate item = new CollageTemplate(-1, "", "");
            item.type = -1;
            // 若照片数量大于0，则删除掉格子数少于所选图片数量的
            if (photoCount > 0) {
                for (Iterator<CollageTemplate> iterator = assetList.iterator(); iterator.hasNext(); ) {
                    CollageTemplate template = iterator.next();
                    if (template.grids != null && template.grids.size() < photoCount) {
                        iterator.remove();
                    }
                }
            }

            // 按照size升序排序
            Collections.sort(assetList, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTemplates((CollageTemplate) lhs, (CollageTemplate) rhs);
                }

                public int compareTemplates(CollageTemplate lhs, CollageTemplate rhs) {
                    return (lhs.grids == null ? 0 : lhs.grids.size()) - (rhs.grids == null ? 0 : rhs.grids.size());
                }
            });
            // 设置自定义位置
            assetList.add(0, item);

            templateAdapter = new CollageTemplateAdapter(context, assetList, new AssetItemListener());
            resList.setAdapter(templateAdapter);
            resList.clearOnScrollListeners();
            // Offers the collect guide once: when more than 20 entries are listed, the last one is
            // visible, the guide flag is still on and the stored collection list is empty or
            // unreadable. The flag and the stored preference are turned off before the dialog is
            // shown.
            resList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int lastVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    if (assetList.size() > 20 && lastVisibleItemPosition == assetList.size() - 1 && showCollectGuide) {
                        int count=0;
                        String collectStr = CacheManager.getInstance(context).get("res_local_collect_2");
                        if (!TextUtils.isEmpty(collectStr) && !"null".equals(collectStr)) {
                            try {
                                JSONArray jsonArray = new JSONArray(collectStr);
                                count=jsonArray.length();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if(count==0) {
                            showCollectGuide = false;
                            GameAdPrefs.disable(context, "guide_key_res_center_collect");
                            if (collectDialog == null) {
                                collectDialog = new MaterialDialog.Builder(context).title(R.string.tips).content(R.string.res_center_collect_tip).negativeText(R.string.cancel).positiveText(R.string.ok).onAny(new MaterialDialog.SingleButtonCallback() {
                                    // Cancel closes the dialog; OK opens the local resource
                                    // center.
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        if (which == DialogAction.NEGATIVE) {
                                            collectDialog.dismiss();
                                        } else if (which == DialogAction.POSITIVE) {
                                            startActivity(new Intent(context, ResCenterLocalActivity.class));
                                        }
                                    }
                                }).build();
                            }
                            collectDialog.show();
                        }
                    }
                }
            });

            boolean restored = restoreState.restoreSelection(refer, assetList);
            boolean selectedMore = moreState.selectMore(refer, assetList);
            // Default choice when neither restore nor resource-center return applied: the preset
            // template if it is in the list, else the first template whose grid count equals
            // photoCount, else index 1. The catch absorbs an out-of-range index when only the
            // placeholder entry is left.
            if (!restored && !selectedMore) {
                try {
                    if (presetTemplateId > 0) {
                        int selectId = 1;
                        for (int i = 0; i < assetList.size(); ++i) {
                            if (assetList.get(i).id == presetTemplateId) {
                                selectId = i;
                                break;
                            }
                        }
                        selectItem(selectId, assetList.get(selectId));
                    } else if (photoCount > 0) {
                        // 选中相应数量图的版式
                        int idx = 1;
                        for (int i = 0; i < assetList.size(); ++i) {
                            if (assetList.get(i).grids != null && assetList.get(i).grids.size() == photoCount) {
                                idx = i;
                                break;
                            }
                        }
                        selectItem(idx, assetList.get(idx));
                    } else {
                        selectItem(1, assetList.get(1));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Both states are cleared after every successful load, so a later reload starts from
            // the default path.
            moreState.reset();
            restoreState.clearRestore();
            loadingDialog.dismiss();
        }

        /**
         * The screen cannot work without templates, so a failed load closes it.
         */
        @Override
        public void onLoadFailed(String refer, int typeId, int pageIndex) {
            loadingDialog.dismiss();
            finish();
        }
    }

    /**
     * Rotate and zoom items have empty handlers; reset refits the menu's current cell image into
     * its cell.
     */
    private class CollageMenuListener implements CollageMenu.MenuListener {
        @Override
        public void onFilterClick(CollageCell item) {
            showFilterPreview(item.itemInfo.key);
            frameMenu.hide();
        }

        @Override
        public void onAddPicClick() {
            filtersView.hide();
            frameMenu.hide();
            pickImage();
        }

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
            if (frameMenu != null && frameMenu.getItem() != null) {
                collageModel.fitItemToCell(frameMenu.getItem(), frameMenu.getItem().itemInfo);
                canvasView.loadDocument();
            }
        }
    }

    /**
     * Gives the filter panel the cached bitmap of the menu's current cell, or of every item, and
     * writes filtered results back into collageModel before redrawing the canvas.
     */
    private class FilterCallback implements FiltersView.ApplyListener {
        @Override
        public Bitmap getBitmap() {
            // The loading dialog is shown through runOnUiThread, since the dialog has to be shown
            // on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
            CollageCell currentItem = frameMenu.getItem();
            return currentItem != null ? collageModel.getCachedBitmap(currentItem.itemInfo.key) : null;
        }

        @Override
        public void setBitmap(Bitmap bitmap) {
            loadingDialog.dismiss();
            collageModel.setCellFilterBitmap(frameMenu.getItem(), bitmap);
            canvasView.loadDocument();
        }

        @Override
        public List<Bitmap> getBitmaps() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.show();
                }
            });
            // Copies the engine's item list before reading the cached bitmap for each key, so the
            // returned list follows the item order; an empty or missing list returns null.
            ArrayList<ItemInfo> infoList = collageModel.getItems();
            if (infoList != null) {
                List<ItemInfo> items = new ArrayList<ItemInfo>();
                items.addAll(infoList);
                if (!items.isEmpty()) {
                    List<Bitmap> result = new ArrayList<Bitmap>();
                    for (int i = 0; i < items.size(); i++) {
                        result.add(collageModel.getCachedBitmap(items.get(i).key));
                    }
                    return result;
                }
            }
            return null;
        }

        @Override
        public void setBitmaps(List<Bitmap> replacements) {
            loadingDialog.dismiss();
            if (replacements != null && !replacements.isEmpty()) {
                ArrayList<ItemInfo> infoList = collageModel.getItems();
                // Replacements are applied only when their count equals the item count, matched by
                // position; the canvas is still reloaded for any non-empty list.
                if (infoList != null && !infoList.isEmpty() && infoList.size() == replacements.size()) {
                    for (int i = 0; i < infoList.size(); ++i) {
                        collageModel.setItemFilterBitmap(infoList.get(i), replacements.get(i));
                    }
                }
                canvasView.loadDocument();
            }
        }
    }
}
