/*
 * Describes a share destination by label, icon, package and class. Only package and class are
 * written to a small JSON string, which fromJson reads back so matches can compare it with a live
 * target.
 */
package com.torrorex.filter.share.model;

import android.graphics.drawable.Drawable;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTarget {
    public String label;
    public Drawable icon;
    public String packageName;
    public String className;

    public ShareTarget(String label, Drawable icon, String pkg, String cls) {
        this.label = label;
        this.packageName = pkg;
        this.icon = icon;
        this.className = cls;
    }

    @Override
    public String toString() {
        // Only pkg and cls are written, so a target rebuilt by fromJson has a null label and icon.
        String json = "{\"pkg\":\"" + packageName + "\",\"cls\":\"" + className + "\"}";
        return json;
    }

    public static ShareTarget fromJson(String json) {
        ShareTarget target = null;
        try {
            JSONObject object = new JSONObject(json);
            // optString yields an empty string for a missing key; unparsable input is logged and
            // null is returned.
            target = new ShareTarget(null, null, object.optString("pkg"), object.optString("cls"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return target;
    }

    public boolean matches(ShareTarget other) {
        return packageName.equals(other.packageName) && className.equals(other.className);
    }
}
