/*
 * Runs the photo picker screen. onCreate builds a two-page ViewPager: page 0 is a sectioned grid
 * of all photos filled by SectionLoader, and page 1 is a grid of albums filled by AlbumLoader. A
 * separate grid from the layout shows one album's photos through AlbumPhotoLoader once an album is
 * tapped. Loader callbacks only post work to handler, where items are appended to lists the
 * adapters hold by reference and the adapters are refreshed. Photo taps end in handlePhotoPick,
 * which acts on AlbumManager's mode. viewState records whether the album photo grid is open, so
 * back closes it before finishing.
 */
package com.torrorex.filter.album;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torrorex.ad.AdListener2;
import com.torrorex.common.util.DensityUtil;
import com.torrorex.common.util.ToastUtil;
import com.torrorex.filter.R;
import com.torrorex.filter.album.loader.AlbumLoader;
import com.torrorex.filter.album.loader.AlbumPhotoLoader;
import com.torrorex.filter.album.loader.LoaderExecutor;
import com.torrorex.filter.album.loader.SectionLoader;
import com.torrorex.filter.album.model.AlbumInfo;
import com.torrorex.filter.album.model.PhotoItem;
import com.torrorex.filter.album.model.PhotoSection;
import com.torrorex.filter.base.BaseActivity;
import com.torrorex.filter.edit.function.photoframe.PhotoFrameActivity;
import com.torrorex.game.ad.config.AdSlotConfig;
import com.torrorex.photo.resdownload.dispatch.SelectionState;
import com.torrorex.photo.resdownload.listener.MyViewPageChangeListener;
import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 相册界面
 */
