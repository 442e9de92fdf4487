/*
 * Places the single current edit image into a photo frame, lets the user move, filter or replace
 * it, and renders the framed result. checkArguments caches the bitmap from EditHistory in
 * CollageEngine, then asks FrameManager for the frames; FrameLoadCallback fills the horizontal
 * list and picks which frame to show, deferring to RestoreState after the activity is recreated
 * and to MoreState after a trip to the resource center. Every frame change goes through
 * selectFrame, which applies the template and reloads the CollageView. On apply, either the
 * on-screen bitmap is saved or the cell data is packed into flat arrays for an EditEngine collage
 * operation. The engine's messages arrive in onEditMessage, which records the history step,
 * coordinating with an optional ad dialog through adPending and firstLoadDone.
 */
package com.torrorex.filter.edit.function.photoframe;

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
import android.view.View;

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
import com.torrorex.filter.edit.function.collage.LayerInfo;
import com.torrorex.filter.util.ImageUtils;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.face.ImageProcess;
import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.ImagePreProcess;
import com.torrorex.photo.image.effect.ImageWarmer;
import com.torrorex.photo.image.engine.CacheManager;
import com.torrorex.photo.image.engine.EditEngine;
import com.torrorex.photo.image.engine.OperationFactory;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.manager.ResDownloadManager;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.activity.ResCenterActivity;
import com.torrorex.photo.resdownload.ui.activity.ResCenterLocalActivity;
import com.torrorex.game.ad.data.GameAdPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 带相框的拼接
 */

public class PhotoFrameActivity extends BottomOperaterBaseActivity {


    /**
     * Replaced by the array from EditHistory in addCenterView; initAd compares its area with the
     * layout, and addBottomView passes it as the region size.
     */
    private int[] previewSize = new int[2];
    /**
     * Origin of the region handed to the edit engine together with previewSize.
     */
    private int[] previewOffset = new int[2];
    /**
     * Matches picker results in onActivityResult to the request sent by openImagePicker.
     */
    private static final int REQUEST_PICK_IMAGE = 991;
    private CollageEngine collageManager;
    private CollageView frameView;
    private CollageMenu bottomMenu;
    private FiltersView filtersView2;
    private FrameManager frameManager;
    private RecyclerView frameList;
    private FrameAdapter frameAdapter;

    /**
     * Id of a frame preselected through SelectionState; FrameLoadCallback searches for it only
     * when it is positive.
     */
    int presetFrameId;
    /**
     * Together with adPending this forms a two-step gate: when the ad dialog is shown, both the
     * render result (4401) and the dialog confirmation (4404) must arrive, in either order, before
     * addTabView runs.
     */
    protected boolean firstLoadDone;
    protected boolean adPending;

    private RestoreState restoreState;
    private MoreState moreState;

    @Override
    protected String getTitleText() {
        return getResources().getString(R.string.download_title_frame);
    }


