/*
 * Shows the locally available resources of one category in a three-column grid and turns a tap
 * into an activity result. The category comes from the "id" argument. onCreateView starts a
 * background thread that loads that category's items, marks as hidden the items whose ids are
 * stored in the cache under PREF_KEY_PREFIX plus the category, and posts MSG_LOAD_DONE so the
 * handler can build the adapter. setEditMode writes the hidden ids back when edit mode ends. A tap
 * is checked against SelectionState's mode: an accepted item sets the activity's result and
 * finishes it, while an item of the wrong kind only shows a toast.
 */
package com.torrorex.photo.resdownload.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torrorex.common.util.CacheManager;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.ResDownloadConfig;
import com.torrorex.photo.resdownload.dispatch.ResourceLoader;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.ui.adapter.ResMoreAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ResCenterLocalFragment extends Fragment implements ResMoreAdapter.OnMoreItemClickListener {

    /**
     * Key prefix for the stored hidden-id list. The category number is appended, so category 3
     * reads and writes "res_local_collect_3".
     */
    public static final String PREF_KEY_PREFIX = "res_local_collect_";
    public static final int MSG_LOAD_DONE = 1;

    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the fragment. The loader thread only posts MSG_LOAD_DONE here and leaves all
     * view work to this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOAD_DONE:
                    // The adapter is created only here, after loading, which is why setEditMode
                    // treats a non-null adapter as a sign that the list is ready.
                    adapter = new ResMoreAdapter(activity, resources, ResCenterLocalFragment.this, category);
                    recyclerView.setAdapter(adapter);
                    // The empty view is shown here and never hidden again in this class.
                    if (resources == null || resources.size() == 0)
                        emptyView.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Resource category taken from the "id" argument: 1 sticker, 2 collage, 3 PIP, 4 frame. Any
     * other value loads nothing.
     */
    private int category;
    private RecyclerView recyclerView;
    ResMoreAdapter adapter;
    private Activity activity;
    /**
     * Items of the current category, replaced by the loader thread. Their hidden flags are the
     * state that setEditMode saves.
     */
    List<ResourceItem> resources;


    View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_res_center_local, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        emptyView = view.findViewById(R.id.layout_empty);
        activity = getActivity();
        GridLayoutManager linearLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Cleared so that setEditMode neither toggles nor saves until the new load has posted
        // MSG_LOAD_DONE.
        adapter = null;
        // This empty list stays in place when category matches none of the cases below, so the
        // hidden-id loop sees no items and the handler shows the empty view.
        resources = new ArrayList<>();
        new Thread() {
            public void run() {
                super.run();
                switch (category) {
                    case 1:
                        resources = ResourceLoader.loadResources(activity, ResDownloadConfig.ResourceType.TYPE_STICKER);
                        break;
                    case 2:
                        resources = ResourceLoader.loadResources(activity, ResDownloadConfig.ResourceType.TYPE_COLLAGE);
                        break;
                    case 3:
                        resources = ResourceLoader.loadResources(activity, ResDownloadConfig.ResourceType.TYPE_PIP);
                        break;
                    case 4:
                        resources = ResourceLoader.loadResources(activity, ResDownloadConfig.ResourceType.TYPE_FRAME);
                        break;

                }
                // load
                String result = CacheManager.getInstance(activity).get(PREF_KEY_PREFIX + category);
                // The stored value is a JSON array of ints such as "[12,40]"; an empty or "null"
                // string skips marking. Each stored id is compared with every item, so items 12
                // and 40 get hidden = true. Ids with no matching item are ignored, and a duplicate
                // id just sets the flag again.
                if (!TextUtils.isEmpty(result) && !"null".equals(result)) {
                    try {
                        JSONArray jsonArray = new JSONArray(result);
                        if (jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int id = jsonArray.getInt(i);
                                for (ResourceItem item : resources) {
                                    if (id == item.id) {
                                        item.hidden = true;
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // Malformed JSON leaves every item visible, and the load still completes
                        // below.
                        e.printStackTrace();
                    }
                }
                // Sent on every path, including a parse failure, so the grid always receives an
                // adapter.
                handler.sendEmptyMessage(MSG_LOAD_DONE);
            }
        }.start();

        return view;
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        // Category is read here rather than in onCreateView, so the arguments must be set before
        // the view is created. A null Bundle would throw here.
        category = args.getInt("id");
    }

    /**
     * Once loading has finished, leaving edit mode writes the current hidden set over the stored
     * one. An empty set is stored as "[]". Entering edit mode only toggles the adapter.
     */
    public void setEditMode(boolean isEditMode) {
        if (adapter != null)
            adapter.setEditMode(isEditMode);

        if (!isEditMode && adapter != null && resources != null) {
            JSONArray jsonArray = new JSONArray();
            for (ResourceItem item : resources) {
                if (item.hidden) {
                    jsonArray.put(item.id);
                }
            }
            String json = jsonArray.toString();
            // Stored under the same key the loader reads, so the next load of this category hides
            // these items. Ids are written in list order, for example "[12,40]".
            CacheManager.getInstance(activity).put(PREF_KEY_PREFIX + category, json);
        }
    }

    public int getCategory() {
        return category;
    }

    @Override
    public void onItemClick(int position, ResourceItem res) {
        useResource(res);
    }

    private void useResource(ResourceItem item) {
        // Mode 0 is a fresh pick. The item becomes the selected item, and the "target" extra tells
        // the caller which kind it is. A mode outside 0 to 4 makes a tap do nothing.
        if (SelectionState.getInstance().mode == 0) {
            SelectionState.getInstance().setSelectedItem(item);
            // Descriptions map to the same numbers as category: "Puzzle" 2, "Stickers" 1, "PIP" 3,
            // "Frame" 4. Any other description leaves 0.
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
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if (SelectionState.getInstance().mode == 2) {
            // 切换拼图
            if ("Puzzle".equals(item.description)) {
                // In modes 1 to 4, only an item of the matching kind is accepted; mode 2 takes
                // "Puzzle", 1 "Stickers", 3 "PIP" and 4 "Frame". The accepted item becomes the
                // pending item, and the result carries "result" false instead of a target.
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // 拼图不能切换到其他类型
                ToastUtil.showLongToastRes(activity, R.string.use_collage_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 1) {
            // 切换贴图
            if ("Stickers".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // 贴图不能切换到其他类型
                ToastUtil.showLongToastRes(activity, R.string.use_sticker_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 3) {
            // 切换PIP
            if ("PIP".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // PIP不能切换到其他类型
                ToastUtil.showLongToastRes(activity, R.string.use_pip_can_not_to_other);
            }
        } else if (SelectionState.getInstance().mode == 4) {
            // 切换相框
            if ("Frame".equals(item.description)) {
                SelectionState.getInstance().setPendingItem(item);
                Intent intent = new Intent();
                intent.putExtra("result", false);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            } else {
                // 相框不能切换到其他类型
                ToastUtil.showLongToastRes(activity, R.string.use_frame_can_not_to_other);
            }
        }

    }
}
