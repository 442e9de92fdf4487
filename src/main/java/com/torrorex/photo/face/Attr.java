/*
 * Wraps a native face-attribute library behind synchronized static methods, so each public call
 * into the native code holds the class lock and these calls run one at a time. initialize must run
 * first: it initializes BaseProcess, loads the face attribute library via SoLoader, and unpacks
 * the data_v21 zip asset into an "attr" folder under the app's files directory, storing that
 * folder in attrDir. initEnvironment then points the native side at a data folder, while runCheck,
 * detectPoints and alignPoints pass pixel arrays and point buffers straight through.
 */
package com.torrorex.photo.face;

import android.content.Context;

import com.torrorex.photo.image.BaseProcess;

public class Attr {

    public static String attrDir = "";
    private static boolean initialized = false;
    private static boolean modelLoaded = false;
    public static String dataFolder = "data_v21";

    private native static int initEnv(String dir, int used_count);

    private native static int resetEnv();

    private native static int pointDetectEx(int[] image_data, int image_w, int image_h, int[] marks_data,
                                            int[] updatefd_size, int image_size, String dataPath, int landmarksType);

    private native static int pointAlign(int[] PointsData1, int[] PointsData2, int size, float[] data, int align_len);

    private native static int check(int[] imagedata, int imagewidth, int imageheight, String datapath,
                                    int[] usedfd_size, int imagesize, int[] update_faceNum);

    public synchronized static int runCheck(int[] imagedata, int imagewidth, int imageheight, String datapath,
                                            int[] usedfd_size, int imagesize, int[] update_faceNum) {
        return check(imagedata, imagewidth, imageheight, datapath, usedfd_size, imagesize, update_faceNum);
    }

    public synchronized static int detectPoints(int[] image_data, int image_w, int image_h, int[] marks_data,
                                                int image_size, final int[] updatefd_size, int landmarksType) {
        // The native data path here is fixed rather than taken from attrDir. updatefd_size and
        // image_size are passed in the native order, which differs from this method's parameter
        // order.
        return pointDetectEx(image_data, image_w, image_h, marks_data, updatefd_size, image_size, "/data/photokit",
                landmarksType);
    }

    public synchronized static int alignPoints(int[] PointsData1, int[] PointsData2, int size, float[] data) {
        // Zero is always passed as align_len.
        int i = pointAlign(PointsData1, PointsData2, size, data, 0);
        return i;
    }

    public synchronized static int initEnvironment(String dir, boolean a11) {
        // The flag maps true to 0 and false to 1. With dir "/files/attr" the native side gets
        // "/files/attr/data_v21".
        int i = initEnv(dir + "/" + dataFolder, (a11 ? 0 : 1));
        return i;
    }

    public synchronized static int resetEnvironment() {
        int ret = resetEnv();
        return ret;
    }

    public synchronized static void initialize(Context c) {
        if (initialized) {
            return;
        }
        // The flag is set before the loading steps, so later calls return at once however those
        // steps end.
        initialized = true;
        BaseProcess.init(c);
        SoLoader.loadFaceAttrLib(c);
        Context context = c.getApplicationContext();
        attrDir = ZipExtractor.ensureFilesDir(context, "attr");
        ZipExtractor.unzipAsset(context, dataFolder + ".zip", attrDir);
    }
}
