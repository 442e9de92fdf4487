/*
 * Shows downloadable resources in a three-column grid, with a start-side drawer that lists
 * resource groups, and downloads them through the ResDownloadManager singleton. Selecting a group
 * shows the items it already holds or asks the manager for them. The manager's replies arrive as
 * handler messages in onMessage, which updates the grid, the loading dialog and the shared groups
 * list. One download is tracked at a time through pendingResource and currentPosition.
 * Download-all, confirmed in DownloadAllDialog, walks the current group: each success or failure
 * posts 20007, which calls downloadNext to start the next item that is not yet downloaded.
 */
package com.torrorex.photo.resdownload.ui.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.manager.ResDownloadManager;
import com.torrorex.photo.resdownload.model.ResourceInfo;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.dialog.DownloadAllDialog;
import com.torrorex.photo.resdownload.ui.adapter.GroupResAdapter;
import com.torrorex.photo.resdownload.ui.adapter.ResDownloadAdapter;
import com.torrorex.photo.resdownload.ui.view.CircleProcessView;
import com.torrorex.photo.resdownload.ui.view.actionview.ActionView;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class ResDownloadActivity extends BaseActivity implements View.OnClickListener,DownloadAllDialog.DownloadAllCallback,ResDownloadAdapter.ItemClickListener,GroupResAdapter.GroupSelectListener{

    private static final int FIRST_INDEX =  0;
    private static final int SECOND_INDEX =  1;

    DrawerLayout drawerLayout;
    RecyclerView resRecyclerView;
    ListView groupListView;
    LinearLayout adContainer;
    ActionView menuButton;
    TextView titleView;
    ActionView closeButton;
    CircleProcessView downloadProgressView;
    RelativeLayout adCloseLayout;
    ImageView adCloseButton;

    GridLayoutManager layoutManager;

    ResDownloadAdapter resAdapter;
    GroupResAdapter groupAdapter;

    DialogHelper loadingDialog;

    List<ResourceInfo> groups = new ArrayList<>();

    /**
     * Starts as an empty group so that currentGroup is not null before any group is selected;
     * onGroupClick and onMessage replace it or its items later.
     */
    private ResourceInfo currentGroup = new ResourceInfo();

    private ResourceInfo allGroup = new ResourceInfo();

    /**
     * The single item whose download is in flight; download messages change it only when their
     * arg1 equals its id.
     */
    private ResourceItem pendingResource = new ResourceItem();

    /**
     * Adapter position of pendingResource, used with notifyItemChanged; during download-all it is
     * also the cursor into currentGroup.items.
     */
    private int currentPosition;

    /**
     * Starts true because initViews opens the drawer; the drawer listener keeps it in step so the
     * menu button knows which way to toggle.
     */
    boolean drawerOpened = true;

    DownloadAllDialog downloadDialog;

    /**
     * 0 for single taps and 1 while download-all runs; in mode 1 every finished or failed download
     * posts 20007 to continue, and the loading dialog stays open between items.
     */
    private int autoDownloadMode = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadingDialog = new DialogHelper(this);
        // If inflating the layout or binding views throws, the activity finishes before initData,
        // which depends on the views, adapters and handler registration set up in initViews.
        try{
            setContentView(R.layout.activity_res_download);
            initViews();
        } catch (Exception e){
            finish();
            return;
        } catch (Error e){
            finish();
            return;
        }
        initData();
    }

    private void initViews(){

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        resRecyclerView = (RecyclerView) findViewById(R.id.res_recyclerView);
        groupListView = (ListView) findViewById(R.id.lv_group);
        menuButton = (ActionView) findViewById(R.id.iv_menu);
        titleView = (TextView) findViewById(R.id.tv_title);
        closeButton = (ActionView) findViewById(R.id.iv_close);
        downloadProgressView = (CircleProcessView) findViewById(R.id.cpv_download);
        downloadProgressView.setCenterRes(R.drawable.btn_download_all);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        adCloseLayout = (RelativeLayout) findViewById(R.id.layout_ad_close);
        adCloseButton = (ImageView) findViewById(R.id.iv_ad_close);



        drawerLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener(){
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                drawerOpened = false;
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                drawerOpened = true;
            }
        });
        drawerLayout.openDrawer(Gravity.START);

        layoutManager = new GridLayoutManager(this,3);
        resRecyclerView.setLayoutManager(layoutManager);
        resRecyclerView.setItemAnimator(null);

        // The adapter starts with the placeholder group's items; setItems swaps in each selected
        // group's list later.
        resAdapter = new ResDownloadAdapter(context, currentGroup.items, this, ResDownloadManager.getInstance(context).getResType());
        resRecyclerView.setAdapter(resAdapter);

        groupAdapter = new GroupResAdapter(context,groups,this);
        groupListView.setAdapter(groupAdapter);

        downloadDialog = new DownloadAllDialog(context,this);
        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        downloadProgressView.setOnClickListener(this);
        titleView.setText(ResDownloadManager.getInstance(context).getTitle());

        // Registers this activity's handler with the manager so its replies reach onMessage;
        // onDestroy clears it again.
        ResDownloadManager.getInstance(context).setHandler(handler);
    }

    private void initData(){
        groups.clear();
        // The group from getGroupInfo is kept as allGroup, which 20003 later passes to
        // mergeLocalState; it is listed and selected first only when it has items.
        allGroup  = ResDownloadManager.getInstance(context).getGroupInfo();

        if(allGroup.items.size()>0){
            groups.add(allGroup);
            onGroupClick(0,groups.get(0));
        }

        // Further groups arrive later as message 20001 and are appended after allGroup.
        ResDownloadManager.getInstance(context).loadResources();
    }

    /**
     *
     * Update progress button visibility according to download state
     */
    private void updateProgressVisibility(List<ResourceItem> resources){
        int downloadNum = 0;
        for(ResourceItem item:resources){
            if(item.status == ResourceItem.DownloadState.DOWNLOADED){
                downloadNum++;
            }
        }
        // An empty list counts as fully downloaded (0 == 0), so the button is hidden; otherwise it
        // is shown with its progress reset to 0, for example when 2 of 5 items are downloaded.
        if(downloadNum == resources.size()){
            downloadProgressView.setVisibility(View.GONE);
        }else{
            downloadProgressView.setVisibility(View.VISIBLE);
            downloadProgressView.setProcess(0.0f);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before destruction so the manager no longer holds this activity's handler.
        ResDownloadManager.getInstance(context).setHandler(null);
        super.onDestroy();
    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what){
            case 20000:{
                hideLoading();
                ToastUtil.showShortToastRes(context,R.string.txt_request_group_fail);
                break;
            }
            case 20001:{
                hideLoading();
                if(msg.obj instanceof ArrayList){
                    List<ResourceInfo> result = (List<ResourceInfo>)msg.obj;
                    groups.addAll(result);
                    groupAdapter.notifyDataSetChanged();
                    // select the first group once the expected groups have arrived
                    if(ResDownloadManager.getInstance(context).getResType() == ResDownloadConfig.ResourceType.TYPE_NEW_FILTER && groups.size() == 1){
                        onGroupClick(0,groups.get(0));
                    }
                    if(ResDownloadManager.getInstance(context).getResType() == ResDownloadConfig.ResourceType.TYPE_DOUBLE_EXPOSURE && groups.size() == 3){
                        onGroupClick(0,groups.get(0));
                    }
                }
                break;
            }
            case 20002:{
                hideLoading();
                ToastUtil.showShortToastRes(context,R.string.txt_request_res_fail);
                // The grid is emptied so the previous group's items do not stay visible under the
                // newly selected group.
                ArrayList<ResourceItem> items = new ArrayList<>();
                resAdapter.setItems(items);
                break;
            }
            case 20003:{
                hideLoading();
                if(msg.obj instanceof ArrayList){
                    ArrayList<ResourceItem> items = (ArrayList<ResourceItem>)msg.obj;
                    // Local state is merged in first so already downloaded items show as such;
                    // storing the list in currentGroup.items lets the next click on this group
                    // skip the request.
                    ResDownloadManager.getInstance(context).mergeLocalState(allGroup,items);
                    resAdapter.setItems(items);
                    currentGroup.items = items;
                    updateProgressVisibility(items);
                }
                break;
            }
            case 20004:{
                hideLoading();
                ToastUtil.showShortToastRes(context,R.string.txt_request_download_fail);
                // A failure whose id differs from pendingResource's leaves the grid untouched.
                if(msg.arg1 == pendingResource.id){
                    pendingResource.sortIndex = 0;
                    pendingResource.status = ResourceItem.DownloadState.NONE;
                    resAdapter.notifyItemChanged(currentPosition);
                }
                ResDownloadManager.getInstance(context).reportRate(pendingResource,-1);
                // In download-all mode a failure does not stop the run; 20007 moves on to the next
                // item.
                if(autoDownloadMode ==1){
                    handler.sendEmptyMessage(20007);
                }
                break;
            }

            case 20005:{
                // During download-all the loading dialog stays up as the progress display, and
                // downloadNext closes it at 100 percent.
                if(autoDownloadMode == 0){
                    hideLoading();
                }

                if(msg.arg1 == pendingResource.id && msg.obj!=null){
                    // sortIndex carries the download progress (see 20006), so 100 marks the file
                    // complete; a failed path resolution sets it back to 0.
                    pendingResource.sortIndex = 100;
                    pendingResource.localPath = (String)msg.obj;
                    // Exceptions and Errors from path resolution are caught, and the item is then
                    // reset instead of being marked DOWNLOADED.
                    boolean resolved = true;
                    try {
                        ResDownloadManager.getInstance(context).resolveItemPaths(pendingResource);
                    }catch (Exception e){e.printStackTrace(); resolved = false;}catch (Error e){e.printStackTrace(); resolved = false;}
                    if(!resolved){
                        pendingResource.sortIndex = 0;
                    }
                    pendingResource.status = resolved ? ResourceItem.DownloadState.DOWNLOADED : ResourceItem.DownloadState.NONE;
                    resAdapter.notifyItemChanged(currentPosition);
                }
                if(autoDownloadMode == 1){
                    handler.sendEmptyMessage(20007);
                }
                break;
            }

            case 20006:{
                if(msg.arg1 == pendingResource.id){
                    // arg2 is the progress value reported for this download.
                    pendingResource.sortIndex = msg.arg2;
                    resAdapter.notifyItemChanged(currentPosition);
                }
                break;
            }

            case 20007:{
                downloadNext();
                break;
            }
            case 20014:{
                ToastUtil.showShortToastRes(context, R.string.txt_request_evaluate_error);
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onGroupClick(int position,ResourceInfo group) {
        currentGroup = group;
        // For the group with id -30000, when the manager's isError returns true, the group info is
        // fetched again and replaces both allGroup and the current group.
        if(currentGroup.id == -30000 &&
                ResDownloadManager.getInstance(context).isError()){
            allGroup  = ResDownloadManager.getInstance(context).getGroupInfo();
            currentGroup = allGroup;
        }
        // A group that already holds items shows them at once; an empty one is requested, with the
        // loading dialog shown until a result message hides it.
        if(currentGroup.items.size()>0){
            resAdapter.setItems(currentGroup.items);
            updateProgressVisibility(currentGroup.items);
        }else{
            showLoading();
            ResDownloadManager.getInstance(context).requestResList(currentGroup);
        }
    }


    @Override
    public void onItemClick(int position, ResourceItem item) {
        // A manual tap ends any download-all run, so its completion does not chain to another
        // item, and makes the loading dialog cancelable again after confirm locked it.
        autoDownloadMode = 0;
        loadingDialog.setCancelable(true);
        if(item.status == ResourceItem.DownloadState.NONE){
            startDownload(position,item);
        }else if(item.status == ResourceItem.DownloadState.DOWNLOADING){
            ToastUtil.showShortToastRes(context,R.string.txt_request_downloading);
        }else if(item.status == ResourceItem.DownloadState.DOWNLOADED){
            // Tapping a downloaded item hands it to the manager as the current item and closes the
            // screen.
            ResDownloadManager.getInstance(context).setCurrentItem(item);
            finish();
        }

    }

    public void startDownload(int position,ResourceItem item){
        showLoading();
        currentPosition = position;
        // Marked DOWNLOADING before recordDownload, so a repeated tap shows the downloading toast
        // instead of starting again; starting another item replaces pendingResource, and messages
        // for the earlier id then no longer update the grid.
        pendingResource = item;
        pendingResource.status = ResourceItem.DownloadState.DOWNLOADING;
        ResDownloadManager.getInstance(context).recordDownload(item);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_close){//close Btn
            onBackPressed();
        }else if(id == R.id.iv_menu){
            if(drawerOpened){
                drawerLayout.closeDrawer(Gravity.START);
            }else{
                drawerLayout.openDrawer(Gravity.START);
            }
        }else if(id == R.id.cpv_download){
            downloadDialog.show();
        }
    }

    private void startAutoDownload(){
        if(currentGroup.items!=null){
            // Starts at -1 because downloadNext increments before reading, so the first index
            // checked is 0.
            currentPosition = -1;
            autoDownloadMode =1;
            downloadNext();

        }
    }

    /**
     * Moves currentPosition past downloaded items and starts the next one; the progress shown is
     * the cursor's share of the list, so it reaches 100 only once the cursor passes the last item.
     * Example with [DOWNLOADED, NONE, NONE] from -1: the cursor skips to 1 and shows 33.3, then 2
     * shows 66.7, then 3 starts nothing, shows 100, hides the button and closes the dialog.
     */
    public void downloadNext(){
        currentPosition ++;
        if(currentGroup.items!= null){
            // skip resources that are already downloaded
            while(currentGroup.items!= null && currentPosition < currentGroup.items.size()&&
                    currentGroup.items.get(currentPosition).status == ResourceItem.DownloadState.DOWNLOADED){
                currentPosition ++;
            }

            ResourceItem item = null;

            if(currentGroup.items!= null && currentPosition < currentGroup.items.size()){
                item = currentGroup.items.get(currentPosition);
            }
            if(item!=null){
                startDownload(currentPosition,item);
            }

            int size = currentGroup.items.size();
            if(size!=0){
                // Clamped to 0..100 before it reaches the views; the dialog receives it truncated
                // to an int.
                float progress = 100.0f * currentPosition / size;
                if(progress < 0) progress = 0;
                if(progress > 100) progress = 100;
                downloadProgressView.setProcess(progress);
                loadingDialog.setProgress((int)progress);
                if(progress == 100){
                    downloadProgressView.setVisibility(View.GONE);
                    loadingDialog.dismiss();
                    hideLoading();
                }
            }
        }
    }

    public void showLoading(){
        loadingDialog.show();
    }

    public void hideLoading(){
        loadingDialog.dismiss();
    }

    @Override
    public void confirm() {
        startAutoDownload();
        // The dialog cannot be cancelled while download-all runs; onItemClick makes it cancelable
        // again.
        loadingDialog.setCancelable(false);
    }
}
