/*
 * Shows a three-column grid of resources for one category, chosen by the "id" argument (1
 * stickers, 2 puzzle, 3 PIP, 4 frame) from AdResourceCache, with items whose ids were saved as
 * hidden marked hidden. Clicking an item either uses it, when it is downloaded, or starts a
 * download. FileDownloader callbacks post messages to handler, so item state and adapter changes
 * run on the handler's thread. On success the zip is unpacked and the item is marked downloaded,
 * or reset if unpacking fails. useItem hands the chosen item back to the host activity according
 * to SelectionState's mode.
 */
package com.torrorex.game.ad.fragment;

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
import com.torrorex.game.ad.adapter.ResGridAdapter;
import com.torrorex.game.ad.adapter.ResGridAdapter.OnResItemClickListener;
import com.torrorex.game.ad.data.AdResourceCache;
import com.torrorex.photo.httplibrary.download.FileDownloader;
import com.torrorex.photo.resdownload.R;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.model.ResourceItem;
import com.torrorex.photo.resdownload.model.ResourceItem.DownloadState;
import com.torrorex.photo.resdownload.dialog.DownloadDialogController;
import com.torrorex.photo.resdownload.dispatch.ResourcePathHelper;
import com.torrorex.photo.resdownload.util.ResourceUnzipper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ShopFragment extends Fragment implements OnResItemClickListener, FileDownloader.DownloadListener {
	/**
	 * The full key is this prefix plus the category id, so category 2 uses
	 * "res_local_collect_shop_2"; its value is a JSON array of hidden item ids, such as [12,15].
	 */
	public static final String COLLECT_KEY_PREFIX = "res_local_collect_shop_";

	private RecyclerView recyclerView;

	ResGridAdapter adapter;

	private Activity activity;
	private int categoryId;

	private View emptyView;

	private List<ResourceItem> items;
	
	private DownloadDialogController downloader;
	private FileDownloader fetcher;

	private boolean downloadSucceeded;
	private boolean progress90Reached;

	/**
	 * Leaving edit mode (edit false) overwrites the saved list with the ids of every hidden item;
	 * with none hidden it writes "[]".
	 */
	public void saveCollected(boolean edit) {
		if (adapter != null) {
			adapter.setEditMode(edit);
		}
		if (!edit && items != null) {
			// 保存已删除的对象
			JSONArray array = new JSONArray();
			for (ResourceItem item : items) {
				if (item.hidden) {
					// 不显示该收藏
					array.put(item.id);
				}
			}
			String val = array.toString();
			CacheManager.getInstance(activity).put(COLLECT_KEY_PREFIX + categoryId, val);
		}
	}

	/**
	 * sortIndex 100 and localPath are set before unzipping. If unzipping fails or throws, the item
	 * goes back to NONE with sortIndex 0, listeners get a removal and a toast is shown; the
	 * adapter is refreshed in both cases.
	 */
	private void markDownloaded(ResourceItem item, String result) {
		item.sortIndex = 100;
		item.localPath = result;
		
		// For category 0 the category comes from the item's description, e.g. "PIP" gives 3; any
		// other description keeps 0. startDownload applies the same mapping.
		int tempCategoryId = this.categoryId;
		if(this.categoryId == 0){
			if("Frame".equals(item.description)){
				tempCategoryId = 4;
			}
			else if("PIP".equals(item.description)){
				tempCategoryId = 3;
			}
			else if("Puzzle".equals(item.description)){
				tempCategoryId = 2;
			}
			else if("Stickers".equals(item.description)){
				tempCategoryId = 1;
			}
		}
		
		boolean unzipOk = false;
		try {
			unzipOk = ResourceUnzipper.unzipResource(item.localPath, item.id, tempCategoryId);
		} catch (Exception | Error e) {
			e.printStackTrace();
		}
		if (unzipOk) {
			//下载成功，启用
			item.status = DownloadState.DOWNLOADED;
			SelectionState.getInstance().fireItemDownloaded(item);
		} else {
			//解压失败，退回未下载状态
			item.sortIndex = 0;
			item.status = DownloadState.NONE;
			SelectionState.getInstance().fireItemRemoved(item);
			
			//提示出现错误
			ToastUtil.showLongToastRes(activity, R.string.unzip_error);
		}
		
		adapter.notifyDataSetChanged();
	}

	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
		// args must not be null; a Bundle without "id" yields 0. This has to run before
		// onCreateView, which picks the list by categoryId.
		categoryId = args.getInt("id");
	}

	public int getCategoryId() {
		return categoryId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_res_center_local, container, false);
		recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
		emptyView = view.findViewById(R.id.layout_empty);
		activity = getActivity();
		GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, 3);
		recyclerView.setLayoutManager(gridLayoutManager);

		items = new ArrayList<>();

		// Ids other than 1 to 4 keep the new empty list. getList returns the cached field, which
		// may be null if it was never set; the empty-view check below treats null as empty.
		switch (categoryId) {
		case 1:
			items = AdResourceCache.getList("Stickers");
			break;
		case 2:
			items = AdResourceCache.getList("Puzzle");
			break;
		case 3:
			items = AdResourceCache.getList("PIP");
			break;
		case 4:
			items = AdResourceCache.getList("Frame");
			break;
		default:
			break;
		}

		String collected = CacheManager.getInstance(activity).get(COLLECT_KEY_PREFIX + categoryId);
		// A stored text "null" is skipped like an empty value. Saved ids that match no item are
		// ignored, and malformed JSON is logged and leaves every item visible.
		if (!TextUtils.isEmpty(collected) && !"null".equals(collected)) {
			JSONArray array;
			try {
				array = new JSONArray(collected);
				if (array.length() > 0) {
					// 需要取消的子项
					for (int i = 0; i < array.length(); i++) {
						int val = array.getInt(i);
						for (ResourceItem item : items) {
							if (val == item.id) {
								item.hidden = true;
							}
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		adapter = new ResGridAdapter(activity, items, this, categoryId);
		recyclerView.setAdapter(adapter);

		// The empty view is only ever made visible here, never hidden.
		if (null == items || items.size() == 0) {
			// 没有内容
			emptyView.setVisibility(View.VISIBLE);
		}

		//创建下载提示框
		downloader = new DownloadDialogController(activity, handler, "SHOP_DOWN_FLAG");
		//设置下载器
		fetcher = new FileDownloader();
		// Download callbacks come back to this fragment's onSuccess, onProgress and onError, each
		// carrying the item id.
		fetcher.setListener(this);
		
		return view;
	}

	/**
	 * Only DOWNLOADED and NONE are acted on. An item already DOWNLOADING is ignored, so repeated
	 * clicks don't start a second download.
	 */
	private void startDownload(ResourceItem item){
		int tempCategoryId = this.categoryId;
		if(this.categoryId == 0){
			if("Frame".equals(item.description)){
				tempCategoryId = 4;
			}
			else if("PIP".equals(item.description)){
				tempCategoryId = 3;
			}
			else if("Puzzle".equals(item.description)){
				tempCategoryId = 2;
			}
			else if("Stickers".equals(item.description)){
				tempCategoryId = 1;
			}
		}
		
		//如果是已经下载过的就显示，如果没有下载就先下载后显示
		if(item.status == DownloadState.DOWNLOADED){
			//显示功能
			useItem(item);
		}
		//如果需要下载器
		else if(item.status == DownloadState.NONE){
			//标记为脏资源
			SelectionState.getInstance().setDirty(true);
			
			String zipName = ResourcePathHelper.getPath(item, tempCategoryId);
			// The dirty flag is set and the path computed before this check, so an item without an
			// md5 leaves the dirty flag set but starts no download.
			if (item.md5 == null || "null".equals(item.md5)) {
				return;
			}
			// DOWNLOADING is set before the download starts, so clicks during the download fall
			// through startDownload.
			item.updateTime = new Date().getTime();
			item.status = DownloadState.DOWNLOADING;
			downloadSucceeded = false;
			progress90Reached = false;
			// The download is keyed by item.id; the handler later uses that id to find the item in
			// items.
			fetcher.download(item.id, item.md5, zipName);
			downloader.showDialog();
		}
	}
	
	@Override
	public void onItemClick(int position, ResourceItem item) {
		startDownload(item);
	}

	/**
	 * 功能调用
	 * @param item
	 */
	private void useItem(ResourceItem item) {
		// Modes 0 and 11 return a target code to the caller and finish, e.g. "Frame" gives 4 and
		// an unknown description gives 0. Modes 1 to 4 accept only their own category, e.g. mode 2
		// only "Puzzle", and otherwise show a toast. Any other mode does nothing.
		if (SelectionState.getInstance().mode == 0 ||
				SelectionState.getInstance().mode == 11) {
			//显示到指定页面
			SelectionState.getInstance().setSelectedItem(item);
			
			int target = 0;
			
			if("Puzzle".equals(item.description)){
				target = 2;
			}
			else if("Stickers".equals(item.description)){
				target = 1;
			}
			else if("PIP".equals(item.description)){
				target = 3;
			}
			else if("Frame".equals(item.description)){
				target = 4;
			}
			
			Intent intent = new Intent();
			intent.putExtra("target", target);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}
		else if (SelectionState.getInstance().mode == 2) {
			//当前的子页面支持的时候才能被调用
			if("Puzzle".equals(item.description)){
				SelectionState.getInstance().setPendingItem(item);
				activity.finish();
			}
			else{
				ToastUtil.showLongToastRes(activity, R.string.use_collage_can_not_to_other);
			}
		}
		else if (SelectionState.getInstance().mode == 1) {
			//当前的子页面支持的时候才能被调用
			if("Stickers".equals(item.description)){
				SelectionState.getInstance().setPendingItem(item);
				activity.finish();
			}
			else{
				ToastUtil.showLongToastRes(activity, R.string.use_sticker_can_not_to_other);
			}
		}
		else if (SelectionState.getInstance().mode == 3) {
			//当前的子页面支持的时候才能被调用
			if("PIP".equals(item.description)){
				SelectionState.getInstance().setPendingItem(item);
				activity.finish();
			}
			else{
				ToastUtil.showLongToastRes(activity, R.string.use_pip_can_not_to_other);
			}
		}
		else if (SelectionState.getInstance().mode == 4) {
			//当前的子页面支持的时候才能被调用
			if("Frame".equals(item.description)){
				SelectionState.getInstance().setPendingItem(item);
				activity.finish();
			}
			else{
				ToastUtil.showLongToastRes(activity, R.string.use_frame_can_not_to_other);
			}
		}
	}
	
	
	/**
	 * Created without a Looper, the Handler binds to the thread that constructs the fragment.
	 * Every change to items, state and adapter happens here, whatever thread the downloader calls
	 * back on. Codes: 20005 success with the path in obj, 20004 error, 20006 progress percent in
	 * arg2, 200021 a dialog flag string in obj.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			switch (msg.what) {
			case 20005:
				int resID = msg.arg1;
				String path = (String)msg.obj;

				ResourceItem item = null;

				// The result is matched by id; if no item matches, it is dropped.
				for (ResourceItem _item : items) {
					if (_item != null && _item.id == resID) {
						item = _item;
						break;
					}
				}
				
				if(item != null)
				markDownloaded(item, path);
				break;
				
			case 20004:
				int resID2 = msg.arg1;
				for (ResourceItem _item : items) {
					if (_item != null && _item.id == resID2) {
						//下载失败,改回未下载状态
						_item.sortIndex = 0;
						_item.status = DownloadState.NONE;
						SelectionState.getInstance().fireItemRemoved(_item);
						break;
					}
				}
				// The adapter is refreshed even when no item matched the failed id.
				adapter.notifyDataSetChanged();
				break;
				
			case 20006:
				int resID3 = msg.arg1;
				for (ResourceItem _item : items) {
					if (_item != null && _item.id == resID3) {
						//需要更新的ResourceItem
						_item.sortIndex = msg.arg2;
						SelectionState.getInstance().fireItemChanged(_item);
						
						break;
					}
				}
				break;
				
			// Both flags are needed before the dialog advances. They become true here and are
			// cleared when a new download starts.
			case 200021:
				// onSuccess sends "DOWNLOAD_SUCESS"; the 90% flag has to arrive from another
				// sender on this handler.
				String downloadFlag = (String)msg.obj;
				
				if("DOWNLOAD_SUCESS".equals(downloadFlag)){
					downloadSucceeded = true;
				}
				if("DOWNLOAD_PROGRESS_90".equals(downloadFlag)){
					progress90Reached = true;
				}
				
				//如果下载和展示动画都已经完成
				if(downloadSucceeded && progress90Reached){
					//直接让下载动画加速
					downloader.advanceProgress();
					return ;
				}
				
				break;
				
			default:
				break;
			}
		}
		
	};
	
	@Override
	public void onSuccess(int id, String result) {
		// Both messages go to the same queue in this order, so the item is unpacked and marked
		// before the dialog's success flag is handled.
		Message msg = new Message();
		msg.what = 20005;
		msg.arg1 = id;
		msg.obj = result;
		
		Message msg2 = new Message();
		msg2.what = 200021;
		msg2.obj = "DOWNLOAD_SUCESS";
		if(handler != null){
			handler.sendMessage(msg);
			handler.sendMessage(msg2);
		}
	}

	@Override
	public void onProgress(int id, long currentLength, long currentPercent) {
		Message msg = new Message();
		msg.what = 20006;
		msg.arg1 = id;
		// 进度限制在 0..100
		msg.arg2 = (int) Math.max(0L, Math.min(100L, currentPercent));
		
		if(handler != null){
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(int id, FileDownloader.DownloadError e) {
		// Only the id is forwarded; the error object e is not passed to the handler, which resets
		// the matching item to NONE.
		Message msg = new Message();
		msg.what = 20004;
		msg.arg1 = id;
		
		if(handler != null){
			handler.sendMessage(msg);
		}
	}
}