    @Override
    protected boolean checkArguments(final Bundle bundle) {
        titleRes = getIntent().getIntExtra("intent_edit_image_title", 0);
        filterIndex = getIntent().getIntExtra("intent_edit_image_type", -1);
        // A selected resource item only changes presetFrameId; it does not apply the frame by
        // itself.
        final ResourceItem resourceItem = SelectionState.getInstance().getSelectedItem();
        if (resourceItem != null) {
            presetFrameId = resourceItem.id;
        }
        // Neither extra present means the screen was opened directly, so it falls back to the
        // frame title and index 0 and starts a fresh EditHistory session from the image path in
        // the intent.
        if (titleRes == 0 && filterIndex == -1) {
            titleRes = R.string.download_title_frame;
            filterIndex = 0;
            String imagePath = getIntent().getStringExtra("intent_path_edit_image");
            EditHistory.getInstance().startSession(context, imagePath, context.getString(R.string.original));
        }
        Bitmap sourceBitmap = EditHistory.getInstance().getCurrentBitmap(context);
        // Without a usable bitmap (null or recycled), false is returned before any engine, manager
        // or state object is created.
        if (null == sourceBitmap || sourceBitmap.isRecycled()) {
            return false;
        }

        final List<Bitmap> list = new ArrayList<Bitmap>();
        list.add(sourceBitmap);
        // Both states must exist before caching starts, because the completion callback writes
        // into them.
        restoreState = new RestoreState();
        moreState = new MoreState();
        collageManager = new CollageEngine(context);
        frameManager = new FrameManager(context, new FrameLoadCallback());
        // Frames are requested only after the photo is cached: with action "init" on a fresh
        // start, or "restore" when a saved bundle exists; that action string later tells
        // FrameLoadCallback which handler applies.
        collageManager.cachePhotosAsync(list,
                new CollageEngine.CollageCallback() {

                    @Override
                    public void onLoaded() {
                        // The temporary list only held the bitmap for caching, so it is cleared
                        // once caching is done.
                        list.clear();
                        if (bundle == null) {
                            frameManager.reloadFrames("init");
                            return;
                        }
                        restoreState.restoring = true;
                        restoreState.photoFrameId = bundle
                                .getInt("photoFrameId", -1);
                        restoreState.frameId = bundle.getInt("frameId", -1);
                        restoreState.photoSort = bundle.getIntArray("photoSort");
                        // Runs while restoring is true, so a downloaded item that
                        // ResDownloadManager reports as current overrides the saved frame id and
                        // drops the saved photo order.
                        moreState.applyDownloadedFrame(restoreState);
                        frameManager.reloadFrames("restore");
                    }
                });
        addCenterView();
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        filtersView2 = getFiltersView();
        filtersView2.setApplyListener(new FilterCallback());
        filtersView2.hideAllButton();
        bottomMenu = getCollageController();
        bottomMenu.setMenuItemClickListener(new MenuClickListener());
        // The spinner stays up until FrameLoadCallback finishes or reports an error.
        progressHelper.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the frames only after a trip to the resource center started by MoreState.
        moreState.onResumeRefresh();
    }


    @Override
    protected void applyEffect() {
        // When initAd is true the framed image is rendered at full size through the edit engine;
        // otherwise the view's own bitmap copy is saved as the result.
        if (initAd()) {
            addBottomView();
        } else if (frameView != null) {
            saveImage(frameView.copyBitmap());
        }
    }


    /**
     * Compares the preview pixel area with width * height of the current layout. For example,
     * a 1080x1440 preview gives 1555200, and the result is true only when that area is larger than
     * the product. With no layout loaded the result is false.
     */
    boolean initAd() {
        boolean big = false;
        CallbackGroup template = collageManager.getLayout();
        if (template != null) {
            int pic = template.width * template.height;
            big = previewSize[0] * previewSize[1] > pic;
        }
        return big;
    }

    private void addCenterView() {
        ImageWarmer.getInstance(context).warmUp();
        imageSaver = CacheManager.getInstance(context);// 缓存管理类
        ImageProcess.init(context);
        ImagePreProcess.init(context);
        // The array reference from EditHistory is assigned, not copied, so previewSize reflects
        // that object from here on.
        previewSize = EditHistory.getInstance().lastSize;
    }

