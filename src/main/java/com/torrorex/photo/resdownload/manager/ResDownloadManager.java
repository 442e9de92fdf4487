/*
 * Coordinates browsing and downloading of resources for the currently selected resource type.
 * Group and item lists come either from a cached request result or from an ApiClient post, and
 * downloads report through FileDownloader. Every outcome becomes a Message with a numeric what
 * code, sent to the one Handler set by the screen; nothing is sent while no handler is set.
 * resType and pageIndex are shared state set by the open-page methods and read by every request,
 * so they must be set before the download screen issues requests.
 */
package com.torrorex.photo.resdownload.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.torrorex.photo.httplibrary.download.FileDownloader;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.ResDownloadConfig.ResourceType;
import com.torrorex.photo.resdownload.group.GroupListRequest;
import com.torrorex.photo.resdownload.group.GroupListResult;
import com.torrorex.photo.resdownload.item.ItemListRequest;
import com.torrorex.photo.resdownload.item.ItemListResult;
import com.torrorex.photo.resdownload.model.ResourceInfo;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.request.DownloadParamsRequest;
import com.torrorex.photo.resdownload.ui.activity.ResDownloadActivity;
import com.torrorex.photo.resdownload.util.DownloadItemLoader;
import com.torrorex.photo.resdownload.util.ResourcePaths;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;
import com.torrorex.photo.resdownload.util.ResourceUrls;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 资源下载管理
 */
public class ResDownloadManager implements FileDownloader.DownloadListener, ApiClient.ResponseListener {

    /**
     * Holds the application context, so the long-lived singleton keeps no activity reference.
     */
    private Context appContext;
    private ApiClient requestManager;
    private FileDownloader dataStore;
    private static ResDownloadManager instance;

    /**
     * Receiver for every result message. While it is null, all results are dropped.
     */
    private Handler handler;
    private ResourceType resType = ResourceType.TYPE_STICKER;
    private ResourceItem currentItem; // 缓存单次下载的资源数据
    /**
     * Extra page selector, changed only by openCollagePage. It stays -1 until then and persists
     * across later pages.
     */
    private int pageIndex = -1;
    private boolean hasError; // 资源下载完成时置为true

    public ResDownloadManager(Context context) {
        appContext = context.getApplicationContext();
        if (null == requestManager) {
            requestManager = new ApiClient();
            // Registers this object as listener on both clients, so responses and download events
            // arrive in the callbacks below.
            requestManager.setListener(this);
        }
        if (null == dataStore) {
            dataStore = new FileDownloader();
            dataStore.setListener(this);
        }
    }

    /**
     * 获取单例
     */
    public static ResDownloadManager getInstance(Context context) {
        // Created on the first call using that call's context. Later calls ignore their context
        // argument.
        if (null == instance) {
            instance = new ResDownloadManager(context);
        }
        return instance;
    }

    /**
     * 设置资源类型
     */
    public void setResType(ResourceType resType) {
        this.resType = resType;
    }

    /**
     * 获取资源类型
     */
    public ResourceType getResType() {

        return resType;
    }

    /**
     * 设置当前的数据
     */
    public void setCurrentItem(ResourceItem currentItem) {
        this.currentItem = currentItem;
        // Choosing a new item clears the flag, so an earlier download's completion is not read as
        // this one's.
        hasError = false;
    }

    /**
     * 获取当前的数据
     */
    public ResourceItem getCurrentItem() {
        return currentItem;
    }

    /**
     * 获取状态标记
     */
    public boolean isError() {
        return hasError;
    }

    /**
     * 清除状态标记
     */
    public void clearError() {
        hasError = false;
    }

    /**
     * 获取页面位置索引
     */
    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * 设置Handler
     */
    public void setHandler(Handler handler) {
        this.handler = handler;
        // A new handler also forgets the current item and the flag, so state from a previous
        // screen does not carry over.
        currentItem = null;
        hasError = false;
    }

    /**
     * 获取资源名称
     */
    public String getTitle() {
        return appContext.getString(resType.titleRes);
    }

    /**
     * 加载本地资源信息
     */
    public ResourceInfo getGroupInfo() {
        int pageIndex = getPageIndex();
        // Only page indexes above 1 are passed on. The values -1, 0 and 1 use the type's default
        // loader.
        if (pageIndex > 1) {
            return DownloadItemLoader.buildDownloadedGroup(appContext, resType, pageIndex);
        } else {
            return DownloadItemLoader.buildDownloadedGroup(appContext, resType);
        }
    }

