/*
 * Builds the shop screen: a horizontal strip of four categories above a ViewPager of four
 * ShopFragment pages. onCreate shows a loading dialog and, on a worker thread, uses the template
 * JSON cached by AdRequestCoin or posts that request; a 10005 reply stores the returned JSON
 * instead. loadResources collects local and bought items, parses the JSON into four category
 * lists, carries over download state and publishes the lists in AdResourceCache. It then sends
 * message 15, on which ShopHandler dismisses the dialog and attaches the pager. The strip and the
 * pager follow each other, and the edit button toggles a mode that is pushed to every fragment.
 */
package com.torrorex.game.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrorex.common.dialog.DialogHelper;
import com.torrorex.game.ad.R;
import com.torrorex.game.ad.adapter.CategoryAdapter;
import com.torrorex.game.ad.adapter.ShopPagerAdapter;
import com.torrorex.game.ad.api.AdRequestCoin;
import com.torrorex.game.ad.api.AdResponseCache;
import com.torrorex.game.ad.data.AdResourceCache;
import com.torrorex.game.ad.data.GameAdPrefs;
import com.torrorex.game.ad.fragment.ShopFragment;
import com.torrorex.photo.httplibrary.api.ApiClient;
import com.torrorex.photo.httplibrary.api.ApiResponse;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.dispatch.ResourceLoader;
import com.torrorex.photo.resdownload.model.ResTab;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.util.ResourceListUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopActivity extends Activity implements View.OnClickListener,
        CategoryAdapter.OnCategorySelectedListener, ApiClient.ResponseListener {
    /**
     * One fragment per tab, built in initViews in the same order as shopItems, so a list index is
     * also a pager position.
     */
    List<ShopFragment> fragments;
    /**
     * Four tabs with ids 1 to 4: sticker, collage, PIP, frame. Each id goes to its fragment as the
     * "id" argument.
     */
    List<ResTab> shopItems;
    CategoryAdapter typeAdapter;
    ShopPagerAdapter pagerAdapter;
    ApiClient httpManager;
    private RecyclerView recyclerView;
    private ViewPager viewPager;
    private ImageView backButton;
    private TextView editButton;
    /**
     * Created on the main thread in onCreate, so message 15 builds the pager there, even when
     * loadResources ran on another thread.
     */
    private ShopHandler handler;

    private DialogHelper loadingHelper;

    private boolean editMode;
    private Context context;
    /**
     * Written either by the worker thread or by onSuccess; loadResources parses only when it is
     * non-null.
     */
    private String templateJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        context = this;
        loadingHelper = new DialogHelper(this);
        handler = new ShopHandler();
        initViews();
        httpManager = new ApiClient();
        httpManager.setListener(this);
        final AdRequestCoin request = new AdRequestCoin(context, GameAdPrefs.getUserId(context));
        loadingHelper.show();

        // The cached JSON is parsed on this worker thread, and the pager is built only via message
        // 15. If templateJson stays null, message 15 is never sent and the loading dialog
        // remains.
        new Thread() {
            @Override
            public void run() {
                super.run();
                // An empty cached string counts as no cache and leads to the network request.
                String cache = request.getCachedResId();
                if (cache != null && cache.length() > 0) {
                    templateJson = cache;
                    try {
                        loadResources();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A parse failure still sends message 15, so the dialog closes and the
                        // pager is built even though the lists were not published.
                        handler.sendEmptyMessage(15);
                    }
                } else {
                    httpManager.postJson(request);
                }
            }
        }.start();
    }

    /**
     * Runs on whichever thread calls it: the worker thread in onCreate or the ApiClient callback.
     * It touches no views, and all UI work waits for message 15. A JSONException from any of the
     * four parses stops it before anything is published.
     */
    private void loadResources() throws JSONException {
        List<ResourceItem> stickerItems = ResourceLoader.loadResources(this, ResDownloadConfig.ResourceType.TYPE_STICKER);
        List<ResourceItem> collageItems = ResourceLoader.loadResources(this, ResDownloadConfig.ResourceType.TYPE_COLLAGE);
        List<ResourceItem> pipItems = ResourceLoader.loadResources(this, ResDownloadConfig.ResourceType.TYPE_PIP);
        List<ResourceItem> frameItems = ResourceLoader.loadResources(this, ResDownloadConfig.ResourceType.TYPE_FRAME);
        // All locally loaded resources of the four types in one list, used as the reference for
        // download state below.
        List<ResourceItem> localItems = new ArrayList<>();
        localItems.addAll(stickerItems);
        localItems.addAll(collageItems);
        localItems.addAll(pipItems);
        localItems.addAll(frameItems);
        List<ResourceItem> boughtPuzzleItems = ResourceListUtils.getBoughtItems(this, "Puzzle");
        List<ResourceItem> boughtFrameItems = ResourceListUtils.getBoughtItems(this, "Frame");
        List<ResourceItem> boughtStickerItems = ResourceListUtils.getBoughtItems(this, "Stickers");
        List<ResourceItem> boughtPipItems = ResourceListUtils.getBoughtItems(this, "PIP");
        List<ResourceItem> collectedItems = new ArrayList<>();
        collectedItems.addAll(boughtPuzzleItems);
        collectedItems.addAll(boughtFrameItems);
        collectedItems.addAll(boughtStickerItems);
        collectedItems.addAll(boughtPipItems);
        if (templateJson != null) {
            // The whole JSON is parsed once per category; each pass keeps only the entries whose
            // group_name equals that category name.
            List<ResourceItem> puzzleItems = parseTemplates(templateJson, "Puzzle");
            List<ResourceItem> frmItems = parseTemplates(templateJson, "Frame");
            List<ResourceItem> stkItems = parseTemplates(templateJson, "Stickers");
            List<ResourceItem> pipsItems = parseTemplates(templateJson, "PIP");
            // Done before publishing, so whatever copyDownloadState sets on the parsed items is
            // already in the lists given to AdResourceCache.
            ResourceListUtils.copyDownloadState(localItems, puzzleItems);
            ResourceListUtils.copyDownloadState(localItems, frmItems);
            ResourceListUtils.copyDownloadState(localItems, stkItems);
            ResourceListUtils.copyDownloadState(localItems, pipsItems);
            // The cache keys are the same strings used as the group_name filter.
            AdResourceCache.setList("Puzzle", puzzleItems);
            AdResourceCache.setList("Frame", frmItems);
            AdResourceCache.setList("Stickers", stkItems);
            AdResourceCache.setList("PIP", pipsItems);
            Log.e("商店请求模板", "puzzleList" + puzzleItems.size() +
                    "frameList" + frmItems.size() +
                    "stickersList" + stkItems.size() +
                    "pipList" + pipsItems.size()
            );
            handler.sendEmptyMessage(15);
        }
    }

    /**
     * Expects a JSON array of objects; any other shape throws JSONException. Missing fields leave
     * the ResourceItem defaults. An entry without group_name has a null description and is always
     * dropped, and the match is case-sensitive. Example:
     * [{"group_name":"Frame","tplid":7},{"group_name":"frame"}] with type "Frame" returns one item
     * with id 7.
     */
    public static List<ResourceItem> parseTemplates(String json, String type) throws JSONException {
        List<ResourceItem> templates = new ArrayList<>();
        JSONArray jsonArray = new JSONArray(json);
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject item = jsonArray.getJSONObject(i);
            ResourceItem templateItem = new ResourceItem();
            if (item.has("group_name")) {
                templateItem.description = item.getString("group_name");
            }
            if (item.has("tplid")) {
                templateItem.id = item.getInt("tplid");
            }
            if (item.has("img")) {
                templateItem.thumbUrl = item.getString("img");
            }
            // The zip_link value is stored in the md5 field.
            if (item.has("zip_link")) {
                templateItem.md5 = item.getString("zip_link");
            }
            if (type.equals(templateItem.description)) {
                templates.add(templateItem);
            }
        }

        return templates;
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.iv_left);
        editButton = (TextView) findViewById(com.torrorex.photo.resdownload.R.id.tv_edit);
        backButton.setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.rv_shop);
        viewPager = (ViewPager) findViewById(R.id.vp_shop);

        shopItems = new ArrayList<>();
        shopItems.add(new ResTab(1, getString(R.string.download_title_sticker), R.drawable.selector_res_center_bottom_feature));
        shopItems.add(new ResTab(2, getString(R.string.download_title_collage), R.drawable.selector_res_center_bottom_feature));
        shopItems.add(new ResTab(3, getString(R.string.download_title_pip), R.drawable.selector_res_center_bottom_feature));
        shopItems.add(new ResTab(4, getString(R.string.download_title_frame), R.drawable.selector_res_center_bottom_feature));
        typeAdapter = new CategoryAdapter(context, shopItems, this);
        recyclerView.setAdapter(typeAdapter);
        // Horizontal layout, so the categories sit in one scrolling row.
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        editButton.setOnClickListener(this);
        fragments = new ArrayList<>();
        // Building the fragments here, before any data arrives, lets message 15 only wrap them in
        // an adapter.
        for (ResTab category : shopItems) {
            ShopFragment shopFragment = new ShopFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("id", category.id);
            shopFragment.setArguments(bundle);
            fragments.add(shopFragment);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_left) {
            onBackPressed();
        } else if (v.getId() == R.id.tv_edit) {
            toggleEdit();
        }
    }

    /**
     * When edit mode is on, the button shows the confirm label; otherwise it shows the use label.
     * Each fragment receives the new mode through saveCollected.
     */
    private void toggleEdit() {
        editMode = !editMode;
        if (editMode) {
            editButton.setText(R.string.btn_sure);
        } else {
            editButton.setText(R.string.common_use);
        }
        if (fragments != null) {
            for (ShopFragment fragment : fragments) {
                fragment.saveCollected(editMode);
            }
        }
    }

    @Override
    public void onCategorySelected(int position, ResTab item) {
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onFailure2(int requestId, String errorMsg) {

    }

    @Override
    public void onSuccess(int requestId, ApiResponse response) {
        // Replaces templateJson with the reply's data and runs the same loading path as the cached
        // case. Any other request id is ignored.
        if (requestId == 10005) {
            AdResponseCache gameDataResponse = (AdResponseCache) response;
            templateJson = gameDataResponse.data;
            try {
                loadResources();
            } catch (JSONException e) {
                e.printStackTrace();
                handler.sendEmptyMessage(15);
            }
        }
    }

    private class ShopHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 15:
                    // Runs both after a successful load and after a JSONException, so the dialog
                    // closes in either case.
                    loadingHelper.dismiss();
                    Log.e("开始展示", "商店");
                    pagerAdapter = new ShopPagerAdapter(getFragmentManager(), fragments);
                    viewPager.setAdapter(pagerAdapter);
                    viewPager.addOnPageChangeListener(new PageChangeListener());
                    // The limit equals the tab count (four), so all fragments stay alive and keep
                    // their state while the user pages.
                    viewPager.setOffscreenPageLimit(shopItems.size());
                    break;
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the strip's highlight on the page the user swiped to.
            typeAdapter.setSelectedIndex(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
