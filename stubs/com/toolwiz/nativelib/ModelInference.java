// Stand-in for the native model runtime of the AI library libbtowsai (not available): a model
// loads with no outputs, feeding and running do nothing, and fetching leaves the outputs at zero,
// so an inference returns no result.
package com.toolwiz.nativelib;

import java.util.Arrays;

public class ModelInference {
    private final String modelPath;

    public ModelInference(String modelPath, int threads) {
        this.modelPath = modelPath;
    }

    /**
     * Number of values the model writes for output name: 0, no model is loaded.
     */
    public int outputSize(String name) {
        return 0;
    }

    public void feed(String name, int[] dims, float[] data) {
    }

    public void run(String[] outputNames) {
    }

    public void fetch(String name, float[] outputs) {
        Arrays.fill(outputs, 0f);
    }

    public void close() {
    }
}