    /**
     * 合并同分类的资源信息
     */
    public void mergeLocalState(ResourceInfo localGroup, List<ResourceItem> remoteItems) {
        // For each remote item, the first local item with the same id that is not asset-sourced is
        // used. The remote item is then marked downloaded, gets sortIndex 100, and has its
        // category, title and url replaced by the local values. Remote items are changed in place,
        // and localGroup.items must not be null.
        List<ResourceItem> localItems = localGroup.items;
        for (ResourceItem item : remoteItems) {
            for (ResourceItem localItem : localItems) {
                if (localItem.id == item.id && localItem.source != ResourceItem.DataSource.SAVE_STATE_ASSET) {
                    // 远程与本地id相同的资源，重用本地字段
                    item.sortIndex = 100;
                    item.status = ResourceItem.DownloadState.DOWNLOADED;
                    item.category = localItem.category;
                    item.title = localItem.title;
                    item.url = localItem.url;
                    break;
                }
            }
        }
    }

    /**
     * 加载资源列表
     */
    public void loadResources() {
        // Picture-in-picture and mirror get one fixed group, and collage gets two with ids 1 and
        // 2. These groups are built locally, without a request, and sent with the same 20001 code
        // as a fetched group list.
        if (resType == ResourceType.TYPE_PIP || resType == ResourceType.TYPE_MIRROR) {
            List<ResourceInfo> groups = new ArrayList<>();
            ResourceInfo group = new ResourceInfo();
            group.id = 1;
            group.type = resType;
            group.name = appContext.getString(R.string.txt_network);
            groups.add(group);
            Message message = new Message();
            message.what = 20001;
            message.obj = groups;
            if (null != handler) {
                handler.sendMessage(message);
            }
        } else if (resType == ResourceType.TYPE_COLLAGE) {
            List<ResourceInfo> groups = new ArrayList<>();
            ResourceInfo group = new ResourceInfo();
            group.id = 1;
            group.type = resType;
            group.name = appContext.getString(R.string.collage_simple);
            groups.add(group);
            group = new ResourceInfo();
            group.id = 2;
            group.type = resType;
            group.name = appContext.getString(R.string.collage_creative);
            groups.add(group);
            Message message = new Message();
            message.what = 20001;
            message.obj = groups;
            if (null != handler) {
                handler.sendMessage(message);
            }
        } else {
            int pageIndex = getPageIndex();
            String baseUrl = ResourceUrls.getResUrl(appContext);
            String requestApi = baseUrl + resType.categoryApi;
            // Request code 10000 routes the answer to the group branch of onSuccess and
            // onFailure2.
            GroupListRequest request = new GroupListRequest(appContext, 10000, "group_sticker", requestApi, resType, pageIndex);
            GroupListResult result = request.loadCachedResult();
            // A cached result goes straight through onSuccess, so its message is queued before
            // this method returns. Otherwise the request is posted and the answer arrives through
            // the listener.
            if (null != result) {
                onSuccess(request.getTag(), result);
            } else {
                requestManager.postJson(request);
            }
        }
    }

    /**
     * 请求同分类的资源列表
     */
    public void requestResList(ResourceInfo groupInfo) {
        int pageIndex = getPageIndex();
        String reqUrl = ResourceUrls.getResUrl(appContext) + resType.infoApi;
        // Request code 10001 routes the answer to the item-list branch. The group's id and the
        // page index go into the request.
        ItemListRequest request = new ItemListRequest(appContext, 10001, "res_sticker", reqUrl, groupInfo.id, resType, pageIndex);
        ItemListResult result = request.loadCachedResult();
        if (null != result) {
            onSuccess(request.getTag(), result);
        } else {
            requestManager.postJson(request);
        }
    }

    /**
     * 触发资源下载
     */
    public void recordDownload(ResourceItem item) {
        String localPath = ResourcePaths.resolvePath(item, resType);
        // Items whose md5 is null or the literal text "null" are not downloaded and produce no
        // message. Otherwise updateTime is stamped with the current epoch milliseconds.
        if (null != item.md5 && !"null".equals(item.md5)) {
            item.updateTime = new Date().getTime();
            // Progress, completion and errors return through onProgress, onSuccess(int, String)
            // and onError, keyed by the item id.
            dataStore.download(item.id, item.md5, localPath);
        }
    }

    /**
     * 上传用户的评分
     */
    public void reportRate(ResourceItem item, int rate) {
        // Request code 10003 has no case in onSuccess or onFailure2, so its answer is forwarded
        // with what left at 0.
        DownloadParamsRequest request = new DownloadParamsRequest(appContext, item.id, rate, 10003, "statistics",
                ResourceUrls.getResUrl(appContext) + "api/setrate.php", resType);
        requestManager.postJson(request);
    }