public class AlbumSetActivity extends BaseActivity implements View.OnClickListener,
		AlbumPhotoAdapter.OnPhotoClickListener, AlbumSetAdapter.OnAlbumClickListener,
		AlbumLoader.AlbumLoaderCallback, AlbumPhotoLoader.PhotoLoadCallback,
		SectionLoader.SectionLoaderCallback, AlbumAdapter.OnItemClickListener,
		BaseQuickAdapter.OnItemChildClickListener {

	/**
	 * These are the page indices of the ViewPager and must match the order pages are added to
	 * pageList in onCreate. PAGE_ALBUM is also reused as the viewState value meaning the
	 * single-album grid is open.
	 */
	public static final int PAGE_PHOTO = 0;
	public static final int PAGE_ALBUM = 1;
	/** 界面状态：相册列表或相片 */
	private int viewState = PAGE_PHOTO;

	private TextView albumTitleView;
	private TextView photoTitleView;
	private RelativeLayout albumContainer;

    private AdSlotConfig adManager;

    private AlbumPhotoAdapter photoAdapter;
    private RecyclerView photoRecycler;//主体网格布局
    private TextView selectCountView;//下方 已选择图片数量
	private LinearLayout bottomLayout;
	private RelativeLayout selectLayout;
	private ImageView startButton;
	private ImageView backButton;
    private RecyclerView albumSetRecycler;//相册集合页面
    private AlbumSetAdapter albumSetAdapter;
    private PhotoSectionAdapter photoSectionAdapter;
    private ViewPager viewPager;
    private AlbumCenterPagerAdapter pagerAdapter;
    private RecyclerView albumRecycler;//相册选择页面

	private RecyclerView selectedRecycler;//底部选中图片的布局
	private AlbumAdapter selectedAdapter;

	/**
	 * Photos chosen in multi-pick mode, shown in the bottom strip; each entry is a copy made by
	 * handlePhotoPick.
	 */
	private List<PhotoItem> selectedItems;
    /**
     * Photos of the album opened from the album grid; the list is cleared whenever another album
     * is opened or the grid is closed.
     */
    private List<PhotoItem> photoItems;//相册选择页面
    private List<PhotoSection> sectionItems;
    private List<AlbumInfo> albumItems;//相册集合页面
    private AlbumPhotoLoader photoLoader;
    /**
     * Set only in multi-pick mode; in the other modes it stays 0.
     */
    private int maxSelectCount;//限制选择图片的最大数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album_set);
        adManager =AdSlotConfig.initMaps();
        albumContainer = (RelativeLayout) findViewById(R.id.alumb_container);
        // initAd reads adManager and albumContainer, so both must be assigned before this call.
        initAd();
		backButton = (ImageView) findViewById(R.id.iv_left);
		albumTitleView = (TextView) findViewById(R.id.tv_title_album);
		photoTitleView = (TextView) findViewById(R.id.tv_title_photo);
		albumRecycler = (RecyclerView) findViewById(R.id.rv_album);
		selectedRecycler = (RecyclerView) findViewById(R.id.rv_bottom);
		selectCountView = (TextView) findViewById(R.id.tv_select_num);
		selectLayout = (RelativeLayout) findViewById(R.id.layout_select);
		startButton = (ImageView) findViewById(R.id.iv_start);
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		viewPager =(ViewPager) findViewById(R.id.view_pager);

		// The photo tab starts highlighted because the ViewPager opens on page 0, PAGE_PHOTO.
		photoTitleView.setSelected(true);
		photoTitleView.setTypeface(Typeface.DEFAULT_BOLD);

		albumTitleView.setOnClickListener(this);
		photoTitleView.setOnClickListener(this);
		backButton.setOnClickListener(this);
		startButton.setOnClickListener(this);


        //相簿选择页面设置 adapter
        photoRecycler =new RecyclerView(context);
        sectionItems =new ArrayList<>();
        photoSectionAdapter =new PhotoSectionAdapter(context,R.layout.item_section_photo,R.layout.item_section_head_photo,sectionItems);
        photoRecycler.setLayoutManager(new GridLayoutManager(context, PhotoSectionAdapter.COLUMN_COUNT));
        photoRecycler.setAdapter(photoSectionAdapter);
        photoSectionAdapter.setOnItemChildClickListener(this);



		albumSetRecycler=new RecyclerView(context);
        albumItems =new ArrayList<>();
        albumSetAdapter =new AlbumSetAdapter(context, albumItems, this);
		albumSetRecycler.setLayoutManager(new GridLayoutManager(context,AlbumSetAdapter.COLUMN_COUNT));
        albumSetRecycler.setAdapter(albumSetAdapter);

        // The album grid is wrapped in a RelativeLayout so that the 12dp margins set on its
        // LayoutParams take effect inside the page.
        RelativeLayout albumLayout =new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams =new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
        int padding =DensityUtil.dip2px(context,12.0F);
        layoutParams.setMargins(padding,padding,padding,padding);
		 albumSetRecycler.setLayoutParams(layoutParams);
        albumLayout.addView(albumSetRecycler);
        // The order pages are added fixes their indices: photos first and albums second, matching
        // PAGE_PHOTO and PAGE_ALBUM.
        List<View> pageList =new ArrayList<>();
        pageList.add(photoRecycler);
        pageList.add(albumLayout);
        pagerAdapter =new AlbumCenterPagerAdapter(pageList);
        viewPager.setAdapter(pagerAdapter);

        // Keeps the tab titles in step with swipes as well as with tab taps in onClick: the
        // current page's title is selected and bold, and the other is plain.
        viewPager.addOnPageChangeListener(new MyViewPageChangeListener(){
           @Override
           public void onPageSelected(int position) {
               super.onPageSelected(position);
               photoTitleView.setSelected(position == PAGE_PHOTO);
               photoTitleView.setTypeface(position == PAGE_PHOTO ? Typeface.DEFAULT_BOLD:Typeface.DEFAULT);
               albumTitleView.setSelected(position==PAGE_ALBUM);
               albumTitleView.setTypeface(position==PAGE_ALBUM?Typeface.DEFAULT_BOLD:Typeface.DEFAULT);

           }
       });


        //相簿选择页面设置 adapter
        photoItems =new ArrayList<>();
		// This grid comes from the layout and shows one album's photos; onItemClick makes it
		// visible and goBack hides it.
		photoAdapter = new AlbumPhotoAdapter(context, photoItems, this);
		albumRecycler.setLayoutManager(new GridLayoutManager(context,AlbumPhotoAdapter.COLUMN_COUNT));
		albumRecycler.setAdapter(photoAdapter);

        //设置底部选中图片布局
        selectedItems =new ArrayList<>();
		// Passing this as AlbumAdapter's listener routes taps in the bottom strip to
		// onItemClick(PhotoItem), which removes the tapped photo.
		selectedAdapter = new AlbumAdapter(context, selectedItems, this);
		selectedRecycler.setLayoutManager(new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL, false));
		selectedRecycler.setAdapter(selectedAdapter);

        //加载相簿选择页面
        SectionLoader sectionLoader = new SectionLoader(context.getContentResolver(), this);
        // Loader results arrive through onItemLoaded/onAlbumLoaded, which post both the list append
        // and the adapter refresh to handler.
        LoaderExecutor.getInstance().submit(sectionLoader);
        //加载相册集合页面
		AlbumLoader albumLoader = new AlbumLoader(context.getContentResolver(), this);
		LoaderExecutor.getInstance().submit(albumLoader);
		//底部确定布局
		if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_MUTIL) {
			maxSelectCount = AlbumManager.getInstance().getMaxCount();
			bottomLayout.setVisibility(View.VISIBLE);
			selectLayout.setVisibility(View.VISIBLE);
			updateSelectCount();
		}
	}

    /**
     * 广告
     */
    private void initAd() {
        // The banner is as wide as the screen, in dp, and 80dp high, the size SplashActivity
        // preloads for this slot.
        int ad_width= DensityUtil.getScreenWidth(context);
        ad_width=DensityUtil.px2dp(context,ad_width);

            // On false a banner is requested directly with showAdWithCallback; on true a new
            // banner is preloaded for the slot when hasCachedAd reports none.
            if (!adManager.showCachedAdWithCallback(context,
                    AdSlotConfig.SELECT_BANNER,
                    albumContainer,
                    new AdListener2() {
                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e("gg", "相册页广告（预加载关闭）");
                            // Closing the banner finishes the activity, in this listener and in
                            // the two listeners below.
                            finish();
                        }

                        @Override
                        public void onAdShown() {
                            super.onAdShown();

                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // The container is made visible only once a banner has loaded.
                            albumContainer.setVisibility(View.VISIBLE);
                            Log.e("gg", "相册页广告加载成功（预加载）");

                        }
                    })) {
                Log.e("gg", "相册页广告加载开始");
                adManager.showAdWithCallback(context,
                        AdSlotConfig.SELECT_BANNER,
                        albumContainer,
                        ad_width,
                        80, new AdListener2() {
                            @Override
                            public void onAdClosed() {
                                super.onAdClosed();
                                Log.e("gg", "相册页广告关闭");
                                finish();
                            }

                            @Override
                            public void onAdShown() {
                                super.onAdShown();
                            }

                            @Override
                            public void onAdFailed() {
                                super.onAdFailed();
                                Log.e("gg", "相册页广告加载失败");
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                albumContainer.setVisibility(View.VISIBLE);
                                Log.e("gg", "相册页广告加载成功");
                            }
                        });
            } else {
                if (!adManager.hasCachedAd(AdSlotConfig.SELECT_BANNER)) {
                    adManager.putLoadedAd(AdSlotConfig.SELECT_BANNER, null);
                    adManager.preloadAdWithCallback(context, AdSlotConfig.SELECT_BANNER,
                            ad_width,
                            80,
                            new AdListener2() {
                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    Log.e("gg", "相册页广告重新缓存成功");
                                }

                                @Override
                                public void onAdClosed() {
                                    super.onAdClosed();
                                    finish();
                                }
                            });

                }

            }

    }

	/**
	 * The list change and the adapter refresh are both posted to handler. Both must happen for
	 * every added album.
	 */
	@Override
	public void onAlbumLoaded(final AlbumInfo albumInfo) {
		handler.post(new Runnable() {
			@Override
			public void run() {
                albumItems.add(albumInfo);
                albumSetAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Only refreshes the adapter; albums are added one by one in onAlbumLoaded.
	 */
	@Override
	public void onLoadComplete() {
		handler.post(new Runnable() {
			public void run() {
                albumSetAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onPhotoLoaded(final PhotoItem photoItem) {
		// photoLoader is read when the callback fires and again when the posted task runs. If
		// onItemClick installed a new loader in between, the photo belongs to the previous album
		// and is dropped.
		final AlbumPhotoLoader loader = photoLoader;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (loader != photoLoader) {
					return;
				}
				photoItems.add(photoItem);
				photoAdapter.notifyDataSetChanged();
			}
		});
	}

    @Override
    public void onItemLoaded(final PhotoSection photoItem) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                sectionItems.add(photoItem);
                photoSectionAdapter.notifyDataSetChanged();
            }
        });
    }

	/**
	 * Album taps go through onItemClick(AlbumInfo), which opens that album's photo grid.
	 */
	@Override
	public void onAlbumClick(AlbumInfo albumInfo) {
		onItemClick(albumInfo);
	}

	@Override
	public void onPhotoClick(PhotoItem photoItem) {
		handlePhotoPick(photoItem);
	}

	/**
	 * position indexes sectionItems, which holds headers and photos together; header rows and rows
	 * without a PhotoItem are ignored.
	 */
	@Override
	public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        PhotoSection photoSection =sectionItems.get(position);
        if (!photoSection.isHeader && photoSection.t!=null) {
            handlePhotoPick(photoSection.t);
        }
	}

	/**
	 * Called from the bottom strip, where tapping a selected photo removes it. contains and remove
	 * match by PhotoItem.equals, and a photo not in the list is ignored.
	 */
	@Override
	public void onItemClick(PhotoItem photoItem) {
		if (selectedItems.contains(photoItem)) {
			selectedItems.remove(photoItem);
			selectedAdapter.notifyDataSetChanged();
			updateSelectCount();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_left) {
			goBack();
		} else if (id == R.id.iv_start) {
			// With nothing selected only a toast is shown, reusing the counter text with a count
			// of 0.
			if (selectedItems.size() == 0) {
				//没有选择
				ToastUtil.showLongToast(context, getString(R.string.select_photos_num_max_select, maxSelectCount, 0));
			} else if (selectedItems.size() == 1) {
				//只选择了一张
				Intent intent = new Intent(context, PhotoFrameActivity.class);
				intent.putExtra("intent_path_edit_image", selectedItems.get(0).path);
				intent.setData(Uri.parse("file://" + selectedItems.get(0).path));
				startActivity(intent);
				// In each branch that opens another screen, finish runs before
				// SelectionState.fireChanged.
				finish();
				SelectionState.getInstance().fireChanged();
			} else {
				//超过一张
				ArrayList<String> pathList = new ArrayList<>();
				for (PhotoItem photoItem : selectedItems) {
					pathList.add(photoItem.path);
				}
				Intent intent = new Intent();
				intent.setComponent(new ComponentName(context, AlbumManager.getInstance().getPath()));
				intent.putExtra("intent_path_list_edit_image", pathList);
				startActivity(intent);
				finish();
				SelectionState.getInstance().fireChanged();
			}
		} else if (id == R.id.tv_title_photo) {
            viewPager.setCurrentItem(PAGE_PHOTO);
		} else if (id == R.id.tv_title_album) {
            viewPager.setCurrentItem(PAGE_ALBUM);
		}
	}

	/**
	 * Back never reaches super.onKeyDown; goBack decides whether to close the album photo grid or
	 * finish.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void updateSelectCount() {
		// For example, with a maximum of 9 and 3 photos chosen, both numbers fill the same format
		// string used for the empty-selection toast.
		selectCountView.setText(getString(R.string.select_photos_num_max_select, maxSelectCount, selectedItems.size()));
	}

	/**
	 * 点击相册列表
	 * 
	 * @param albumInfo
	 */
	private void onItemClick(AlbumInfo albumInfo) {
		// The previous album's loader is cancelled before photoLoader is replaced.
		if (photoLoader != null) {
			photoLoader.cancel();
		}
		// 切换界面
		albumRecycler.setVisibility(View.VISIBLE);
		viewState = PAGE_ALBUM;
		// 清除数据
		photoItems.clear();
		// The album name replaces the album tab title and the photo tab is hidden; goBack restores
		// both.
		albumTitleView.setText(albumInfo.name);
		photoTitleView.setVisibility(View.GONE);
		// 加载列表
		photoLoader = new AlbumPhotoLoader(context.getContentResolver(), albumInfo.bucketId, this);
		LoaderExecutor.getInstance().submit(photoLoader);
	}

	/**
	 * SINGLE starts the activity named by AlbumManager.getPath, SINGLE_RESULT hands the path back
	 * to the caller with RESULT_OK, and multi-pick collects a copy; any other mode does nothing.
	 */
	private void handlePhotoPick(PhotoItem photoItem) {
		if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_SINGLE) {
			// 单选模式
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(context, AlbumManager.getInstance().getPath()));
			intent.putExtra("intent_path_edit_image", photoItem.path);
			intent.setData(Uri.parse("file://" + photoItem.path));
			startActivity(intent);
			finish();
			SelectionState.getInstance().fireChanged();
		} else if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_SINGLE_RESULT) {
			// 单选模式，返回结果
			Intent intent = new Intent();
			intent.putExtra("intent_path_edit_image", photoItem.path);
			intent.setData(Uri.parse("file://" + photoItem.path));
			setResult(RESULT_OK, intent);
			finish();
		} else if (AlbumManager.getInstance().getMode() == AlbumApi.PickMode.PICKER_MUTIL) {
			// 多选模式
			if (selectedItems.size() >= maxSelectCount) {
				ToastUtil.showLongToast(context, getString(R.string.photos_mast_less_max_select, maxSelectCount));
			} else {
				selectedItems.add(photoItem.copy());
				selectedAdapter.notifyDataSetChanged();
				// Scrolls the strip to the newly added last entry so that it is visible.
				selectedRecycler.smoothScrollToPosition(selectedItems.size() - 1);
				updateSelectCount();
			}
		}
	}

	private void goBack() {
		// viewState is PAGE_ALBUM only while a single album's grid is open; swiping the ViewPager
		// to the album page does not change it.
		if (viewState == PAGE_ALBUM) {
			albumRecycler.setVisibility(View.GONE);
			viewState = PAGE_PHOTO;
			albumTitleView.setText(R.string.album);
			photoTitleView.setVisibility(View.VISIBLE);
			photoItems.clear();
			photoAdapter.notifyDataSetChanged();
		} else {
			finish();
		}
	}



}
