/*
 * Lists downloadable resources as a pull-to-refresh grid of sections, with an optional paging
 * banner of head items, and lets the user pay for, download, unzip and use each item. The list
 * comes from a cached store result or a network request, and both reach the same onSuccess, which
 * merges local and bought state into the result and posts it to the handler as message 20018 to
 * fill the adapter. Clicks pass a coin check and then handleItemClick, which uses a downloaded
 * item, shows a package dialog, or starts a FileDownloader job. Download callbacks become handler
 * messages that update progress, unzip the file and broadcast the new state through the shared
 * SelectionState, which calls this fragment back too.
 */
package com.torrorex.photo.resdownload.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.photo.httplibrary.download.FileDownloader;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.dialog.DownloadDialogController;
import com.torrorex.photo.resdownload.dispatch.ItemListener;
import com.torrorex.photo.resdownload.dispatch.PickerLauncher;
import com.torrorex.photo.resdownload.dispatch.ResourceLoader;
import com.torrorex.photo.resdownload.dispatch.ResourcePathHelper;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceSection;
import com.torrorex.photo.resdownload.store.StoreListRequest;
import com.torrorex.photo.resdownload.store.StoreListResult;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.photo.resdownload.util.ResourceListUtils;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;
import com.torrorex.photo.resdownload.listener.MyViewPageChangeListener;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageDialog;
import com.torrorex.photo.resdownload.ui.dialog.ResPackageListener;
import com.torrorex.photo.resdownload.ui.activity.ResMoreActivity;
import com.torrorex.photo.resdownload.ui.adapter.ResHeadPagerAdapter;
import com.torrorex.photo.resdownload.ui.adapter.ResSectionAdapter;
import com.torrorex.photo.resdownload.ui.view.InterceptTouchViewPager;
import com.torrorex.photo.resdownload.ui.view.indicator.PageDotView;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;

/**
 * The fragment is its own refresh, download, API, item and banner-click listener, so every
 * callback lands in the methods below. resType, read from the "id" argument, picks the request,
 * the local items merged in and how clicks are routed; with 0 each item is routed by its
 * description instead.
 */
public class ResCenterFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FileDownloader.DownloadListener, ApiClient.ResponseListener, ItemListener, ResHeadPagerAdapter.OnHeadClickListener {

    private RelativeLayout rootLayout;
    private SwipeRefreshLayout swipeLayout;
    private RecyclerView recyclerView;
    private View emptyView;
    private ResSectionAdapter adapter;

    private Activity activity;
    private List<ResourceSection> items;

    /**
     * Together with ready this gates the first load: whichever of setUserVisibleHint and
     * onCreateView runs second calls loadItems, and the other one skips it.
     */
    private boolean visibleToUser; // 用于判断是否可见
    private boolean ready; // 用于判断是否初始化完毕

    /**
     * 1, 2, 3 and 4 match "Stickers", "Puzzle", "PIP" and "Frame" in startDownload, unzipResource
     * and useResource; 0 is the mixed list.
     */
    private int resType;
    private boolean free;
    private StoreListRequest request;
    private ApiClient loader;
    private FileDownloader downloader;
    private OnHeadSelectListener listener;
    /**
     * Null until a result arrives with a non-empty item list; besides the banner, findItem,
     * onItemRemoved and onItemDownloaded search it after the section items.
     */
    private List<ResourceItem> headItems;
    /**
     * One dot per head item in the same order; onPageSelected indexes it by banner position, so it
     * must be rebuilt each time headItems changes, which createHeaderView does through
     * buildHeadTabs.
     */
    private List<PageDotView> headIndicators = new ArrayList<>();

    private DownloadDialogController downloadTask;
    private DialogHelper dialogHelper;

    /**
     * Set before the view exists and clicked in onCreateView; it is kept until its download ends
     * so the handler can still resolve the item when it is in neither items nor headItems.
     */
    public ResourceItem pendingRes;

    private StickerGuideListener stickerGuideListener;
    /**
     * Adapter position of the row the guide points at, or -1 when no row qualifies.
     */
    private int stickerGuidePos = -1;

    /**
     * Both flags are cleared in startDownload and set only by 200019 messages in the handler.
     */
    private boolean downloadSuccess; //标识是否下载成功;
    private boolean progress90; //标识进度是否达到90;