    /**
     * 下载完成后的解压和路径、标题设置
     */
    public void resolveItemPaths(ResourceItem item) {
        // Every type is unzipped first. Then, depending on the type, title or category is built
        // from a prefix plus the id; for example, font item 42 gets the title ttf_42.
        ResourceUnzipper.unzipResourceOfType(item.localPath, item.id, resType);
        if (resType == ResourceType.TYPE_NEW_FILTER || resType == ResourceType.TYPE_PIP) {
            // 滤镜和画中画资源不做处理
        } else if (resType == ResourceType.TYPE_TTF) {
            item.title = "ttf_" + item.id;//字体
        } else if (resType == ResourceType.TYPE_DECALS) {
            item.title = "decals_" + item.id;//拼贴
        } else if (resType == ResourceType.TYPE_CLIPIC) {
            item.title = "clipic_" + item.id;
        } else if (resType == ResourceType.TYPE_FACE_PLUS) {
            item.title = "face_plus_" + item.id;
        } else if (resType == ResourceType.TYPE_DOUBLE_EXPOSURE) {
            // For this type and the city and background types, category holds a directory path
            // under the type's resource directory, not a label.
            item.category = ResourcePaths.resolveDirectory(ResourceType.TYPE_DOUBLE_EXPOSURE) + File.separator + "exposure_" + item.id;
        } else if (resType == ResourceType.TYPE_CITY) {
            item.category = ResourcePaths.resolveDirectory(ResourceType.TYPE_CITY) + File.separator + "urban_" + item.id;
        } else if (resType == ResourceType.TYPE_CLIPICT_TEXT) {
            item.title = "clipic_text_" + item.id;
        } else if (resType == ResourceType.TYPE_BACKGROUND) {
            item.category = ResourcePaths.resolveDirectory(ResourceType.TYPE_BACKGROUND) + File.separator + "texture_" + item.id;
            File bgFile = new File(item.category);
            if (bgFile.exists()) {
                File[] files = bgFile.listFiles();
                // If the directory has children but none matches, url becomes an empty string. If
                // several match, the last one listed wins.
                if (files.length > 0) {
                    String thumbPath = "";
                    for (File childFile : files) {
                        if (childFile.getName().contains("_thumb.jpg")) {
                            thumbPath = childFile.getAbsolutePath();
                        }
                    }
                    item.url = thumbPath;
                }
            }
        }
    }

    @Override
    public void onFailure2(int responseCode, String result) {
        Message message = new Message();
        // Only group (10000) and item-list (10001) failures get specific codes, 20000 and 20002.
        // Any other request code still sends a message with what 0.
        switch (responseCode) {
            case 10000:
                message.what = 20000;
                break;
            case 10001:
                message.what = 20002;
                break;
            default:
                break;
        }
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSuccess(int requestCode, ApiResponse responseResult) {
        // A null result sends nothing, so the screen receives neither data nor a failure message.
        if (null == responseResult) {
            return;
        }
        Message message = new Message();
        switch (requestCode) {
            case 10000:
                // A result of an unexpected class for its request code skips the assignment, and
                // the message is still sent with what 0 and no payload.
                if (responseResult instanceof GroupListResult) {
                    GroupListResult result = (GroupListResult) responseResult;
                    message.what = 20001;
                    message.obj = result.groups;
                }
                break;
            case 10001:
                if (responseResult instanceof ItemListResult) {
                    ItemListResult result = (ItemListResult) responseResult;
                    message.what = 20003;
                    message.obj = result.items;
                }
                break;
            default:
                break;
        }
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onSuccess(int resId, String saveFilePath) {
        hasError = true;
        Message message = new Message();
        message.what = 20005;
        // The completion message carries the resource id in arg1 and the saved file path in obj.
        message.arg1 = resId;
        message.obj = saveFilePath;
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onProgress(int resId, long currentLength, long currentPercent) {
        Message message = new Message();
        message.what = 20006;
        message.arg1 = resId;
        // The percent is clamped to the range 0..100 before being narrowed to int. For example,
        // 130 becomes 100 and -5 becomes 0.
        currentPercent = currentPercent <= 100 ? currentPercent : 100;
        message.arg2 = (int) (currentPercent >= 0 ? currentPercent : 0);
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    @Override
    public void onError(int resId, FileDownloader.DownloadError error) {
        Message message = new Message();
        message.what = 20004;
        // Only the resource id is sent; the error detail is not passed to the handler.
        message.arg1 = resId;
        if (null != handler) {
            handler.sendMessage(message);
        }
    }

    // 相关页面的启动方法

    /**
     * 打开资源下载器
     */

    public void openDownloadPage(Activity activity, ResourceType resourceType) {
        try {
            // The type is stored before the activity starts, so requests made from then on use it.
            this.resType = resourceType;
            Intent intent = new Intent(activity, ResDownloadActivity.class);
            activity.startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    /**
     * 打开拼图下载器
     */
    public void openCollagePage(Activity activity, int collageType) {
        try {
            // The collage page selector is stored here. getPageIndex passes it to collage
            // requests, and getGroupInfo uses it when it is above 1.
            this.pageIndex = collageType;
            ResDownloadManager.getInstance(activity).setResType(ResDownloadConfig.ResourceType.TYPE_COLLAGE);
            Intent intent = new Intent(activity, ResDownloadActivity.class);
            activity.startActivity(intent);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }
}
