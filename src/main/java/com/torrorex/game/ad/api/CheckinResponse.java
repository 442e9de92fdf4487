/*
 * Holds the check-in reply; each field stays 0 when the JSON lacks its key.
 */
package com.torrorex.game.ad.api;

import com.torrorex.photo.httplibrary.api.ApiResponse;

public class CheckinResponse extends ApiResponse {
    public int errorCode;
    public int userId;
}
