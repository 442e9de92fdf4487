/*
 * Shows a vertical list of recommended apps fetched from a server, with the Chinese or English
 * endpoint chosen by the device language. onCreate wires the list and adapter over one shared
 * items list, shows a loading dialog and starts the request. onSuccess refills that list on the UI
 * thread, leaving out any entry whose package is this app, and refreshInstalledState then marks
 * each entry installed or not and redraws. onResume repeats that refresh, so apps installed or
 * removed while the user was away show their new state. Tapping an entry launches the app, opens a
 * store page or opens the entry's link.
 */
package com.torrorex.filter.recommend.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.torrorex.common.util.AppInfo;
import com.torrorex.game.ad.data.DeviceUtils;
import com.torrorex.filter.R;
import com.torrorex.filter.recommend.RecommendItem;
import com.torrorex.filter.recommend.RecommendUrls;
import com.torrorex.filter.recommend.adapter.RecommendAdapter;
import com.torrorex.filter.recommend.dialog.AdProcessDialog;
import com.torrorex.filter.recommend.dialog.AutoDismissDialog;
import com.torrorex.filter.recommend.request.RecommendRequest;
import com.torrorex.filter.recommend.request.RecommendResponse;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RecommendActivity extends Activity implements View.OnClickListener, RecommendAdapter.OnItemClickListener, ApiClient.ResponseListener {

    ImageView backButton;
    RecyclerView recyclerView;
    RecommendAdapter adapter;
    /**
     * Passed to the adapter in onCreate and later refilled in place by onSuccess rather than
     * reassigned.
     */
    List<RecommendItem> items;
    ApiClient httpManager;
    AdProcessDialog loadingDialog;
    AutoDismissDialog dismissDialog;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_recommend);

        backButton = (ImageView)findViewById(R.id.iv_left);
        recyclerView = (RecyclerView)findViewById(R.id.recyclerView);

        items = new ArrayList<>();

        adapter = new RecommendAdapter(this, items, this);

        backButton.setOnClickListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // Nothing in this activity dismisses this dialog; it closes through its own close button
        // or timer.
        loadingDialog = new AdProcessDialog(this, getString(R.string.txt_loading), "");
        loadingDialog.show();

        // Runs after the adapter is attached, so a response arriving later always has a list to
        // fill.
        loadData();
    }

    private void loadData(){
        httpManager = new ApiClient();
        httpManager.setListener(this);
        // The same language check in onItemClick decides how an entry that is not installed gets
        // opened.
        String requestUrl = DeviceUtils.isSimplifiedChinese() ? RecommendUrls.ZH_DOWNLOADS_URL : RecommendUrls.EN_DOWNLOADS_URL;
        RecommendRequest request = new RecommendRequest(this, requestUrl);
        httpManager.postJson(request);
    }

    /**
     * subtitle holds the package name parsed from "packagename", so it is what gets checked
     * against installed apps; with an empty list nothing is touched or redrawn.
     */
    private void refreshInstalledState(){
        if (items.size() > 0) {
            for (RecommendItem item :
                    items) {
                item.installed = AppInfo.isAppInstalled(this, item.subtitle);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first start, before the response arrives, when items is still empty and
        // the call does nothing.
        refreshInstalledState();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(int position, RecommendItem item) {
        // Installed entries are launched. On simplified-Chinese devices other entries go to a
        // store page, falling back to the entry's link. Everywhere else they open the link
        // directly.
        if(item.installed){
            try {
                // Any failure to get or start the launch intent is caught and printed, so the tap
                // then does nothing.
                Intent intent = getPackageManager().getLaunchIntentForPackage(item.subtitle);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if (DeviceUtils.isSimplifiedChinese()){
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=" + item.subtitle));
                startActivity(intent);
            }catch (Exception e){
                // Reached when no app handles the market link; the entry's web link is tried
                // instead.
                try {
                    Uri uri = Uri.parse(item.linkUrl);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
            }
        }else{
            Uri uri = Uri.parse(item.linkUrl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onFailure2(int httpCode, String errorCode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RecommendActivity.this, R.string.txt_request_fail, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onSuccess(int httpCode, ApiResponse response) {
        // Responses of any other type are ignored.
        if (response instanceof RecommendResponse) {
            final RecommendResponse recommendResponse = (RecommendResponse) response;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An empty result leaves the list already shown untouched.
                    if (recommendResponse.items.size() > 0) {
                        String packName = getPackageName();
                        Iterator<RecommendItem> iterator = recommendResponse.items.iterator();
                        while (iterator.hasNext()){
                            RecommendItem item = iterator.next();
                            // Removing through the iterator keeps the loop valid while it deletes
                            // from the same list.
                            if (packName != null && packName.equals(item.subtitle)) {
                                iterator.remove();
                            }
                        }
                        items.clear();
                        items.addAll(recommendResponse.items);
                        // This call also notifies the adapter, so the new items get their
                        // installed state before they are drawn.
                        refreshInstalledState();
                    }
                }
            });
        }
    }
}
