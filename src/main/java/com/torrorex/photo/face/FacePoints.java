package com.torrorex.photo.face;

import android.graphics.Point;
import android.graphics.Rect;

import com.torrorex.photo.image.engine.ParamScaler;

/**
 * One detected face: its bounds, its landmark points and its size class (0 for a small face up to
 * 4 for a face filling the image).
 */
public class FacePoints {
    private final Rect bounds;
    private final Point[] points;
    private final int size;
    private boolean adjusted = false;

    public FacePoints(Rect bounds, Point[] points, int size) {
        this.bounds = new Rect(bounds);
        this.points = points;
        this.size = size;
    }

    public boolean isAdjusted() {
        return adjusted;
    }

    /**
     * Moves every landmark that lies outside the face bounds onto the nearest bound.
     */
    public void adjust() {
        for (Point p : points) {
            p.x = Math.max(bounds.left, Math.min(bounds.right, p.x));
            p.y = Math.max(bounds.top, Math.min(bounds.bottom, p.y));
        }
        adjusted = true;
    }

    public Point[] getPoints() {
        return points;
    }

    /**
     * The face bounds as left, top, right, bottom.
     */
    public int[] getFaceData() {
        return new int[]{bounds.left, bounds.top, bounds.right, bounds.bottom};
    }

    public int getSize() {
        return size;
    }

    /**
     * Writes the x of points start to start + count - 1 from params[xOffset] and their y from
     * params[yOffset], and marks those slots for scaling.
     */
    public void fillParams(int[] params, int xOffset, int yOffset, int start, int count, ParamScaler scaler) {
        for (int i = 0; i < count && start + i < points.length; i++) {
            params[xOffset + i] = points[start + i].x;
            params[yOffset + i] = points[start + i].y;
            if (scaler != null) {
                scaler.addIntIndex(xOffset + i).addIntIndex(yOffset + i);
            }
        }
    }
}
