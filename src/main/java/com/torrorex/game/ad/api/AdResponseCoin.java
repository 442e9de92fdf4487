/*
 * Carries only the error code of a coin reply, filled by AdRequestBanner and GoldRequest.
 */
package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.api.ApiResponse;

/**
 * 增加金币返回
 */
public class AdResponseCoin extends ApiResponse {
    public int errorCode;
}
