/*
 * Turns request params into a JSON string, optionally wrapped in one outer key, and returns an
 * empty string if JSON building throws.
 */
package com.torrorex.photo.httplibrary.api;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json生成辅助工具
 */
public class JsonBuilder {
	
	/**
	 * 将参数转为json字符串，bodyName不为空时以其为键包装一层
	 */
	public static String buildJson(RequestParams params, String bodyName) {
		String result = "";
		try {
			JSONObject json = new JSONObject();
			JSONObject body = new JSONObject();
			if (params != null) {
				ArrayList<RequestParams.Param> items = params.getItems();
				for (int i = 0; i < items.size(); i++) {
					String t = items.get(i).value;
					// Every value is put as a string; a repeated key keeps the last value, and a
					// null value removes the key.
					body.put(items.get(i).key, t);
				}
			}

			if (TextUtils.isEmpty(bodyName)) {
				result = body.toString();
			} else {
				json.put(bodyName, body);
				result = json.toString();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

}
