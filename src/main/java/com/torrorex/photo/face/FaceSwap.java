/*
 * Swaps a face from one image into another using the native processing modules. Each image is
 * wrapped in a FaceImage built from either a bitmap or a file path. Faces are found with
 * FaceDetector or supplied through the set methods, then applyFaces adjusts one chosen face per
 * image and hands its face data and points to that FaceImage. mergeImages builds both bitmaps,
 * picks aligned point data where an image reports it is aligned, passes everything to
 * ImagePreProcess.transferFace and returns the built source bitmap. The static init loads the
 * shared native modules once per process.
 */
package com.torrorex.photo.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.torrorex.photo.image.BaseProcess;
import com.torrorex.photo.image.ImagePreProcess;

import java.util.ArrayList;
import java.util.List;

public class FaceSwap {

    private static boolean initialized = false;
    public static final boolean enabled = true;

    private final Context context;
    private FaceImage sourceImage;
    private FaceImage targetImage;

    private List<FacePoints> sourceFaces = new ArrayList<>();
    private List<FacePoints> targetFaces = new ArrayList<>();

    public FaceSwap(Context c, Bitmap source, Bitmap target) {
        context = c;
        if (source != null) {
            sourceImage = new FaceImage(source);
        }
        if (target != null) {
            targetImage = new FaceImage(target);
        }
    }

    /**
     * Path-based images keep only the path, so detection decodes the file into a temporary bitmap
     * on each call.
     */
    public FaceSwap(Context c, String sourcePath, String targetPath){
        context = c;
        if (sourcePath != null) {
            sourceImage = new FaceImage(sourcePath);
        }
        if (targetPath != null) {
            targetImage = new FaceImage(targetPath);
        }
    }

    public int setSourceFaces(List<FacePoints> facePoints){
        sourceFaces.clear();
        sourceFaces.addAll(facePoints);
        return facePoints.size();
    }

    public int setTargetFaces(List<FacePoints> facePoints){
        targetFaces.clear();
        targetFaces.addAll(facePoints);
        return facePoints.size();
    }

    /**
     * Returns the face count on success, -11 if decoding or detection fails, -12 if no face is
     * found, and 0 without a source image. On failure the earlier face list is kept.
     */
    public int detectSourceFaces() {
        int ret = 0;
        if (sourceImage != null) {
            List<FacePoints> faces = new ArrayList<>();
            boolean success;
            if (sourceImage.getPath() != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(sourceImage.getPath());
                // A failed decode short-circuits, so the detector never sees a null bitmap and the
                // result falls into the -11 code.
                success = bitmap != null && FaceDetector.detect(context, bitmap, faces, 0, false);
                if (bitmap != null) {
                    // The decoded bitmap is only needed for detection, so its pixel memory is
                    // released right away.
                    bitmap.recycle();
                }
            } else {
                success = FaceDetector.detect(context, sourceImage.getBitmap(), faces, 0, false);
            }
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
     * Mirrors detectSourceFaces, using the codes -21 and -22.
     */
    public int detectTargetFaces() {
        int ret = 0;
        if (targetImage != null) {
            List<FacePoints> faces = new ArrayList<>();
            boolean success;
            if (targetImage.getPath() != null) {
                Bitmap bitmap = BitmapFactory.decodeFile(targetImage.getPath());
                success = bitmap != null && FaceDetector.detect(context, bitmap, faces, 0, false);
                if (bitmap != null) {
                    bitmap.recycle();
                }
            } else {
                success = FaceDetector.detect(context, targetImage.getBitmap(), faces, 0, false);
            }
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

    public FacePoints getSourceFace(int sourceIndex){
        if(sourceIndex < 0 || sourceIndex >= sourceFaces.size()){
            return null;
        }
        return sourceFaces.get(sourceIndex);
    }

    public FacePoints getTargetFace(int targetIndex){
        if(targetIndex < 0 || targetIndex >= targetFaces.size()){
            return null;
        }
        return targetFaces.get(targetIndex);
    }

    /**
     * Returns -1 for a bad source index, -2 for a bad target index, or else 0 after both
     * FaceImages have been given their face.
     */
    public int applyFaces(int sourceIndex, int targetIndex){
        int ret = 0;
        if(sourceIndex < 0 || sourceIndex >= sourceFaces.size()){
            ret = -1;
        }else if(targetIndex < 0 || targetIndex >= targetFaces.size()){
            ret = -2;
        }else{
            FacePoints targetFace = targetFaces.get(targetIndex);
            // Each face is adjusted before its data and points are handed over, so setFace
            // receives the adjusted points.
            targetFace.adjust();
            targetImage.setFace(targetFace.getFaceData(), targetFace.getPoints(), true);
            FacePoints sourceFace = sourceFaces.get(sourceIndex);
            sourceFace.adjust();
            sourceImage.setFace(sourceFace.getFaceData(), sourceFace.getPoints(), true);
        }
        return ret;
    }

    public Bitmap getResult() {
        Bitmap dst = mergeImages();
        return dst;
    }

    public void release() {}

    public Bitmap mergeImages(){
        Bitmap dst = null;
        Bitmap source = null;
        Bitmap target = null;
        if (sourceImage != null && targetImage != null) {
            // Both bitmaps are built before the null check, so if either build returns null the
            // merge is skipped and a log line is written.
            source = sourceImage.buildBitmap(null);
            target = targetImage.buildBitmap(null);
            int[] sourceData = null;
            int[] targetData = null;
            // Aligned point data is used when the image reports alignment, and raw point data is
            // used otherwise.
            if (sourceImage.isAligned()) {
                sourceData = sourceImage.getAlignedPointData();
            } else {
                sourceData = sourceImage.getPointData();
            }
            if (targetImage.isAligned()) {
                targetData = targetImage.getAlignedPointData();
            } else {
                targetData = targetImage.getPointData();
            }
            if (source != null && target != null) {
                // transferFace takes the target first and the source second, and the built source
                // bitmap itself is what gets returned.
                ImagePreProcess.transferFace(target, source, targetData, sourceData, false);
                dst = source;
            } else {
                Log.d("photokit-null", "bitmap null");
            }
        }
        return dst;
    }

    /**
     * Returns null unless both images exist. Otherwise the result comes from the source image's
     * applyTo on the given bitmap.
     */
    public Bitmap applyMakeup(Bitmap original, int beautyLevel) {
        Bitmap dst = null;
        if (sourceImage != null && targetImage != null) {
            dst = sourceImage.applyTo(original);
        }
        return dst;
    }

    /**
     * Runs the same load steps as FaceLandmarks.init, but under this class's own flag, which is
     * set only after every step returns.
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