    private void addBottomView() {
        // Both gate flags are reset on every apply so a previous run cannot satisfy the new one.
        adPending = false;
        firstLoadDone = false;
        // With a cached SAVE ad the dialog is shown and its confirmation posts message 4404;
        // without one, only the spinner is shown.
        if (AdSlotConfig.initMaps().hasCachedAd(AdSlotConfig.SAVE)) {
            adPending = true;
            filterLoader.showDialog(new ConfirmDialog.OnConfirmListener() {
                @Override
                public void onConfirm() {
                    handler2.sendEmptyMessage(4404);
                }
            });
        } else if (progressHelper != null) {
            progressHelper.show();
        }
        EditEngine edit = (EditEngine) OperationFactory.createRemoteOperation(context, EditConstants.OpType.OP_EDITJAVA);
        // A null operation ends the apply without rendering.
        if (null == edit) {
            return;
        }
        // Source and destination cache keys are the current history index and the next one; at
        // index 3, for example, the engine reads "3" and writes "4".
        int head = EditHistory.getInstance().getCurrentIndex();
        edit.setCallback(this);
        edit.setCache(EditConstants.CacheKey.Cache_Path, imageSaver.getCachePath());
        edit.setCache(EditConstants.CacheKey.Cache_Src, String.valueOf(head));// 原图
        edit.setCache(EditConstants.CacheKey.Cache_Dest, String.valueOf(head + 1));// 编辑后的图
        edit.setRegion(previewOffset[0], previewOffset[1], previewSize[0], previewSize[1]);

        CallbackGroup template = collageManager.getLayout();
        // Without a layout, or with a null or empty cell list, nothing is sent to the engine.
        if (template == null) {
            return;
        }
        List<CollageCell> cells = template.cells;
        if (null == cells) {
            return;
        }
        int size = cells.size();
        if (0 == size) {
            return;
        }
        int[] templateParams = new int[]{template.width,
                template.height, template.type};

        // Per-cell data goes into flat arrays with fixed strides: 4 ints of bounds, 8 floats of
        // placement and 3 ints of item info, so cell i starts at 4i, 8i and 3i; cell 2's scale,
        // for example, is at allParams[18].
        int[] allCoords = new int[4 * size];
        float[] allParams = new float[8 * size];
        int[] allItems = new int[3 * size];
        String[] showIds = new String[size];
        String[] filterKeys = new String[size];
        CollageCell cell;
        // bounds
        int ct = 0;
        int at = 0;
        int it = 0;
        for (int i = 0; i < size; i++) {
            cell = cells.get(i);
            // bounds
            allCoords[ct] = (int) cell.rect.left;
            allCoords[ct + 1] = (int) cell.rect.top;
            allCoords[ct + 2] = (int) cell.rect.right;
            allCoords[ct + 3] = (int) cell.rect.bottom;
            ct += 4;

            // params
            allParams[at] = cell.centerX;
            allParams[at + 1] = cell.centerY;
            allParams[at + 2] = cell.scale;
            allParams[at + 3] = cell.rotate;
            allParams[at + 4] = cell.getBaseCenterX();
            allParams[at + 5] = cell.getBaseCenterY();
            allParams[at + 6] = cell.getBaseScale();
            allParams[at + 7] = cell.blurLevel;
            at += 8;
            // bitmaps
            showIds[i] = cell.itemInfo.displayId;
            allItems[it] = cell.itemInfo.index;
            allItems[it + 1] = cell.itemInfo.width;
            allItems[it + 2] = cell.itemInfo.height;
            it += 3;
            // Each cell's mask is written to the cache under "frame_mask_" plus the cell index,
            // and the engine receives only these keys.
            String key = "frame_mask_" + i;
            imageSaver.saveBitmap(cell.maskBitmap, key);
            filterKeys[i] = key;
        }
        // The width factor from initViews is passed along with the packed cell data.
        edit.collage(this, null, null, initViews(), templateParams, allCoords, allParams, showIds, filterKeys, allItems);

    }

    /**
     * Maps edit size ranks 1 to 5 to factors 1.2 to 2.0 in steps of 0.2, so rank 3 gives 1.6; any
     * other rank, including 0, keeps 1.0.
     */
    float initViews() {
        float width_f = 1.0f;
        int widthRank = ImageUtils.getEditSizeRank(context);
        if (widthRank == 5) {
            width_f = 2.0f;
        } else if (widthRank == 4) {
            width_f = 1.8f;
        } else if (widthRank == 3) {
            width_f = 1.6f;
        } else if (widthRank == 2) {
            width_f = 1.4f;
        } else if (widthRank == 1) {
            width_f = 1.2f;
        }
        return width_f;
    }

    @Override
    protected View getCenterView() {
        frameView = new CollageView(context, collageManager,
                new CollageView.ItemEditListener() {
                    // With the filter panel open, a tap retargets the filters to the tapped cell;
                    // tapping the cell the menu already belongs to toggles the menu; any other tap
                    // opens the menu anchored at the selected rect.
                    @Override
                    public void onItemEdit(CollageCell item, RectF selected) {
                        if (filtersView2.isPanelVisible()) {
                            bottomMenu.setItem(item);
                            bottomMenu.hide();
                            refreshFilters(item.itemInfo.key);
                            return;
                        }
                        if (bottomMenu.isSameItem(item)) {
                            bottomMenu.toggleVisibility();
                            return;
                        }
                        bottomMenu.showForItem(centerContainer, selected, item);
                    }
                });
        return frameView;
    }

    @Override
    protected View getTabView() {
        // This screen has no tab row.
        return null;
    }

