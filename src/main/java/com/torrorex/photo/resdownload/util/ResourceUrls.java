/*
 * Chooses base server URLs for resources and the gallery. getResUrl picks by locale alone.
 * getGalleryUrl checks UserIdUtils flags in a fixed order; otherwise it spreads users over
 * galleryUrls using an index remembered under a date-based key.
 */
package com.torrorex.photo.resdownload.util;

import android.content.Context;

import com.torrorex.common.util.CommonPrefs;
import com.torrorex.common.util.DateFormatter;
import com.torrorex.common.util.UserIdUtils;

import java.util.Date;
import java.util.Random;
import com.torrorex.game.ad.data.DeviceUtils;

public class ResourceUrls {

    static String[] mirrorUrls = {"http://zh.res.photoapp.example/", //默认中国，取第一个
            "http://en.gallery.photoapp.example/",
            "http://en1.gallery.photoapp.example/",
            "http://en2.gallery.photoapp.example/",};


    static String[] galleryUrls = {"http://en.gallery.photoapp.example/",
            "http://en1.gallery.photoapp.example/",
            "http://en2.gallery.photoapp.example/",};


    public static String getResUrl(Context $context) {
        if (DeviceUtils.isSimplifiedChinese()) {
            return "http://zh.res.photoapp.example/";
        } else {
            return "http://en2.gallery.photoapp.example/";
        }
    }

    public static String getGalleryUrl(Context $context) {
        String $ret;
        if (UserIdUtils.useGalleryMirror1()) {
            $ret = "http://en1.gallery.photoapp.example/";
        } else if (UserIdUtils.useMainGallery()) {
            $ret = "http://en.gallery.photoapp.example/";
        } else if (UserIdUtils.useGalleryMirror2() || DeviceUtils.isSimplifiedChinese()) {
            $ret = "http://en2.gallery.photoapp.example/";
        } else {
            // pick a random gallery per day and remember it
            String $key = "url_idx_" + DateFormatter.format(new Date());
            // An index of -1 means none is stored under today's key yet. If the first call stores
            // 2, every later call with that key returns the en2 mirror.
            int $urlIdx = CommonPrefs.getIntValue($context, $key);
            if ($urlIdx == -1) {
                try {
                    // With three entries, nextInt yields 0, 1 or 2, matching the galleryUrls
                    // indices.
                    $urlIdx = new Random().nextInt(galleryUrls.length);
                    CommonPrefs.setIntValue($context, $key, $urlIdx);
                } catch (Exception $e) {
                    // If drawing or storing the index throws, this call falls back to the first
                    // gallery.
                    $urlIdx = 0;
                }
            }
            $ret = galleryUrls[$urlIdx];
        }
        return $ret;
    }


    private static String getPrimaryUrl() {
        if (DeviceUtils.isSimplifiedChinese()) {
            return mirrorUrls[0];
        } else {
            return galleryUrls[0];
        }
    }
}
