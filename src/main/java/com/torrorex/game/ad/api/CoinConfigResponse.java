/*
 * Carries the coin-config reply; its fields stay false or 0 when the JSON omits them.
 */
package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.api.ApiResponse;

public class CoinConfigResponse extends ApiResponse {


    public boolean openSlotMachine;
    public int errorCode;
    // the user's coin balance
    public int coin;

}
