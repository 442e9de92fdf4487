package com.torrorex.photo.image.service;

/**
 * One classification result: the class index, its confidence and up to four labels.
 */
public class RstData {
    private final int index;
    private final float confidence;
    private final String[] labels = new String[4];

    public RstData(int index, float confidence) {
        this.index = index;
        this.confidence = confidence;
    }

    public int getIndex() {
        return index;
    }

    public float getConfidence() {
        return confidence;
    }

    public void setLabel(int slot, String label) {
        labels[slot] = label;
    }
}
