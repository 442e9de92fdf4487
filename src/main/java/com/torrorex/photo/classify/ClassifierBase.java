package com.torrorex.photo.classify;

import android.content.Context;

import com.toolwiz.nativelib.ModelInference;

/**
 * Base of the image classifiers: the model runtime, its input and output names, the input buffer
 * (imageSize by imageSize by 3 values) and the output scores.
 */
public class ClassifierBase {
    protected ModelInference inference;
    protected String inputName;
    protected String outputName;
    protected String[] outputNames;
    protected int imageSize;
    protected float[] pixels;
    protected float[] outputs;

    /**
     * Loads the model file from dir (which ends in a separator) with the given thread count, for
     * square inputs of size pixels.
     */
    public void initModel(Context context, String dir, String file, int threads, int size, String inputName,
                          String outputName) {
        this.inputName = inputName;
        this.outputName = outputName;
        this.outputNames = new String[]{outputName};
        this.imageSize = size;
        this.pixels = new float[size * size * 3];
        this.inference = new ModelInference(dir + file, threads);
        this.outputs = new float[inference.outputSize(outputName)];
    }

    public void close() {
        if (inference != null) {
            inference.close();
            inference = null;
        }
    }
}
