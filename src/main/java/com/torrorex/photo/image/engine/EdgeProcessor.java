package com.torrorex.photo.image.engine;

import android.graphics.Bitmap;

import com.torrorex.photo.image.EditConstants;

/**
 * Each overload takes the edge setting either as an EdgeType or as a raw int. Both return an int.
 */
public interface EdgeProcessor extends ImageOperation {
    public int edge(Bitmap bmpIn, Bitmap bmpOut, EditConstants.EdgeType edgeType);
    public int edge(Bitmap bmpIn, Bitmap bmpOut, int edge);
}