    @Override
    protected View getBottomView() {
        // The adapter is attached later, once FrameLoadCallback receives the frames.
        frameList = new RecyclerView(this);
        frameList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        frameList.setHasFixedSize(true);
        frameList.setItemAnimator(new DefaultItemAnimator());
        return frameList;
    }

    @Override
    protected void onEditMessage(Message msg) {
        super.onEditMessage(msg);
        switch (msg.what) {
            case 4401:// 最终生成图片
                // An arg1 of 0 means success; any other value only dismisses the spinner.
                int errorCode = msg.arg1;
                progressHelper.dismiss();
                if (0 == errorCode) {
                    // While the ad is pending, the first of 4401 and 4404 to arrive only sets
                    // firstLoadDone, and the second records the step and closes the dialog.
                    if (adPending) {// 播放广告
                        if (!firstLoadDone) {
                            firstLoadDone = true;
                        } else {
                            addTabView();
                            filterLoader.dismissDialog();
                        }
                    } else {
                        addTabView();
                    }
                }
                break;
            // Both codes fall back to saving the on-screen bitmap copy, as applyEffect does when
            // no render is needed.
            case 4402:
            case 4403:
                progressHelper.dismiss();
                filterLoader.dismissDialog();
                if (frameView != null) {
                    saveImage(frameView.copyBitmap());
                }
                break;
            case 4404:
                if (!firstLoadDone) {
                    firstLoadDone = true;
                } else {
                    addTabView();
                    filterLoader.dismissDialog();
                }
                break;
        }

    }

    private void addTabView() {
        // Records the rendered step in EditHistory; in the direct-open case (filterIndex 0) the
        // current bitmap is saved through FilterSaveTask, otherwise the activity finishes.
        EditHistory.getInstance().addStep(context, filterIndex, context.getString(titleRes));
        if (filterIndex == 0) {
            new FilterSaveTask(context, EditHistory.getInstance().getCurrentBitmap(context), ImageUtils.getEditFormatRank(context), true, this).save();
        } else {
            finish();
        }
    }

    private void selectFrame(int position, PhotoFrameInfo item) {
        selectFrame(position, item, null);
    }

    /**
     * A null order lets the engine use its default photo order; restore passes the saved photoSort
     * instead.
     */
    private void selectFrame(int position, PhotoFrameInfo item, int[] orders) {
        frameAdapter.setSelectedPosition(position);
        collageManager.applyTemplate(
                FrameConverter.toCollageItem(item), orders);
        frameView.loadDocument();
        // photoFrameId doubles as the id of the frame on screen, which click handling, deletion
        // and onSaveInstanceState all rely on.
        restoreState.photoFrameId = item.frameId;
    }

