/*
 * Lists the resources of one type and group in a three-column grid, downloads and unzips them, and
 * returns a chosen one to the caller through setResult. The list comes from ResMoreRequest's cache
 * or from an ApiClient request; either way it goes through onSuccess and is handed to the handler
 * as message 20017, which merges it with built-in and bought items. FileDownloader callbacks are
 * turned into handler messages (20005 finished, 20006 progress, 20004 failed, 200020 for the
 * download dialog), and onMessage applies them to the matching item and the views. The
 * SelectionState singleton supplies the mode that decides how a finished pick is returned, and it
 * is told about each item's state change.
 */
package com.torrorex.photo.resdownload.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.photo.httplibrary.download.FileDownloader;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.dialog.DownloadDialogController;
import com.torrorex.photo.resdownload.dispatch.ResourceLoader;
import com.torrorex.photo.resdownload.dispatch.ResourcePathHelper;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.more.ResMoreRequest;
import com.torrorex.photo.resdownload.more.ResMoreResult;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageDialog;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageListener;
import com.torrorex.photo.resdownload.ui.adapter.MoreResAdapter;
import com.torrorex.photo.resdownload.util.ResourceListUtils;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ResMoreActivity extends BaseActivity implements
        View.OnClickListener, FileDownloader.DownloadListener, ApiClient.ResponseListener,MoreResAdapter.MoreItemClickListener {

    private ImageView backButton;
    private TextView titleView;
    private RecyclerView resRecyclerView;
    private MoreResAdapter resAdapter;
    private List<ResourceItem> resources;
    private ResMoreRequest resLoader;
    private ApiClient resourceRequest;
    private FileDownloader downloader;
    private DialogHelper loadingDialog;
    private DownloadDialogController moreDownloadHelper;
    private LinearLayout emptyLayout;
    private LinearLayout errorLayout;
    /**
     * Intent extra "type", -1 when absent; 1 to 4 select stickers, collage, PIP and frame items in
     * case 20017, the same codes applyResource returns as target.
     */
    private int resType;
    private String groupName;
    private String titleText;

    /**
     * advanceProgress runs only after both flags have been seen, in either order. Both are cleared
     * when a download starts.
     */
    private boolean downloadSuccess;
    private boolean progress90Reached;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resType = getIntent().getIntExtra("type", -1);
        groupName = getIntent().getStringExtra("group");
        titleText = getIntent().getStringExtra("title");
        loadingDialog = new DialogHelper(this);
        // The download dialog controller shares this activity's handler; its progress is advanced
        // only from case 200020.
        moreDownloadHelper = new DownloadDialogController(this, handler, "MORE_DOWN_FLAG");
        setContentView(R.layout.activity_res_more);

        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_left);
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty);
        errorLayout = (LinearLayout) findViewById(R.id.layout_connect_error);
        resRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);

        resRecyclerView.setLayoutManager(new GridLayoutManager(context, 3));

        backButton.setOnClickListener(this);

        titleView.setText(titleText);
        resources = new ArrayList<>();
        resAdapter = new MoreResAdapter(context, resources, this,resType);
        this.resRecyclerView.setAdapter(resAdapter);
        // The last argument is true for every SelectionState mode except 11.
        resLoader = new ResMoreRequest(context, groupName, resType, SelectionState.getInstance().mode != 11);
        resourceRequest = new ApiClient();
        resourceRequest.setListener(this);

        // use the cached list if there is one, otherwise request it
        ResMoreResult result = resLoader.loadCached();
        // A missing or empty cached list triggers a network request, first cancelling any request
        // with the same tag; a cached list is passed to onSuccess just as a response would be, so
        // case 20017 handles it only when the tag is the id onSuccess forwards.
        if (result == null || result.resources == null || result.resources.size() <= 0) {
            resourceRequest.cancel(Integer.valueOf(resLoader.getTag()));
            resourceRequest.postJson(resLoader);
        } else {
            onSuccess(resLoader.getTag(), result);
        }

        // The downloader is created after the list is loaded; it is used only from
        // handleResourceClick, after a tap.
        downloader = new FileDownloader();
        downloader.setListener(this);
        loadingDialog.setCancelable(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            finish();
        }
    }

    @Override
    public void onItemClick(int position, ResourceItem item) {
        // Downloaded items are applied at once; undownloaded sticker items first show the package
        // dialog, whose confirm runs the same download path; every other item goes to that path
        // directly.
        if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
            applyResource(item);
        } else if ("Stickers".equals(item.description)) {
            ResPackageDialog dialog = new ResPackageDialog(context, item, packageListener);
            dialog.show();
        } else {
            handleResourceClick(item);
        }
    }

    /**
     * Confirm starts the download through handleResourceClick; dismiss only logs, leaving the
     * item's state unchanged.
     */
    ResPackageListener packageListener = new ResPackageListener() {

        @Override
        public void onPackageConfirm(ResourceItem item) {
            Log.d("demo1", "packageDownload onDownload:");
            handleResourceClick(item);
        }

        @Override
        public void onPackageDismiss(ResourceItem item) {
            Log.d("demo1", "packageDownload onCancel:");
        }
    };


    private void handleResourceClick(ResourceItem item) {

        // Only NONE items start a download; an item already DOWNLOADING falls through both
        // branches, so a repeated tap does not start it twice.
        if (item != null) {
            if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
                applyResource(item);
            } else if (item.status == ResourceItem.DownloadState.NONE) {

                // SelectionState is marked dirty even when the md5 check below then skips the
                // download.
                SelectionState.getInstance().setDirty(true);

                String path = ResourcePathHelper.getPath(item, resType);
                // md5 must be present and not the literal text "null"; it is passed to the
                // downloader with the item id and the target path from ResourcePathHelper.
                if (item.md5 != null && !"null".equals(item.md5)) {
                    item.updateTime = new Date().getTime();
                    item.status = ResourceItem.DownloadState.DOWNLOADING;
                    downloadSuccess = false;
                    progress90Reached = false;

                    downloader.download(item.id, item.md5, path);
                    moreDownloadHelper.showDialog();
                }
            }
        }
    }

    @Override
    public void onFailure2(int requestId, String info) {

        // The dialog and the error layout are changed through runOnUiThread rather than through
        // the handler.
        ResMoreActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadingDialog.dismiss();
                errorLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onSuccess(int requestId, ApiResponse response) {
        // Only request id 10005 is forwarded; case 20017 then processes the response only if it is
        // a ResMoreResult.
        if (requestId == 10005) {
            Message msg = new Message();
            msg.what = 20017;
            msg.obj = response;
            handler.sendMessage(msg);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 20017:

                if (msg.obj instanceof ResMoreResult) {
                    ResMoreResult result = (ResMoreResult) msg.obj;
                    List<ResourceItem> items = result != null ? result.resources : null;

                    List<ResourceItem> systemItems = new ArrayList<>();

                    List<ResourceItem> boughtItems = new ArrayList<>();

                    // resType picks the built-in list and the bought-item category; any other
                    // value leaves both lists empty, so the merge below is skipped.
                    switch (resType) {
                        case 1: {
                            systemItems = ResourceLoader.loadResources(context, ResDownloadConfig.ResourceType.TYPE_STICKER);
                            boughtItems = ResourceListUtils.getBoughtItems(context, "Stickers");
                            break;
                        }
                        case 2: {
                            systemItems = ResourceLoader.loadResources(context, ResDownloadConfig.ResourceType.TYPE_COLLAGE);
                            boughtItems = ResourceListUtils.getBoughtItems(context, "Puzzle");
                            break;
                        }
                        case 3: {
                            systemItems = ResourceLoader.loadResources(context, ResDownloadConfig.ResourceType.TYPE_PIP);
                            boughtItems = ResourceListUtils.getBoughtItems(context, "PIP");
                            break;
                        }
                        case 4: {
                            systemItems = ResourceLoader.loadResources(context, ResDownloadConfig.ResourceType.TYPE_FRAME);
                            boughtItems = ResourceListUtils.getBoughtItems(context, "Frame");
                            break;
                        }
                    }


                    // Built-in and bought state are applied to the fetched items only when
                    // built-in items exist; the items then replace the whole grid contents.
                    if (systemItems != null && systemItems.size() > 0) {
                        ResourceLoader.applyListState(systemItems, items);
                        ResourceListUtils.clearFlagsInList(boughtItems, items);
                    }
                    resources.clear();
                    if (items != null && items.size() > 0) {
                        resources.addAll(items);
                    }
                    resAdapter.notifyDataSetChanged();
                    loadingDialog.dismiss();

                    // An empty result reveals the empty layout.
                    if(resources.size() ==0){
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                break;

            case 20005: {
                int requestId = msg.arg1;
                // Items are matched by id, and the loop stops at the first match, so with
                // duplicate ids only the first is updated.
                for (ResourceItem item : resources) {
                    if (item != null && item.id == requestId) {
                        item.sortIndex = 100;
                        item.localPath = (String) msg.obj;

                        boolean needRemoveOld = false;
                        // A true result marks the item DOWNLOADED and notifies SelectionState;
                        // false, or any Exception or Error thrown while unzipping, resets
                        // sortIndex and status to NONE, reports the removal and shows the unzip
                        // error toast.
                        try {
                            needRemoveOld = ResourceUnzipper.unzipResource(item.localPath, item.id, resType);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } catch (Error e) {
                            e.printStackTrace();
                        }
                        if (needRemoveOld) {
                            item.status = ResourceItem.DownloadState.DOWNLOADED;
                            SelectionState.getInstance().fireItemDownloaded(item);
                        } else {
                            item.sortIndex = 0;
                            item.status = ResourceItem.DownloadState.NONE;
                            SelectionState.getInstance().fireItemRemoved(item);
                            ToastUtil.showLongToastRes(context, R.string.unzip_error);
                        }
                        resAdapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        break;
                    }
                }
                break;
            }
            case 20004: {
                int requestId = msg.arg1;
                for (ResourceItem item : resources) {
                    if (item != null && item.id == requestId) {

                        // A failed download returns the item to NONE so it can be tapped again,
                        // and closes both dialogs.
                        item.sortIndex = 0;
                        item.status = ResourceItem.DownloadState.NONE;
                        resAdapter.notifyDataSetChanged();
                        loadingDialog.dismiss();
                        moreDownloadHelper.dismissDialog();
                        SelectionState.getInstance().fireItemRemoved(item);
                        break;
                    }
                }
                break;
            }
            case 20006: {
                int requestId = msg.arg1;
                for (ResourceItem item : resources) {
                    if (item != null && item.id == requestId) {

                        // arg2 is the clamped percentage from onProgress; only SelectionState is
                        // told here, and the adapter is not refreshed.
                        item.sortIndex = msg.arg2;
                        SelectionState.getInstance().fireItemChanged(item);
                        break;
                    }
                }
                break;
            }
            case 200020:{
                String info = (String)msg.obj;
                if("DOWNLOAD_SUCESS".equals(info)){
                    downloadSuccess = true;
                }
                
                if("DOWNLOAD_PROGRESS_90".equals(info)){
                    progress90Reached = true;
                }

                // Example: DOWNLOAD_PROGRESS_90 arrives first and sets one flag, then
                // DOWNLOAD_SUCESS sets the other and advances the dialog; each further 200020
                // message advances it again until a new download clears the flags.
                if(downloadSuccess == true && progress90Reached == true){
                    moreDownloadHelper.advanceProgress();
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list request is cancelled with the same tag that onCreate used when posting it.
        if (resourceRequest != null)
            resourceRequest.cancel(Integer.valueOf(resLoader.getTag()));
    }

    @Override
    public void onSuccess(int requestId, String localPath) {

        // The completion message is queued before the success flag, so case 20005 updates and
        // unzips the item before 200020 can advance the dialog.
        Message msg = new Message();
        msg.what = 20005;
        msg.arg1 = requestId;
        msg.obj = localPath;

        Message msg1 = new Message();
        msg1.what = 200020;
        msg1.obj = "DOWNLOAD_SUCESS";

        if (handler != null) {
            handler.sendMessage(msg);
            handler.sendMessage(msg1);
        }
    }

    @Override
    public void onProgress(int requestId, long currentLength, long currentPercent) {
        // currentPercent is sent as-is, bounded to 0..100 so the int cast cannot overflow. For
        // example, 250 sends 100 and -5 sends 0.
        long progress = currentPercent;
        progress = progress > 100 ? 100 : progress;
        progress = progress < 0 ? 0 : progress;
        Message msg = new Message();
        msg.what = 20006;
        msg.arg1 = requestId;
        msg.arg2 = (int)progress;

        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(int requestId, FileDownloader.DownloadError errorCode) {

        // arg1 carries the id so case 20004 can find the item; the error code is not passed on.
        Message msg = new Message();
        msg.what = 20004;
        msg.arg1 = requestId;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    private void applyResource(ResourceItem item) {

        // Modes 0 and 11 accept any type: the item becomes the selected one and the result carries
        // target and result=true. For example, a "PIP" item returns target 3, and an unknown
        // description returns 0.
        if (SelectionState.getInstance().mode == 0
                || SelectionState.getInstance().mode == 11) {

            SelectionState.getInstance().setSelectedItem(item);

            int target = 0;
            if ("Puzzle".equals(item.description)) {
                target = 2;
            } else if ("Stickers".equals(item.description)) {
                target = 1;
            } else if ("PIP".equals(item.description)) {
                target = 3;
            } else if ("Frame".equals(item.description)) {
                target = 4;
            }

            Intent intent = new Intent();
            intent.putExtra("target", target);
            intent.putExtra("result", true);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else if (SelectionState.getInstance().mode == 2) {
            if ("Puzzle".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showLongToastRes(context, R.string.use_collage_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 1) {
            if ("Stickers".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showLongToastRes(context, R.string.use_sticker_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 3) {
            if ("PIP".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showLongToastRes(context, R.string.use_pip_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 4) {
            if ("Frame".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                ToastUtil.showLongToastRes(context, R.string.use_frame_can_not_to_other);
            }
        }
    }
}
