package com.torrorex.common.util;

import com.torrorex.game.ad.data.DeviceUtils;

/**
 * Which gallery host serves this user, by the device's region.
 */
public class UserIdUtils {

    /** Japanese devices use the first gallery mirror. */
    public static boolean useGalleryMirror1() {
        return DeviceUtils.isJapan();
    }

    /** US devices use the main gallery. */
    public static boolean useMainGallery() {
        return DeviceUtils.isUs();
    }

    /** Traditional Chinese devices use the second gallery mirror. */
    public static boolean useGalleryMirror2() {
        return DeviceUtils.isTaiwan() || DeviceUtils.isTraditionalChinese();
    }
}