    private class FrameLoadCallback implements FrameManager.FrameLoadListener {
        @Override
        public void onLoaded(final String action, final List<PhotoFrameInfo> frames) {
            // A TYPE_MORE entry is inserted at index 0 of the received list, so the real frames
            // start at index 1.
            PhotoFrameInfo lastItem = new PhotoFrameInfo();
            lastItem.type = PhotoFrameInfo.TYPE_MORE;
            frames.add(0, lastItem);
            frameAdapter = new FrameAdapter(context, frames, new FrameItemListener());
            frameList.setAdapter(frameAdapter);
            // Both handlers run on every load, each clearing its own state, and the default
            // selection applies only when neither claimed the action.
            boolean markRestore = restoreState.handleRestore(action, frames);
            boolean markMore = moreState.handleMore(action, frames);
            if (!markRestore && !markMore) {
                // The preset id is searched in the list; if no entry matches, the first real frame
                // at index 1 is used.
                if (presetFrameId > 0) {
                    int position = 0;
                    for (int i = 0; i < frames.size(); i++) {
                        if (frames.get(i).frameId == presetFrameId) {
                            position = i;
                            break;
                        }
                        if (i == frames.size() - 1) {
                            position = 1;
                            break;
                        }
                    }
                    selectFrame(position, frames.get(position));
                } else {
                    selectFrame(1, frames.get(1));
                }
            }
            progressHelper.dismiss();
            // Cleared first so repeated reloads do not stack scroll listeners.
            frameList.clearOnScrollListeners();
            frameList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int lastCompletelyVisibleItemPos = manager.findLastVisibleItemPosition();
                    // The guide is considered only when the list has more than 10 entries, has
                    // been scrolled to its last entry and collectGuideShown is set.
                    if (frames.size() > 10 && (lastCompletelyVisibleItemPos == frames.size() - 1) && collectGuideShown) {
                        int collectCount = 0;
                        // Counts the entries of the JSON array stored under this key; an empty
                        // value, the text "null" or malformed JSON leaves the count at 0.
                        String json = com.torrorex.common.util.CacheManager.getInstance(context).get("res_local_collect_4");
                        if (!TextUtils.isEmpty(json) && !"null".equals(json)) {
                            try {
                                JSONArray array = new JSONArray(json);
                                collectCount = array.length();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        int count = frames.size();
                        // The tip appears only when nothing has been collected; collectGuideShown
                        // is cleared and the guide key disabled, so it is shown once.
                        if (collectCount == 0 && count > 6) {
                            collectGuideShown = false;
                            GameAdPrefs.disable(context, "guide_key_res_center_collect");
                            // The dialog is built once and reused on later triggers.
                            if (dialog == null) {
                                dialog = new MaterialDialog.Builder(context)
                                        .title(R.string.tips)
                                        .content(R.string.res_center_collect_tip)
                                        .negativeText(R.string.cancel)
                                        .positiveText(R.string.ok)
                                        .onAny(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                                                // Cancel just dismisses; OK opens the local resource
                                                // center.
                                                if (action == DialogAction.NEGATIVE) {
                                                    dialog.dismiss();
                                                } else if (action == DialogAction.POSITIVE) {
                                                    startActivity(new Intent(context, ResCenterLocalActivity.class));
                                                }
                                            }
                                        }).build();
                            }
                            dialog.show();
                        }
                    }
                }
            });
        }

        @Override
        public void onError(String error) {
            progressHelper.dismiss();
            finish();
        }
    }


    private class FrameItemListener implements FrameAdapter.OnItemActionListener {

        @Override
        public void onItemClick(int position, PhotoFrameInfo item) {
            // The More entry opens the resource center, and clicking the frame already shown does
            // nothing.
            if (item.type == PhotoFrameInfo.TYPE_MORE) {
                moreState.openResCenter();
            } else if (item.frameId != restoreState.photoFrameId) {
                selectFrame(position, item);
            }
        }

        @Override
        public void onItemLongClick(int position, final PhotoFrameInfo item) {
            // A long press hands the frame to FrameManager; once applied it is removed from the
            // list, and if it was on screen the first real frame at index 1 is selected.
            frameManager.applyFrame(item, new FrameManager.FrameStateListener() {
                @Override
                public void onApplied() {
                    frameAdapter.removeFrame(item);
                    if (item.frameId == restoreState.photoFrameId) {
                        selectFrame(1, frameAdapter.frames.get(1));
                    }
                }

                @Override
                public void onStateChanged(int state) {
                    // State 1 shows the delete hint toast.
                    if (state == 1) {
                        ToastUtil.showShortToastRes(context, R.string.collage_delete_asset_res_hint);
                    }
                }
            });
        }
    }


    /**
     * Tracks a round trip to the resource center so that the frame list is reloaded and a
     * selection made on return.
     */
    private class MoreState {
        boolean pending = false;
        int lastFrameId = -1;

        void openResCenter() {
            // The pending flag makes onResumeRefresh reload, and lastFrameId keeps the current
            // frame selected if nothing new is picked.
            pending = true;
            Intent intent = new Intent(context, ResCenterActivity.class);
            intent.putExtra("from_type", 4);
            startActivity(intent);
            lastFrameId = restoreState.photoFrameId;
        }

        /**
         * Acts only during a restore.
         */
        void applyDownloadedFrame(RestoreState state) {
            if (state.restoring) {
                ResourceItem item = ResDownloadManager.getInstance(context)
                        .getCurrentItem();
                if (item != null) {
                    state.photoFrameId = item.id;
                    state.photoSort = null;
                    state.pendingPath = null;
                }
            }
        }

        void onResumeRefresh() {
            // Skipped while restoring, because the restore reload selects the frame itself; a
            // pending item from SelectionState replaces lastFrameId so the new frame gets
            // selected.
            if (pending && !restoreState.restoring) {
                ResourceItem item = SelectionState.getInstance().getPendingItem();
                if (item != null) {
                    lastFrameId = item.id;
                }
                frameManager.reloadFrames("more");
            }
        }

        boolean handleMore(String action, List<PhotoFrameInfo> frames) {
            // On the "more" action the matching frame is selected, or index 1 when lastFrameId is
            // -1 or missing; the state is reset on both paths, so one return causes one selection.
            if (!TextUtils.isEmpty(action) && action.equals("more")) {
                int index = 0;
                int position = 1;
                // the last matching frame wins, otherwise the first real frame
                for (PhotoFrameInfo frame : frames) {
                    if (frame.frameId == lastFrameId) {
                        position = index;
                    }
                    index++;
                }
                selectFrame(position, frames.get(position));
                resetMore();
                return true;
            }
            resetMore();
            return false;
        }

        private void resetMore() {
            pending = false;
            lastFrameId = -1;
        }
    }


    private class RestoreState {
        /**
         * Holds the saved frame id during a restore, and the shown frame's id at all other times.
         */
        int photoFrameId;

        /**
         * Saved index of the cell the menu was attached to, not a frame id.
         */
        int frameId;

        int[] photoSort;

        /**
         * Image path picked while restoring, held until the restored layout exists.
         */
        public String pendingPath;

        /**
         * True from the start of a restore until handleRestore runs.
         */
        boolean restoring = false;

        /**
         * On "restore" the saved frame and photo order are reapplied, using the same search rule
         * as handleMore; restoring and pendingPath are cleared in either branch.
         */
        boolean handleRestore(String action, List<PhotoFrameInfo> frames) {
            if (!TextUtils.isEmpty(action)
                    && action.equals("restore")) {
                int index = 0;
                int position = 1;
                // the last matching frame wins, otherwise the first real frame
                for (PhotoFrameInfo frame : frames) {
                    if (frame.frameId == photoFrameId) {
                        position = index;
                    }
                    index++;
                }
                selectFrame(position, frames.get(position), photoSort);
                // An image picked while restoring is placed now, once the restored layout exists,
                // into the cell whose index equals the saved cell index frameId.
                if (!TextUtils.isEmpty(pendingPath)) {
                    CallbackGroup template = collageManager.getLayout();
                    CollageCell frame = null;
                    if (template != null && template.cells != null) {
                        for (CollageCell listener : template.cells) {
                            if (frameId == listener.index) {
                                frame = listener;
                            }
                        }
                    }
                    collageManager.setCellImage(frame, pendingPath);
                    frameView.loadDocument();
                }
                clearRestore();
                return true;
            }
            clearRestore();
            return false;
        }

        private void clearRestore() {
            restoring = false;
            pendingPath = null;
        }
    }


    /**
     * Bridges FiltersView to the collage: single-image calls use the cell the menu is attached to,
     * list calls use all engine items in order.
     */
    private class FilterCallback implements FiltersView.ApplyListener {

        @Override
        public Bitmap getBitmap() {
            // The spinner is shown by posting to the UI thread; the result is null when no cell is
            // selected.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHelper.show();
                }
            });
            CollageCell item = bottomMenu.getItem();
            if (item == null) {
                return null;
            }
            return collageManager.getCachedBitmap(item.itemInfo.key);
        }

        @Override
        public void setBitmap(Bitmap result) {
            // The filtered bitmap is applied to the menu's cell and the view reloaded.
            progressHelper.dismiss();
            collageManager.setCellFilterBitmap(bottomMenu.getItem(),
                    result);
            frameView.loadDocument();
        }

        @Override
        public List<Bitmap> getBitmaps() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressHelper.show();
                }
            });
            // One cached bitmap per engine item, in item order; null when there are no items.
            ArrayList<ItemInfo> items = collageManager.getItems();
            if (items != null && !items.isEmpty()) {
                List<Bitmap> list = new ArrayList<>();
                for (int i = 0; i < items.size(); i++) {
                    list.add(collageManager.getCachedBitmap(items.get(i).key));
                }
                return list;
            } else {
                return null;
            }
        }

        @Override
        public void setBitmaps(List<Bitmap> current) {
            progressHelper.dismiss();
            // Results are paired with items by index and applied only when both counts match; a
            // null or empty result returns before the view reloads.
            if (current == null || current.isEmpty()) {
                return;
            }
            ArrayList<ItemInfo> items = collageManager.getItems();
            if (items != null && !items.isEmpty() && items.size() == current.size()) {
                for (int i = 0; i < items.size(); i++) {
                    ItemInfo item = items.get(i);
                    Bitmap bitmap = current.get(i);
                    collageManager.setItemFilterBitmap(item, bitmap);
                }
            }
            frameView.loadDocument();
        }
    }


    private class MenuClickListener implements CollageMenu.MenuListener {

        @Override
        public void onFilterClick(CollageCell item) {
            refreshFilters(item.itemInfo.key);
            bottomMenu.hide();
        }

        /**
         * Both panels are hidden before the picker opens; the picked image goes to the menu's cell
         * in onActivityResult.
         */
        @Override
        public void onAddPicClick() {
            filtersView2.hide();
            bottomMenu.hide();
            openImagePicker();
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
            // Needs a selected cell; the cell's item is fitted back into it and the view reloaded.
            if (bottomMenu == null || bottomMenu.getItem() == null) {
                return;
            }
            collageManager.fitItemToCell(bottomMenu.getItem(),
                    bottomMenu.getItem().itemInfo);
            frameView.loadDocument();
        }
    }

    /**
     * Opens the filter panel on the cached bitmap of the given item key.
     */
    private void refreshFilters(String itemId) {
        filtersView2.show();
        filtersView2.setBitmap(collageManager.getCachedBitmap(itemId));
    }

    private void openImagePicker() {
        AlbumManager.getInstance().launchForResult(this,
                AlbumApi.PickMode.PICKER_SINGLE_RESULT, REQUEST_PICK_IMAGE);
    }

    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and null data are ignored.
        if (requestCode == REQUEST_PICK_IMAGE
                && data != null) {
            String imagePath = data.getStringExtra("intent_path_edit_image");
            // During a restore the layout may not exist yet, so the path is stored and applied by
            // handleRestore.
            if (restoreState.restoring) {
                restoreState.pendingPath = imagePath;
            } else {
                collageManager.setCellImage(bottomMenu.getItem(),
                        imagePath);
                frameView.loadDocument();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because frameView and collageManager exist only after checkArguments found a
        // bitmap and the center view was built.
        if (frameView != null) {
            frameView.recycleBitmaps();
        }
        if (collageManager != null) {
            collageManager.releaseLayout();
            collageManager.release();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys are read back in the caching callback in checkArguments.
        outState.putInt("photoFrameId", restoreState.photoFrameId);
        outState.putIntArray("photoSort", collageManager.getItemIndices());
        // The cell index is saved only when the menu has a cell; otherwise a restore reads the
        // default -1.
        if (bottomMenu != null && bottomMenu.getItem() != null) {
            outState.putInt("frameId", bottomMenu.getItem().index);
        }
    }


    private static class FrameConverter {

        /**
         * Wraps one frame into a template with a single layer: locked becomes ready, and the icon
         * path becomes the background.
         */
        static CollageTemplate toCollageItem(PhotoFrameInfo source) {
            CollageTemplate item = new CollageTemplate();
            item.id = source.frameId;
            item.ready = source.locked;
            item.state = toCollageType(source.type);
            item.bgPath = source.iconPath;
            item.grids = toCollageList(source);
            return item;
        }


        /**
         * Returns 101 only for TYPE_USER and 100 for every other type, including TYPE_MORE.
         */
        private static int toCollageType(int frameType) {
            return (frameType == PhotoFrameInfo.TYPE_DEFAULT
                    || frameType != PhotoFrameInfo.TYPE_USER) ? 100
                    : 101;
        }


        /**
         * The layer's path is the frame id as text, and its text is the thumbnail path.
         */
        private static List<LayerInfo> toCollageList(PhotoFrameInfo source) {
            List<LayerInfo> list = new ArrayList<>();
            LayerInfo cell = new LayerInfo();
            cell.path = String.valueOf(source.frameId);
            cell.text = source.thumbPath;
            cell.position[0] = source.sizeRatio[0];
            cell.position[1] = source.sizeRatio[1];
            cell.size[0] = source.offsetRatio[0];
            cell.size[1] = source.offsetRatio[1];
            list.add(cell);
            return list;
        }
    }
}
