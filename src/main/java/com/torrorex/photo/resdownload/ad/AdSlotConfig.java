/*
 * Supplies the app-specific settings that an AdConfigManager subclass provides: slot name
 * constants, the default config asset name, and the layout resource for each slot under three ad
 * view kinds. The three layout lookups group slots the same way. WAIT, RES_DOWNLOAD and SAVE take
 * the dialog layouts, and SELECT_BANNER takes the banner layouts. SLOT_MACHINE, SLOT_MACHINE_2 and
 * SHARE take the splash layouts, and every other slot takes the lock layouts. initMaps creates one
 * shared instance lazily.
 */
package com.torrorex.photo.resdownload.ad;

import android.content.Context;

import com.torrorex.ad.AdConfigManager;
import com.torrorex.photo.resdownload.R;

/**
 * 广告位配置
 */
public class AdSlotConfig extends AdConfigManager {

    public static String WAIT_SLOT = "WAIT";
    public static String RES_DOWNLOAD_SLOT = "RES_DOWNLOAD";
    public static String SLOT_MACHINE_SLOT = "SLOT_MACHINE";
    public static String SELECT_BANNER_SLOT = "SELECT_BANNER";
    public static String SAVE_SLOT = "SAVE";
    public static String SLOT_MACHINE_2_SLOT = "SLOT_MACHINE_2";

    public static String SHARE_SLOT = "SHARE";

    /**
     * Created on the first initMaps call; each later call returns this same object.
     */
    public static AdSlotConfig instance;

    public static AdSlotConfig initMaps() {
        if (instance == null) {
            instance = new AdSlotConfig();
        }
        return instance;
    }

    @Override
    protected void initAds() {

    }

    @Override
    protected boolean isAdFree2(Context context) {
        // Always false, so no context is treated as ad-free here.
        return false;
    }

    @Override
    protected String getDefaultAdKey(int index, String adSlot) {
        // No built-in fallback key is given: null is returned for every index and slot.
        return null;
    }

    @Override
    protected int getNativeLayoutId(String adSlot) {
        // Equals is called on the constant, so a null slot matches nothing and falls through to
        // the lock layout, as does any unknown name such as "FOO".
        if (WAIT_SLOT.equals(adSlot)
                || RES_DOWNLOAD_SLOT.equals(adSlot)
                || SAVE_SLOT.equals(adSlot)) {
            return R.layout.view_facebook_ad_dialog;
        } else if (SELECT_BANNER_SLOT.equals(adSlot)) {
            return R.layout.view_facebook_banner_optimize;
        } else if (SLOT_MACHINE_SLOT.equals(adSlot) || SLOT_MACHINE_2_SLOT.equals(adSlot) || SHARE_SLOT.equals(adSlot)) {
            return R.layout.view_facebook_ad_splash;
        } else {
            return R.layout.view_base_facebook_ad_lock;
        }
    }

    @Override
    protected int getContentLayoutId(String adSlot) {
        if (WAIT_SLOT.equals(adSlot)
                || RES_DOWNLOAD_SLOT.equals(adSlot)
                || SAVE_SLOT.equals(adSlot)) {
            return R.layout.view_google_native_ad_dialog;
        } else if (SELECT_BANNER_SLOT.equals(adSlot)) {
            return R.layout.view_google_nantive_banner_optimize;
        } else if (SLOT_MACHINE_SLOT.equals(adSlot) || SLOT_MACHINE_2_SLOT.equals(adSlot) || SHARE_SLOT.equals(adSlot)) {
            return R.layout.view_google_splash_native;
        } else {
            return R.layout.view_google_native_lock;
        }
    }

    @Override
    protected int getInstallLayoutId(String adSlot) {
        if (WAIT_SLOT.equals(adSlot)
                || RES_DOWNLOAD_SLOT.equals(adSlot)
                || SAVE_SLOT.equals(adSlot)) {
            return R.layout.view_google_install_ad_dialog;
        } else if (SELECT_BANNER_SLOT.equals(adSlot)) {
            return R.layout.view_google_install_banner_optimize;
        } else if (SLOT_MACHINE_SLOT.equals(adSlot) || SLOT_MACHINE_2_SLOT.equals(adSlot) || SHARE_SLOT.equals(adSlot)) {
            return R.layout.view_google_splash_install;
        } else {
            return R.layout.view_google_install_lock;
        }
    }

    @Override
    protected String getConfigAssetName() {
        // Name of the bundled asset used as the default ad configuration.
        return "ad_config_default.json";
    }
}
