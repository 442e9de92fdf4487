/*
 * Carries the coin_buy reply from AdRequestReward: error code and the returned coin count.
 */
package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.api.ApiResponse;

/**
 * 兑换奖品返回
 */
public class AdResponseTemplate extends ApiResponse {
    public int errorCode;//返回状态码
    public int coin; // 返回的金币数
}
