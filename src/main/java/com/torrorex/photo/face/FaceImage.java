package com.torrorex.photo.face;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

/**
 * An image (bitmap or file) with one chosen face: its bounds and landmark points.
 */
public class FaceImage {
    /**
     * First value of the aligned point layout: marker, centre x, centre y, count, x0, y0, ...
     */
    public static final int ALIGNED_MARK = 9989;

    private final Bitmap bitmap;
    private final String path;
    private int[] faceData;
    private Point[] points;
    private boolean aligned;

    public FaceImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.path = null;
    }

    public FaceImage(String path) {
        this.bitmap = null;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * faceData: left, top, right, bottom of the face; aligned: the points are in aligned layout.
     */
    public void setFace(int[] faceData, Point[] points, boolean aligned) {
        this.faceData = faceData;
        this.points = points;
        this.aligned = aligned;
    }

    public boolean isAligned() {
        return aligned && points != null;
    }

    /**
     * A mutable copy of the image: decoded from the file, else copied from the bitmap, else drawn
     * into reuse when that is given and mutable.
     */
    public Bitmap buildBitmap(Bitmap reuse) {
        Bitmap source = path != null ? BitmapFactory.decodeFile(path) : bitmap;
        if (source == null) {
            return null;
        }
        Bitmap out;
        if (reuse != null && !reuse.isRecycled() && reuse.isMutable()) {
            new Canvas(reuse).drawBitmap(source, null, new Rect(0, 0, reuse.getWidth(), reuse.getHeight()), null);
            out = reuse;
        } else {
            out = source.copy(Bitmap.Config.ARGB_8888, true);
        }
        if (source != bitmap) {
            source.recycle();
        }
        return out;
    }

    /**
     * The points as x0, y0, x1, y1, ... (100 values, unused slots 0).
     */
    public int[] getPointData() {
        int[] data = new int[100];
        for (int i = 0; points != null && i < points.length && i * 2 + 1 < data.length; i++) {
            data[i * 2] = points[i].x;
            data[i * 2 + 1] = points[i].y;
        }
        return data;
    }

    /**
     * The points in aligned layout: ALIGNED_MARK, the face centre, the count, then x0, y0, ...
     */
    public int[] getAlignedPointData() {
        int[] data = new int[100];
        int count = points == null ? 0 : Math.min(points.length, (data.length - 4) / 2);
        data[0] = ALIGNED_MARK;
        if (faceData != null) {
            data[1] = (faceData[0] + faceData[2]) / 2;
            data[2] = (faceData[1] + faceData[3]) / 2;
        }
        data[3] = count;
        for (int i = 0; i < count; i++) {
            data[4 + i * 2] = points[i].x;
            data[5 + i * 2] = points[i].y;
        }
        return data;
    }

    /**
     * A copy of original with this image's face area drawn over the same area.
     */
    public Bitmap applyTo(Bitmap original) {
        if (original == null || original.isRecycled()) {
            return null;
        }
        Bitmap out = original.copy(Bitmap.Config.ARGB_8888, true);
        Bitmap face = buildBitmap(null);
        if (face != null && faceData != null) {
            Rect r = new Rect(faceData[0], faceData[1], faceData[2], faceData[3]);
            new Canvas(out).drawBitmap(face, r, r, null);
            face.recycle();
        }
        return out;
    }
}
