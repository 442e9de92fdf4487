/*
 * Holds a source and a target bitmap, finds faces in each, and turns a chosen pair of faces into
 * landmark coordinates. Faces come either from FaceDetector through detectSourceFaces and
 * detectTargetFaces or from the set methods. matchFacePoints then adjusts the chosen faces and
 * stores their point arrays, which getLandmarks needs before it yields anything. getLandmarks
 * flattens both point arrays, copies the target bitmap and appends the target's landmark points to
 * the caller's list. The static init loads the shared native modules once per process.
 */
package com.torrorex.photo.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.ImagePreProcess;

import java.util.ArrayList;
import java.util.List;

public class FaceLandmarks {

    private static boolean initialized = false;

    private final Context context;
    private Bitmap sourceBitmap;
    private Bitmap targetBitmap;

    /**
     * Each list is replaced only by a successful detection or a set call, so a failed detection
     * leaves the earlier faces in place.
     */
    private List<FacePoints> sourceFaces = new ArrayList<>();
    private List<FacePoints> targetFaces = new ArrayList<>();

    /**
     * Both stay null until matchFacePoints succeeds, and getLandmarks returns null while either is
     * null.
     */
    private Point[] sourcePoints = null;
    private Point[] targetPoints = null;

    public FaceLandmarks(Context c, Bitmap source, Bitmap target) {
        context = c;
        if (source != null) {
            sourceBitmap = source;
        }
        if (target != null) {
            targetBitmap = target;
        }
    }

    /**
     * Copies the given faces into this object's own list, so later changes to the caller's list
     * don't affect it, and returns how many were stored.
     */
    public int setSourceFaces(List<FacePoints> facePoints) {
        sourceFaces.clear();
        sourceFaces.addAll(facePoints);
        return facePoints.size();
    }

    public int setTargetFaces(List<FacePoints> facePoints) {
        targetFaces.clear();
        targetFaces.addAll(facePoints);
        return facePoints.size();
    }

    /**
     * Returns the face count on success, -11 if the detector fails, -12 if it finds no faces, and
     * 0 when there is no source bitmap.
     */
    public int detectSourceFaces() {
        int ret = 0;
        if (sourceBitmap != null) {
            List<FacePoints> faces = new ArrayList<>();
            boolean success = FaceDetector.detect(context, sourceBitmap, faces, 0, false);
            if (!success) {
                ret = -11;
            } else if (faces != null && faces.size() >= 1) {
                sourceFaces.clear();
                sourceFaces.addAll(faces);
                ret = faces.size();
            } else {
                ret = -12;
            }
        }
        return ret;
    }

    /**
     * Uses the same codes as detectSourceFaces moved into the twenties: -21 for detector failure
     * and -22 for no faces.
     */
    public int detectTargetFaces() {
        int ret = 0;
        if (targetBitmap != null) {
            List<FacePoints> faces = new ArrayList<>();
            boolean success = FaceDetector.detect(context, targetBitmap, faces, 0, false);
            if (!success) {
                ret = -21;
            } else if (faces != null && faces.size() >= 1) {
                targetFaces.clear();
                targetFaces.addAll(faces);
                ret = faces.size();
            } else {
                ret = -22;
            }
        }
        return ret;
    }

    public FacePoints getSourceFace(int sourceIndex) {
        if (sourceIndex < 0 || sourceIndex >= sourceFaces.size()) {
            return null;
        }
        return sourceFaces.get(sourceIndex);
    }

    public FacePoints getTargetFace(int targetIndex) {
        if (targetIndex < 0 || targetIndex >= targetFaces.size()) {
            return null;
        }
        return targetFaces.get(targetIndex);
    }

    /**
     * Returns -1 for a bad source index, -2 for a bad target index, or else 0 after storing both
     * faces' points.
     */
    public int matchFacePoints(int sourceIndex, int targetIndex) {
        int ret = 0;
        if (sourceIndex < 0 || sourceIndex >= sourceFaces.size()) {
            ret = -1;
        } else if (targetIndex < 0 || targetIndex >= targetFaces.size()) {
            ret = -2;
        } else {
            FacePoints targetFace = targetFaces.get(targetIndex);
            boolean adjusted = targetFace.isAdjusted();
            if(!adjusted){
                targetFace.adjust();
                adjusted = true;
            }
            targetPoints = targetFace.getPoints();
            FacePoints sourceFace = sourceFaces.get(sourceIndex);
            // By this point adjusted is true on every path, so the source face is adjusted on each
            // call.
            if(adjusted){
                sourceFace.adjust();
            }
            sourcePoints = sourceFace.getPoints();
        }
        return ret;
    }

    /**
     * Copies the first 45 points as x,y pairs into slots 0 to 89, leaving slots 90 to 99 zero, so
     * points must hold at least 45 entries. For example, points[1] = (12, 30) lands in slots 2 and
     * 3.
     */
    public int[] pointsToArray(Point[] points) {
        int[] pointArray = new int[100];
        int count = 45;
        for (int i = 0; i < count; i ++) {
            Point point = points[i];
            pointArray[i * 2] = point.x;
            pointArray[i * 2 + 1] = point.y;
        }
        return pointArray;
    }

    public Bitmap getLandmarks(List<Point> points) {
        Bitmap dst = null;
        Bitmap source = null;
        Point point = null;
        if (sourcePoints != null && targetPoints != null) {
            int[] sourcePointArray = pointsToArray(sourcePoints);
            int[] targetPointArray = pointsToArray(targetPoints);
            // A mutable ARGB_8888 copy is returned, so the caller can draw on it without touching
            // targetBitmap.
            dst = targetBitmap.copy(Bitmap.Config.ARGB_8888, true);
            source = sourceBitmap;
            // The returned copy is not changed here and only the points list grows. If the marker
            // check fails, dst is still returned with no points added.
            if (dst != null && source != null) {
                // 9989 marks a valid layout: [marker, x, y, count, x0, y0, x1, y1, ...]
                if (targetPointArray[0] == 9989) {
                    point = new Point(targetPointArray[1], targetPointArray[2]);
                    points.add(point);
                    // count comes from the point data. Values above 43 read the zero slots, and
                    // values above 48 are capped at the end of the 100-slot array.
                    int count = Math.min(targetPointArray[3], (targetPointArray.length - 4) / 2);
                    for (int i = 0; i < count; i ++) {
                        point = new Point(targetPointArray[i * 2 + 4], targetPointArray[i * 2 + 5]);
                        points.add(point);
                    }

                }
            } else {
                Log.d("photokit-null", "bitmap null");
                dst = null;
            }
        }
        return dst;
    }

    /**
     * initialized is set only after every step returns, so a call that throws leaves the flag
     * false and the next call runs all steps again.
     */
    public static boolean init(Context c) {
        if (!initialized) {
            Attr.initialize(c);
            ImagePreProcess.init(c);
            BaseProcess.init(c);
            FaceEngine.init(c);
            initialized = true;
        }
        return initialized;
    }
}
