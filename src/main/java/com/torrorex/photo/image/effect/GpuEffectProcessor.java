package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.SharpenProcessor;

/**
 * opType is set after super, and the index sent to process is the GpuEffectType ordinal.
 */
public class GpuEffectProcessor extends BaseFilterProcessor implements SharpenProcessor {
    public GpuEffectProcessor(Context context, EditConstants.Callback2 callback2) {
        super(context, callback2);
        this.opType = EditConstants.OpType.OP_GPUEFFECT;
    }

    private int gpuEffectIndex(EditConstants.GpuEffectType type) {
        return type.ordinal();
    }

    /**
     * A null gpuEffectType throws NullPointerException in gpuEffectIndex before process is
     * reached.
     */
    @Override
    public int applyGpuEffect(Bitmap srcBitmap, Bitmap dstBitmap, EditConstants.GpuEffectType gpuEffectType) {
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuEffectIndex(gpuEffectType), true);
    }

    /**
     * Valid ids run from the ordinal of Gpueffect_None to that of Gpueffect_Test inclusive.
     * Constants declared after Gpueffect_Test are refused by id.
     */
    @Override
    public int applyGpuEffectById(Bitmap srcBitmap, Bitmap dstBitmap, int gpuEffectType) {
        // ids outside the enum range are rejected
        if (gpuEffectType < EditConstants.GpuEffectType.Gpueffect_None.ordinal() || gpuEffectType > EditConstants.GpuEffectType.Gpueffect_Test.ordinal()) {
            // -3 returns before process is called.
            return -3;
        }
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuEffectType, true);
    }
}
