package com.torrorex.photo.image.effect;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.ParamScaler;

/**
 * One run of an operation, kept for the full-size replay: its family, index, parameters as they
 * were before the run, and the size of the bitmap they were given for.
 */
public class CacheOperation {
    public final EditConstants.OpType opType;
    public final int op;
    public final int[] intParams;
    public final float[] floatParams;
    public final boolean flag;
    public final int engineId;
    public final String paramString;
    public final String maskCacheName;
    public final ParamScaler scaler;
    public final int width;
    public final int height;
    /**
     * Effect id and list index of the previewed effect (ImageWarmer.load), -1 when not set.
     */
    public int effectId = -1;
    public int index = -1;

    public CacheOperation(EditConstants.OpType opType, int op, int[] intParams, float[] floatParams, boolean flag,
                          int engineId, String paramString, String maskCacheName, ParamScaler scaler,
                          int width, int height) {
        this.opType = opType;
        this.op = op;
        this.intParams = intParams;
        this.floatParams = floatParams;
        this.flag = flag;
        this.engineId = engineId;
        this.paramString = paramString;
        this.maskCacheName = maskCacheName;
        this.scaler = scaler;
        this.width = width;
        this.height = height;
    }
}