    /**
     * Called only from a section header's "More" click when resType is 0, with the tab index for
     * that header's group.
     */
    public interface OnHeadSelectListener {
        void onTabSelected(int index);
    }

    public void setPendingRes(ResourceItem res) {
        this.pendingRes = res;
    }

    public int getResType() {
        return resType;
    }

    public void setListener(OnHeadSelectListener listener) {
        this.listener = listener;
    }

    public void setStickerGuideListener(StickerGuideListener stickerGuideListener) {
        this.stickerGuideListener = stickerGuideListener;
    }

    /**
     * Arguments are read at once, so args must not be null and must be set before onCreateView,
     * where resType and free build the adapter and the request; a missing key yields 0 or false.
     */
    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        resType = args.getInt("id");
        free = args.getBoolean("free");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_center, container, false);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout_root);
        swipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.layout_empty);
        // Kept for the callbacks below, which use it after this method returns.
        activity = getActivity();
        dialogHelper = new DialogHelper(activity);
        // handler is a field initialised when the fragment is constructed, so it already exists
        // when passed here.
        downloadTask = new DownloadDialogController(activity, handler, "RES_DOWN_FLAG");
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        items = new ArrayList<>();

        adapter = new ResSectionAdapter(activity, R.layout.item_section_res_center, R.layout.item_section_head_res_center, items, resType);
        recyclerView.setAdapter(adapter);

        // A header row either switches tabs (resType 0) or opens ResMoreActivity with request code
        // 3; an item row goes through the coin check before handleItemClick.
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter ad, View v, int i) {
                if (activity == null) {
                    return;
                }
                final ResourceSection section = items.get(i);
                if (section.isHeader) {
                    // "More"
                    if (resType == 0) {
                        if (listener != null) {
                            int index;
                            // In the mixed list a header keeps its group name in thumbUrl; "PIP"
                            // gives tab 3, and any unknown name gives tab 0.
                            if ("Frame".equals(section.thumbUrl)) {
                                index = 4;
                            } else if ("PIP".equals(section.thumbUrl)) {
                                index = 3;
                            } else if ("Puzzle".equals(section.thumbUrl)) {
                                index = 2;
                            } else if ("Stickers".equals(section.thumbUrl)) {
                                index = 1;
                            } else {
                                index = 0;
                            }
                            listener.onTabSelected(index);
                        }
                    } else {
                        // The title and group are taken from the header's header and name fields,
                        // so the next screen can list that single group.
                        Intent intent = new Intent(activity, ResMoreActivity.class);
                        intent.putExtra("type", resType);
                        intent.putExtra("title", section.header);
                        intent.putExtra("group", section.name);
                        activity.startActivityForResult(intent, 3);
                    }
                    return;
                }
                final ResourceItem item = section.t;
                if (item == null) {
                    return;
                }
                // A non-zero version is treated as a coin price, and only while
                // GameAdPrefs.isAdShown is true. Stickers in the mixed list and every item in list
                // 1 skip payment. With a price of 30, 20 coins gives -10 and opens the ad dialog;
                // 50 coins opens the coin dialog.
                if (item.version != 0 && GameAdPrefs.isAdShown(activity)) {
                    if ((resType == 0 && "Stickers".equals(item.description))
                            || resType == 1) {
                        handleItemClick(item);
                    } else {
                        int allCoin = GameAdPrefs.getAllCoin(activity);
                        if (allCoin - item.version < 0) {
                            // Too few coins: the positive button finishes this activity, then
                            // opens a screen whose class is looked up by name; if the class is not
                            // found only the stack trace is printed.
                            dialogHelper.getAdDialogBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialogHelper.dismissAdDialog();
                                    activity.finish();
                                    try {
                                        Class gameActClass = Class.forName("com.torrorex.game.ad.ui.GameActivity");
                                        activity.startActivity(new Intent(activity, gameActClass));
                                    } catch (ClassNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialogHelper.dismissAdDialog();
                                }
                            }).show().setCanceledOnTouchOutside(false);
                        } else {
                            // Only the positive button charges the coins and goes on to open or
                            // download the item.
                            dialogHelper.getCoinDialogBuilder().onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialogHelper.dismissCoinDialog();
                                    try {
                                        chargeItem(item);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                    // chargeItem resets version too, but an exception can stop it
                                    // before that line; setting it here lets the click still go on
                                    // as paid, and notifying redraws the price badge.
                                    item.version = 0;
                                    adapter.notifyDataSetChanged();
                                    handleItemClick(item);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialogHelper.dismissCoinDialog();
                                }
                            }).show().setCanceledOnTouchOutside(false);
                        }
                    }
                } else {
                    handleItemClick(item);
                }
            }
        });

        swipeLayout.setOnRefreshListener(this);
        // Only the color of the refresh spinner; it has no effect on loading.
        swipeLayout.setColorSchemeColors(Color.rgb(47, 223, 189));

        // Download and API callbacks both come back to this fragment, which turns them into
        // handler messages.
        downloader = new FileDownloader();
        downloader.setListener(this);

        loader = new ApiClient();
        loader.setListener(this);

        // Built once per view, so the same request is reused by loadItems, onRefresh and the
        // cancel in onDestroyView.
        request = new StoreListRequest(activity, resType, free);

        // Registered here and removed in onDestroyView, so broadcasts from SelectionState reach
        // this list only while its views exist.
        SelectionState.getInstance().addItemListener(this);
        // Set only after every view and helper above exists, because loadItems and the handler
        // touch them.
        ready = true;
        if (visibleToUser) {
            loadItems();
        }
        // Clicked here because handleItemClick needs the downloader and dialog built above. It is
        // cleared only if already downloaded; otherwise the handler clears it when its download
        // ends.
        if (pendingRes != null) {
            handleItemClick(pendingRes);
            if (pendingRes.status == ResourceItem.DownloadState.DOWNLOADED) {
                pendingRes = null;
            }
        }
        return view;
    }


    /**
     * Loads only on the first change to visible; visibleToUser is never set back to false, so
     * later page switches do not reload.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (!visibleToUser) {
                if (ready) loadItems();
            }
            visibleToUser = true;
        }
    }

    /**
     * The cache read and any network post run off the main thread. A cached result is passed
     * straight to onSuccess with the request tag, so it takes the same merge-and-post path as a
     * network reply and must carry the tag that onSuccess accepts.
     */
    private void loadItems() {
        swipeLayout.setRefreshing(true);
        new Thread() {
            @Override
            public void run() {
                super.run();
                StoreListResult result = request.fetchCached();
                if (result != null && result.data != null) {
                    onSuccess(request.getTag(), result);
                } else {
                    loader.postJson(request);
                }
            }
        }.start();
    }


    /**
     * Precondition: the caller has checked that the balance covers the price, since nothing here
     * stops a negative result. With 50 coins and a price of 30, 20 is stored, 30 is recorded as
     * spent and the item is saved as bought.
     */
    private void chargeItem(ResourceItem item) throws JSONException {
        int allCoin = GameAdPrefs.getAllCoin(activity);
        int leftCoin = allCoin - item.version;
        GameAdPrefs.setAllCoin(activity, leftCoin);
        //保存当前花费的金币
        GameAdPrefs.updateBuyCoin(activity, item.version, false);
        GameAdPrefs.saveTempData(activity, item.description, item.id, item.thumbUrl, item.md5, false);
        item.version = 0;
        adapter.notifyDataSetChanged();
    }

    /**
     * A manual refresh clears the list and banner first and always asks the network, skipping the
     * cache that loadItems reads.
     */
    @Override
    public void onRefresh() {
        emptyView.setVisibility(View.GONE);
        items.clear();
        adapter.removeAllHeaderView();
        adapter.notifyDataSetChanged();
        new Thread() {
            @Override
            public void run() {
                super.run();
                if (loader != null && request != null) {
                    loader.postJson(request);
                }
            }
        }.start();
    }

    @Override
    public void onItemClick(ResourceItem item) {
        handleItemClick(item);
    }

    /**
     * Builds the banner pager and its dots from headItems; returns null when no activity is
     * attached.
     */
    private View createHeaderView() {
        if (activity == null) {
            return null;
        }
        View view = activity.getLayoutInflater().inflate(R.layout.layout_res_center_head, (ViewGroup) recyclerView.getParent(), false);
        InterceptTouchViewPager vpHead = (InterceptTouchViewPager) view.findViewById(R.id.vp_head);
        LinearLayout layoutTab = (LinearLayout) view.findViewById(R.id.layout_head_tab);
        vpHead.setAdapter(new ResHeadPagerAdapter(activity, headItems, this));
        vpHead.addOnPageChangeListener(new MyViewPageChangeListener(){
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Relies on headIndicators holding exactly one dot per head item, as buildHeadTabs
                // leaves it.
                for (int i = 0; i < headItems.size(); i++) {
                    headIndicators.get(i).setSelect(i == position);
                }
            }
        });

        // The page is two thirds of the screen width less 12dp, plus 12dp. At 1080px wide and 12dp
        // as 36px: (1080 - 36) * 2 / 3 + 36 = 696 + 36 = 732px.
        int itemHeight = (DensityUtil.getScreenWidth(activity) -
                DensityUtil.dip2px(activity, 12.0F)) * 2 / 3 + DensityUtil.dip2px(activity, 12.0F);
        RelativeLayout.LayoutParams vpParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, itemHeight);
        vpHead.setLayoutParams(vpParams);
        buildHeadTabs(layoutTab);
        return view;
    }

    /**
     * Clears old dots first so a second result does not stack them; each dot is 4dp square with
     * 5dp side margins, and only the first starts selected.
     */
    private void buildHeadTabs(LinearLayout tabs) {
        headIndicators.clear();
        tabs.removeAllViews();
        // One LayoutParams object is shared by every dot, so all dots get the same size and
        // margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(activity, 4.0F),
                DensityUtil.dip2px(activity, 4.0F));
        params.leftMargin = DensityUtil.dip2px(activity, 5.0F);
        params.rightMargin = DensityUtil.dip2px(activity, 5.0F);
        for (int i = 0; i < headItems.size(); i++) {
            PageDotView dotView = new PageDotView(activity);
            dotView.setLayoutParams(params);
            if (i == 0) {
                dotView.setSelect(true);
            }
            headIndicators.add(dotView);
            tabs.addView(dotView);
        }
    }

    /**
     * Sends two messages, 20005 to unzip and update the item and 200019 to mark the dialog flag;
     * sent in this order, the handler unzips before the dialog can advance.
     */
    @Override
    public void onSuccess(int resId, String path) {
        final Message msg = new Message();
        msg.what = 20005;
        msg.arg1 = resId;
        msg.obj = path;


        final Message msgTask = new Message();
        msgTask.what = 200019;
        msgTask.obj = "DOWNLOAD_SUCESS";

        if (handler != null) {
            handler.sendMessage(msg);
            handler.sendMessage(msgTask);
        }
        Log.e("onDownloadSuccess", "onDownloadSuccess");
    }

    /**
     * The value sent as arg2 is currentPercent clamped into 0..100, so 250 is sent as 100 and a
     * negative percent as 0.
     */
    @Override
    public void onProgress(int resId, long currentLength, long currentPercent) {
        final Message msg = new Message();
        msg.what = 20006;
        msg.arg1 = resId;
        currentPercent = Math.min(currentPercent, 100);
        currentPercent = Math.max(currentPercent, 0);
        msg.arg2 = (int) currentPercent;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(int resId, FileDownloader.DownloadError error) {
        // Only the id is passed on; the DownloadError itself is dropped.
        final Message msg = new Message();
        msg.what = 20004;
        msg.arg1 = resId;
        if (handler != null) {
            handler.sendMessage(msg);
        }
    }

    /**
     * The item with this id among the section items, else among the head items; null if neither
     * holds it.
     */
    private ResourceItem findItem(int id) {
        for (ResourceSection section : items) {
            if (section.t != null && section.t.id == id) {
                return section.t;
            }
        }
        if (headItems != null) {
            for (ResourceItem item : headItems) {
                if (item != null && item.id == id) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Handler() binds to the looper of the thread that constructs the fragment, and every view
     * change in this handler depends on that being the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // arg1 holds the item id and obj the zip path. If the id is in neither list,
                // pendingRes is used whatever its id; it is cleared once its zip has been handled.
                case 20005:
                    ResourceItem res = findItem(msg.arg1);
                    if (res == null && pendingRes != null) {
                        res = pendingRes;
                    }
                    if (res != null) {
                        unzipResource(res, (String) msg.obj);
                    }
                    if (res != null && res == pendingRes) {
                        pendingRes = null;
                    }
                    break;
                // A failed download closes the progress dialog, resets the item and broadcasts the
                // removal, so every listener shows it as not downloaded again.
                case 20004:
                    downloadTask.dismissDialog();
                    ResourceItem failed = findItem(msg.arg1);
                    if (failed == null && pendingRes != null && pendingRes.id == msg.arg1) {
                        failed = pendingRes;
                    }
                    if (failed != null) {
                        failed.sortIndex = 0;
                        failed.status = ResourceItem.DownloadState.NONE;
                        SelectionState.getInstance().fireItemRemoved(failed);
                        if (failed == pendingRes) {
                            pendingRes = null;
                        }
                    }
                    break;
                // Progress is stored in sortIndex (0 to 100) for the first section item with the
                // id; head items get no progress, and the change goes out through SelectionState
                // rather than straight to the adapter.
                case 20006:
                    for (ResourceSection section : items) {
                        if (section.t != null && section.t.id == msg.arg1) {
                            section.t.sortIndex = msg.arg2;
                            SelectionState.getInstance().fireItemChanged(section.t);
                            break;
                        }
                    }
                    break;
                // The dialog advances only after both "DOWNLOAD_SUCESS" and "DOWNLOAD_PROGRESS_90"
                // have arrived, in either order. Once both are set, every later 200019 message of
                // the same download advances it again; startDownload clears both flags.
                case 200019:
                    String str = (String) msg.obj;
                    if ("DOWNLOAD_SUCESS".equals(str))
                        downloadSuccess = true;
                    if ("DOWNLOAD_PROGRESS_90".equals(str))
                        progress90 = true;
                    Log.e("onDownloadSuccess", "" + downloadSuccess + "" + progress90);
                    if (downloadSuccess && progress90)
                        downloadTask.advanceProgress();
                    break;

                // A list result: stops the spinner, sets the banner only when there are head
                // items, replaces the sections, and may schedule the one-time sticker guide.
                case 20018:
                    swipeLayout.setRefreshing(false);
                    if (msg.obj instanceof StoreListResult) {
                        StoreListResult result = (StoreListResult) msg.obj;
                        if (result.data != null) {
                            if (adapter != null) {
                                if (result.data.items.size() > 0) {
                                    headItems = result.data.items;
                                    adapter.setHeaderView(createHeaderView());
                                }
                                items.clear();
                                items.addAll(result.data.sections);
                                adapter.notifyDataSetChanged();
                                // An empty store shows the empty view.
                                emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                                // The guide pref is disabled before the delayed post, so the guide
                                // is attempted only once, even if the row view is not found after
                                // 300ms.
                                if (GameAdPrefs.isEnabled(activity, "guide_key_mask")) {
                                    if (visibleToUser && result.data.sections.size() > 0) {
                                        stickerGuidePos = -1;
                                        // In the mixed list the guide targets the first section
                                        // whose item is "Stickers"; in list 1 it targets position
                                        // 1.
                                        if (resType == 0) {
                                            for (int i = 0; i < result.data.sections.size(); i++) {
                                                ResourceSection section = result.data.sections.get(i);
                                                if (section != null && section.t != null && "Stickers".equals(section.t.description)) {
                                                    stickerGuidePos = i;
                                                    break;
                                                }
                                            }
                                        } else if (resType == 1) {
                                            stickerGuidePos = 1;
                                        }
                                        // A banner header shifts every row down by one. With
                                        // stickers first at section 2 and a banner present, the
                                        // position becomes 3, which must still be below the
                                        // section count (say 6) for the guide to be scheduled.
                                        if (stickerGuidePos > -1 && result.data.items.size() > 0) {
                                            stickerGuidePos++;
                                        }
                                        if (stickerGuidePos > -1 && stickerGuidePos < result.data.sections.size()) {
                                            GameAdPrefs.disable(activity, "guide_key_mask");
                                            handler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    View view = recyclerView.getLayoutManager().findViewByPosition(stickerGuidePos);
                                                    if (view != null && stickerGuideListener != null) {
                                                        stickerGuideListener.onStickerGuideShow(view);
                                                    }
                                                }
                                            }, 300);
                                        }
                                    }
                                }
                            }
                        } else {
                            if (emptyView != null) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    break;
            }

        }
    };

    /**
     * Matches by id and by equal, non-empty description, so an item with the same id in another
     * group is left alone; only the first match is reset. Head items are reset without notifying
     * the adapter.
     */
    @Override
    public void onItemRemoved(ResourceItem res) {
        for (ResourceSection section : items) {
            if (section.t == null) continue;
            if (section.t.id == res.id && !TextUtils.isEmpty(section.t.description)
                    && section.t.description.equals(res.description)) {
                section.t.sortIndex = 0;
                section.t.status = ResourceItem.DownloadState.NONE;
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (headItems != null) {
            for (ResourceItem item : headItems) {
                if (item == null) continue;
                if (item.id == res.id && !TextUtils.isEmpty(item.description)
                        && item.description.equals(res.description)) {
                    item.sortIndex = 0;
                    item.status = ResourceItem.DownloadState.NONE;
                    return;
                }
            }
        }
    }

    @Override
    public void onItemChanged(ResourceItem res) {

    }

    /**
     * The counterpart of onItemRemoved: sortIndex 100 means complete, and the local path is copied
     * from the broadcast item.
     */
    @Override
    public void onItemDownloaded(ResourceItem res) {
        for (ResourceSection section : items) {
            if (section.t == null) continue;
            if (section.t.id == res.id && !TextUtils.isEmpty(section.t.description)
                    && section.t.description.equals(res.description)) {
                section.t.sortIndex = 100;
                section.t.localPath = res.localPath;
                section.t.status = ResourceItem.DownloadState.DOWNLOADED;
                adapter.notifyDataSetChanged();
                return;
            }
        }
        if (headItems != null) {
            for (ResourceItem item : headItems) {
                if (item == null) continue;
                if (item.id == res.id && !TextUtils.isEmpty(item.description)
                        && item.description.equals(res.description)) {
                    item.sortIndex = 100;
                    item.localPath = res.localPath;
                    item.status = ResourceItem.DownloadState.DOWNLOADED;
                    return;
                }
            }
        }
    }

    /**
     * Posted to the UI thread, since this callback may come from the request thread; the empty
     * view is shown and any dialog from dialogHelper is dismissed.
     */
    @Override
    public void onFailure2(int i, String s) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                swipeLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
                dialogHelper.dismiss();
            }
        });

    }

    /**
     * Accepts only tag 10006 with a StoreListResult. Before posting, the result's flags are
     * updated from items in assets (applyConfigState) and from items the user bought
     * (clearFlagsInResult); the mixed list merges all four groups. A resType with no case is
     * posted unchanged.
     */
    @Override
    public void onSuccess(int i, ApiResponse apiResponse) {
        if (i == 10006 && apiResponse instanceof StoreListResult) {
            StoreListResult result = (StoreListResult) apiResponse;
            //用本地资源和已购资源的状态更新结果
            switch (resType) {
                case 0:
                    List<ResourceItem> itemsFromAssets = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_STICKER);
                    List<ResourceItem> itemsFromAssets1 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_COLLAGE);
                    List<ResourceItem> itemsFromAssets2 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_PIP);
                    List<ResourceItem> itemsFromAssets3 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_FRAME);

                    List<ResourceItem> allAssetResource = new ArrayList<>();
                    allAssetResource.addAll(itemsFromAssets);
                    allAssetResource.addAll(itemsFromAssets1);
                    allAssetResource.addAll(itemsFromAssets2);
                    allAssetResource.addAll(itemsFromAssets3);

                    List<ResourceItem> collageBoughtItems = ResourceListUtils.getBoughtItems(activity, "Puzzle");
                    List<ResourceItem> frameBoughtItems = ResourceListUtils.getBoughtItems(activity, "Frame");
                    List<ResourceItem> stickerBoughtItems = ResourceListUtils.getBoughtItems(activity, "Stickers");
                    List<ResourceItem> pipBoughtItems = ResourceListUtils.getBoughtItems(activity, "PIP");

                    List<ResourceItem> listResource = new ArrayList<>();
                    listResource.addAll(collageBoughtItems);
                    listResource.addAll(frameBoughtItems);
                    listResource.addAll(stickerBoughtItems);
                    listResource.addAll(pipBoughtItems);

                    ResourceLoader.applyConfigState(allAssetResource, result.data);
                    ResourceListUtils.clearFlagsInResult(listResource, result.data);
                    break;
                case 1:
                    List<ResourceItem> itemsFromAssets4 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_STICKER);
                    List<ResourceItem> stickerBoughtItems4 = ResourceListUtils.getBoughtItems(activity, "Stickers");
                    ResourceLoader.applyConfigState(itemsFromAssets4, result.data);
                    ResourceListUtils.clearFlagsInResult(stickerBoughtItems4, result.data);
                    break;
                case 2:
                    List<ResourceItem> itemsFromAssets5 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_COLLAGE);
                    List<ResourceItem> collageBoughtItems5 = ResourceListUtils.getBoughtItems(activity, "Puzzle");
                    ResourceLoader.applyConfigState(itemsFromAssets5, result.data);
                    ResourceListUtils.clearFlagsInResult(collageBoughtItems5, result.data);
                    break;
                case 4:
                    List<ResourceItem> itemsFromAssets6 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_FRAME);
                    List<ResourceItem> frameBoughtItems6 = ResourceListUtils.getBoughtItems(activity, "Frame");
                    ResourceLoader.applyConfigState(itemsFromAssets6, result.data);
                    ResourceListUtils.clearFlagsInResult(frameBoughtItems6, result.data);
                    break;
                case 3:
                    List<ResourceItem> itemsFromAssets7 = ResourceLoader.loadResources(
                            activity, ResDownloadConfig.ResourceType.TYPE_PIP);
                    List<ResourceItem> pipBoughtItems7 = ResourceListUtils.getBoughtItems(activity, "PIP");
                    ResourceLoader.applyConfigState(itemsFromAssets7, result.data);
                    ResourceListUtils.clearFlagsInResult(pipBoughtItems7, result.data);
                    break;
            }

            final Message msg = new Message();
            msg.what = 20018;
            msg.obj = apiResponse;

            handler.sendMessage(msg);
        }
    }

    /**
     * Picks the folder type the same way startDownload does, so the unzip reads from where the
     * file was saved. Error is caught as well as Exception, so any throwable from the unzip counts
     * as a failed unzip and resets the item.
     */
    private void unzipResource(ResourceItem res, String zipPath) {
        res.sortIndex = 100;
        res.localPath = zipPath;
        int unzipResType = resType;
        if (resType == 0) {
            if ("Frame".equals(res.description)) {
                unzipResType = 4;
            } else if ("PIP".equals(res.description)) {
                unzipResType = 3;
            } else if ("Puzzle".equals(res.description)) {
                unzipResType = 2;
            } else if ("Stickers".equals(res.description)) {
                unzipResType = 1;
            }
        }

        boolean isUnzipSuccess = false;
        try {
            isUnzipSuccess = ResourceUnzipper.unzipResource(res.localPath, res.id, unzipResType);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }

        if (isUnzipSuccess) {
            res.status = ResourceItem.DownloadState.DOWNLOADED;
            SelectionState.getInstance().fireItemDownloaded(res);
        } else {
            // 解压失败，改回未下载状态
            res.sortIndex = 0;
            res.status = ResourceItem.DownloadState.NONE;
            SelectionState.getInstance().fireItemRemoved(res);
            ToastUtil.showLongToastRes(activity, R.string.unzip_error);
        }
    }

    /**
     * Confirming the package dialog starts the download; dismissing it only logs, and the item
     * stays as it was.
     */
    ResPackageListener packageListener = new ResPackageListener() {
        @Override
        public void onPackageConfirm(ResourceItem resourceItem) {
            startDownload(resourceItem);
        }

        @Override
        public void onPackageDismiss(ResourceItem resourceItem) {
            Log.d("demo1", "packageDownload onCancel:");
        }
    };

    /**
     * Three outcomes: a downloaded item is used, an item with preview images first shows the
     * package dialog, and any other item starts downloading.
     */
    private void handleItemClick(ResourceItem item) {
        if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
            useResource(item);
        } else if (item.images != null && item.images.size() > 0) {
            new ResPackageDialog(activity, item, packageListener).show();
        } else {
            startDownload(item);
        }
    }

    /**
     * Status is checked again because the package dialog's confirm calls this directly. A
     * DOWNLOADING item only logs, so repeated clicks do not start a second job. setDirty is set
     * even when there is no link to fetch.
     */
    private void startDownload(ResourceItem item) {

        int actualType = resType; // 用于区分下载到具体哪个文件夹
        if (resType == 0) {
            if ("Frame".equals(item.description)) {
                actualType = 4;
            } else if ("PIP".equals(item.description)) {
                actualType = 3;
            } else if ("Puzzle".equals(item.description)) {
                actualType = 2;
            } else if ("Stickers".equals(item.description)) {
                actualType = 1;
            }
        }


        if (item.status == ResourceItem.DownloadState.DOWNLOADED) {
            useResource(item);
        } else if (item.status == ResourceItem.DownloadState.NONE) {
            //开始下载，以及显示tips Dialog
            SelectionState.getInstance().setDirty(true);

            String path = ResourcePathHelper.getPath(item, actualType);
            // The zip link is kept in md5. A missing link or the text "null" means there is
            // nothing to fetch. The item then stays NONE and no dialog is shown.
            if (item.md5 != null && !"null".equals(item.md5)) {
                item.downloadTime = new Date().getTime();
                item.status = ResourceItem.DownloadState.DOWNLOADING;
                downloadSuccess = false;
                progress90 = false;
                // The dialog is shown only after the job starts, and both dialog flags are cleared
                // beforehand so the previous download's messages cannot advance the new dialog.
                downloader.download(item.id, item.md5, path);
                downloadTask.showDialog();
            }
        } else {
            Log.e("123", "downloading!!!");
        }
    }

    /**
     * Modes 0 and 11 select the item and open the picker for its group ("PIP" gives 3, an unknown
     * description 0). Modes 1 to 4 accept only their own group, store it as the pending item and
     * finish the activity; any other group shows a toast. Other modes do nothing.
     */
    private void useResource(ResourceItem res) {
        int toResType = 0;
        if (SelectionState.getInstance().mode == 0 || SelectionState.getInstance().mode == 11) {
            SelectionState.getInstance().setSelectedItem(res);
            if ("Puzzle".equals(res.description)) {
                toResType = 2;
            } else if ("Stickers".equals(res.description)) {
                toResType = 1;
            } else if ("PIP".equals(res.description)) {
                toResType = 3;
            } else if ("Frame".equals(res.description)) {
                toResType = 4;
            }
            PickerLauncher.launchPicker(activity, toResType);

        } else if (SelectionState.getInstance().mode == 2) {
            if ("Puzzle".equals(res.description)) {
                SelectionState.getInstance().setPendingItem(res);
                activity.finish();
            } else {
                ToastUtil.showLongToastRes(activity, R.string.use_collage_can_not_to_other);
            }

        } else if (SelectionState.getInstance().mode == 1) {
            if ("Stickers".equals(res.description)) {
                SelectionState.getInstance().setPendingItem(res);
                activity.finish();
            } else {
                ToastUtil.showLongToastRes(activity, R.string.use_sticker_can_not_to_other);

            }
        } else if (SelectionState.getInstance().mode == 3) {
            if ("PIP".equals(res.description)) {
                SelectionState.getInstance().setPendingItem(res);
                activity.finish();
            } else {
                ToastUtil.showLongToastRes(activity, R.string.use_pip_can_not_to_other);
            }

        } else if (SelectionState.getInstance().mode == 4) {

            if ("Frame".equals(res.description)) {
                SelectionState.getInstance().setPendingItem(res);
                activity.finish();
            } else {
                ToastUtil.showLongToastRes(activity, R.string.use_frame_can_not_to_other);
            }
        }
    }

    /**
     * Cancels the list request by its tag and stops SelectionState broadcasts, which would
     * otherwise reach adapter and views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (loader != null) {
            loader.cancel(request.getTag());
        }
        SelectionState.getInstance().removeItemListener(this);
    }

    /**
     * Receives the row view found for stickerGuidePos, 300ms after the list is filled, once the
     * guide pref is on.
     */
    public interface StickerGuideListener {
        void onStickerGuideShow(View itemView);
    }
}
