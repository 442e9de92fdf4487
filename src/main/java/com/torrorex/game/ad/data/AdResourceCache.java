/*
 * Keeps process-wide static lists of downloadable resources for each category and the list of ads,
 * with no locking. setList stores a list under one of the keywords "Puzzle", "Frame", "Stickers"
 * or "PIP", and getList returns that same list object.
 */
package com.torrorex.game.ad.data;

import com.torrorex.game.ad.model.AdItem;
import com.torrorex.photo.resdownload.model.ResourceItem;

import java.util.ArrayList;
import java.util.List;

public class AdResourceCache {

	public static List<ResourceItem> puzzleItems;
	public static List<ResourceItem> frameItems;
	public static List<ResourceItem> stickerItems;
	public static List<ResourceItem> pipItems;
	
	public static List<AdItem> adItems;
	
	
	/**
	 * An unknown keyword returns a new empty list; a known keyword returns its field, which is
	 * null until setList fills it. A null keyword throws NullPointerException.
	 */
	public static List<ResourceItem> getList(String keyword){
		List<ResourceItem> items = new ArrayList<ResourceItem>();
		if(keyword.equals("Puzzle")){
			items = puzzleItems;
		}
		else if(keyword.equals("Frame")){
			items = frameItems;
		}
		else if(keyword.equals("Stickers")){
			items = stickerItems;
		}
		else if(keyword.equals("PIP")){
			items = pipItems; 
		}
		
		return items;
	}
	
	public static void setList(String keyword,List<ResourceItem> list){
		if(keyword.equals("Puzzle")){
			puzzleItems = list;
		}
		else if(keyword.equals("Frame")){
			frameItems = list;
		}
		else if(keyword.equals("Stickers")){
			stickerItems = list;
		}
		else if(keyword.equals("PIP")){
			pipItems = list; 
		}
	}

	public static void setAds(List<AdItem> ads) {
		adItems = ads;
	}
	
	public static List<AdItem> getAds() {
		return adItems;
	}
	
	
}
