package com.torrorex.photo.image.effect;

import android.content.Context;
import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;
import com.torrorex.photo.image.engine.DenoiseProcessor;

/**
 * opType is set after super, and the index sent to process is the GpuimageFilter ordinal.
 */
public class GpuImageProcessor extends BaseFilterProcessor implements DenoiseProcessor {
    public GpuImageProcessor(Context context, EditConstants.Callback2 callback2) {
        super(context, callback2);
        this.opType = EditConstants.OpType.OP_GPUIMAGE;
    }

    private int gpuImageIndex(EditConstants.GpuimageFilter type) {
        return type.ordinal();
    }

    /**
     * A null gpuImageType throws NullPointerException in gpuImageIndex before process is reached.
     */
    @Override
    public int applyGpuImage(Bitmap srcBitmap, Bitmap dstBitmap, EditConstants.GpuimageFilter gpuImageType) {
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuImageIndex(gpuImageType), true);
    }

    /**
     * Valid ids run from the ordinal of Gpuimage_None to that of Gpuimage_Test inclusive.
     * Constants declared after Gpuimage_Test are refused by id.
     */
    @Override
    public int applyGpuImageById(Bitmap srcBitmap, Bitmap dstBitmap, int gpuImageType) {
        // ids outside the enum range are rejected
        if (gpuImageType < EditConstants.GpuimageFilter.Gpuimage_None.ordinal() || gpuImageType > EditConstants.GpuimageFilter.Gpuimage_Test.ordinal()) {
            // -3 returns before process is called.
            return -3;
        }
        int[] paints = new int[]{};
        float[] paintf = new float[]{};
        return this.process(srcBitmap, dstBitmap, paints, paintf, gpuImageType, true);
    }
}
