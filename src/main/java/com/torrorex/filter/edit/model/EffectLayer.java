/*
 * Layer resource for an effect: its kind (TYPE_COMMON by default), a FilterProcessor preset and
 * x-ray style, and an integer strength on top of id, path and count.
 */
package com.torrorex.filter.edit.model;

import com.torrorex.photo.image.engine.FilterProcessor;

public class EffectLayer extends LayerResource {
    public static enum EffectType {
        TYPE_NONE, TYPE_XRAY, TYPE_FILM, TYPE_FAST, TYPE_COMMON
    }

    public EffectType type = EffectType.TYPE_COMMON;
    public FilterProcessor.FilterPreset effectParams;
    public FilterProcessor.XrayStyle effect;
    public int strength;

    public EffectLayer(int id, String path, int count) {
        super(id, path, count);
    }

}
