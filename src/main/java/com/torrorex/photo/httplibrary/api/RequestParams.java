package com.torrorex.photo.httplibrary.api;

import java.util.ArrayList;

/**
 * 请求参数（按加入顺序保存，同名参数后加的覆盖先加的）
 */
public class RequestParams {
    private final ArrayList<Param> items = new ArrayList<>();

    public ArrayList<Param> getItems() {
        return items;
    }

    public void put(String key, String value) {
        for (Param p : items) {
            if (p.key.equals(key)) {
                p.value = value;
                return;
            }
        }
        items.add(new Param(key, value));
    }

    public void put(String key, int value) {
        put(key, String.valueOf(value));
    }

    public void put(String key, long value) {
        put(key, String.valueOf(value));
    }

    public static class Param {
        public String key;
        public String value;

        public Param(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
