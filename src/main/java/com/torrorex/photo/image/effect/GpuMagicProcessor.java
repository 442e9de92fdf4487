package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.EdgeProcessor;

/**
 * opType is set after super, and the index sent to process is the GpumagicFilter ordinal.
 */
public class GpuMagicProcessor extends BaseFilterProcessor implements EdgeProcessor {
    public GpuMagicProcessor(Context context, EditConstants.Callback2 callback2) {
        super(context, callback2);
        this.opType = EditConstants.OpType.OP_GPUMAGIC;
    }

    private int gpuMagicIndex(EditConstants.GpumagicFilter type) {
        return type.ordinal();
    }

    /**
     * A null gpuMagicType throws NullPointerException in gpuMagicIndex before process is reached.
     */
    @Override
    public int applyGpuMagic(Bitmap srcBitmap, Bitmap dstBitmap, EditConstants.GpumagicFilter gpuMagicType) {
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuMagicIndex(gpuMagicType), true);
    }

    /**
     * Valid ids run from the ordinal of Gpumagic_None to that of Gpumagic_Test inclusive.
     * Constants declared after Gpumagic_Test are refused by id.
     */
    @Override
    public int applyGpuMagicById(Bitmap srcBitmap, Bitmap dstBitmap, int gpuMagicType) {
        // ids outside the enum range are rejected
        if (gpuMagicType < EditConstants.GpumagicFilter.Gpumagic_None.ordinal() || gpuMagicType > EditConstants.GpumagicFilter.Gpumagic_Test.ordinal()) {
            // -3 returns before process is called.
            return -3;
        }
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuMagicType, true);
    }
}
