/*
 * Plain value holder that CameraManager.getCameraConfig fills with preview, picture and
 * orientation data.
 */
package com.torrorex.xcamera.core;

public class PreviewSize {

    public int previewWidth;
    public int previewHeight;
    public int orientation;
    public boolean frontFacing;
    public int pictureWidth;
    public int pictureHeight;
}
