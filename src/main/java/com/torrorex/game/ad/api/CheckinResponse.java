package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.b.ApiResponse;

public class CheckinResponse extends ApiResponse {
    public int errorCode;
    public int userId;
}
