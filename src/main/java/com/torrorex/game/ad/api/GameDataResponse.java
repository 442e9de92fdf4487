/*
 * Holds a parsed template list: the four lists start empty, so groups absent from a reply give
 * empty lists rather than null, and coin comes from userinfo.
 */
package com.torrorex.game.ad.api;

import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.httplibrary.api.ApiResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 模版列表返回，按分组组装列表
 */
public class GameDataResponse extends ApiResponse{
    public int errorCode;
    public List<AdItem> puzzles = new ArrayList<>();
    public List<AdItem> frames = new ArrayList<>();
    public List<AdItem> stickers = new ArrayList<>();
    public List<AdItem> pips = new ArrayList<>();
    public int coin;
}
