/*
 * Holds one share option as an id plus title and icon resource ids. ShareType gives each share
 * channel a numeric code, from 0 for SAVE up to 8 for GIFT, equal to its ordinal.
 */
package com.torrorex.filter.share.model;

public class ShareItem {

    public int id;
    public int titleRes;
    public int iconRes;

    public ShareItem(int id, int titleRes, int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public enum ShareType {
        SAVE(0), COMMUNITY(1), WECHAT(2), FRIENDS(3), FACEBOOK(4), TWITTER(5), INSTAGRAM(6), MORE(7), GIFT(8);
        public int code;

        ShareType(int code) {
            this.code = code;
        }
    }

}
