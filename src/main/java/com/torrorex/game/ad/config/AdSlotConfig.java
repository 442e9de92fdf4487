/*
 * Supplies the app-specific pieces an AdConfigManager asks for: the default config asset name,
 * empty ad setup, no ad-free state, no default ad keys, and a layout for each ad slot name. The
 * three layout methods sort slots into the same four groups. These are dialog-style (STATE_WAIT,
 * RES_DOWNLOAD, SAVE, EDIT_SAVE), SETTING, SELECT_BANNER, and splash-style (SLOT_MACHINE,
 * SLOT_MACHINE_2, SHARE). Each method falls back to a lock layout for any other name.
 */
package com.torrorex.game.ad.config;

import android.content.Context;

import com.torrorex.ad.AdConfigManager;
import com.torrorex.game.ad.R;

public class AdSlotConfig extends AdConfigManager {
	/**
	 * Creates the single shared instance on the first call and returns that same instance
	 * afterwards.
	 */
	public static AdSlotConfig initMaps() {
		if(instance == null) {
			instance = new AdSlotConfig();
		}
		return instance;
	}

	public static AdSlotConfig instance;

	/**
	 * Slot names are matched by string value with equals, and these fields are not final. Changing
	 * a value here changes which layout that slot gets.
	 */
	public static String STATE_WAIT = "WAIT";
	public static String RES_DOWNLOAD= "RES_DOWNLOAD";

	// 抽奖广告
	public static String SLOT_MACHINE = "SLOT_MACHINE";
	public static String SELECT_BANNER = "SELECT_BANNER";
	public static String SAVE = "SAVE";
	public static String SLOT_MACHINE_2 = "SLOT_MACHINE_2";
	public static String EDIT_SAVE = "EIDT_SAVE";
	// 分享广告位
	public static String SHARE = "SHARE";

	public static String SETTING = "SETTING";

    @Override
    protected String getConfigAssetName() {
        return "ad_config_default.json";
    }

    @Override
    protected void initAds() {


    }

    @Override
    protected boolean isAdFree2(Context context) {
        return false;
    }

    @Override
    protected String getDefaultAdKey(int index,String slot){
        return null;
    }

	@Override
	protected int getNativeLayoutId(String slot){
		// The slot constants call equals on the argument, so a null slot matches nothing and gets
		// the lock layout.
		if(STATE_WAIT.equals(slot) || RES_DOWNLOAD.equals(slot) ||  SAVE.equals(slot) || EDIT_SAVE.equals(slot) ){
			return R.layout.view_facebook_ad_dialog;
		}else if(SETTING.equals(slot)){
			return R.layout.view_facebook_ad_main_list;
		}else if(SELECT_BANNER.equals(slot)){
			return R.layout.view_facebook_banner_optimize;
		}
		else if(SLOT_MACHINE.equals(slot) || SLOT_MACHINE_2.equals(slot) || SHARE.equals(slot) ){
			return R.layout.view_facebook_ad_splash;
		}
		return R.layout.view_base_facebook_ad_lock;
	}

	@Override
	protected int getContentLayoutId(String slot){
		// Same grouping as getNativeLayoutId, returning the content-style layouts; for example,
		// SHARE gets view_google_splash_native.
		if(STATE_WAIT.equals(slot) || RES_DOWNLOAD.equals(slot) || SAVE.equals(slot) || EDIT_SAVE.equals(slot) ){
			return R.layout.view_google_native_ad_dialog;
		}else if(SETTING.equals(slot)){
			return R.layout.view_google_native_result;
		}
		else if(SELECT_BANNER.equals(slot)){
			return R.layout.view_google_nantive_banner_optimize;
		}else if(SLOT_MACHINE.equals(slot) || SLOT_MACHINE_2.equals(slot) || SHARE.equals(slot)){
			return R.layout.view_google_splash_native;
		}
		return R.layout.view_google_native_lock;
	}

	@Override
	protected int getInstallLayoutId(String slot) {
		if(STATE_WAIT.equals(slot)|| RES_DOWNLOAD.equals(slot) || SAVE.equals(slot) || EDIT_SAVE.equals(slot)){
			return R.layout.view_google_install_ad_dialog;
		}else if(SETTING.equals(slot)){
			return R.layout.view_google_install_result;
		}
		else if(SELECT_BANNER.equals(slot)){
			return R.layout.view_google_install_banner_optimize;
		}
		else if(SLOT_MACHINE.equals(slot) || SLOT_MACHINE_2.equals(slot) || SHARE.equals(slot)){
			return R.layout.view_google_splash_install;
		}
		// 默认控制
		return R.layout.view_google_install_lock;
	}

}
