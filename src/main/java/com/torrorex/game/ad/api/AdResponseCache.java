/*
 * Carries the coin_gettpl reply: its error code and the data string that AdRequestCoin caches.
 */
package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.api.ApiResponse;

/**
 * coin_gettpl 接口返回
 */
public class AdResponseCache extends ApiResponse {
    public int errorCode; //返回状态码
    public String data;
}
