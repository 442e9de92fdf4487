/*
 * Classifies the scene in a photo using a model run by the inference engine inherited from
 * ClassifierBase. getInstance calls initModels, which loads the native library, unzips the model
 * archive and records modelPath, doing this work once per process. On first use getInstance then
 * builds the shared instance through create, which loads place.crz and registers four label config
 * files with GuideHelper. classify decodes an image file at a reduced size, draws it rotated into
 * a reused 224 by 224 bitmap and passes it to classifyBitmap. classifyBitmap runs the model, keeps
 * up to five scores above the threshold from highest down, and labels each from the four config
 * files.
 */
package com.torrorex.photo.classify;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.torrorex.filter.util.BitmapUtils;
import com.torrorex.photo.face.SoLoader;
import com.torrorex.photo.face.ZipExtractor;
import com.torrorex.photo.image.service.RstData;
import com.torrorex.sdkguide.GuideHelper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

/**
 * 场景识别
 *
 */
public class PlaceClassifier extends ClassifierBase {

    private static final String INPUT_NAME = "Input";
    private static final String OUTPUT_NAME = "Output";

    private static final int INPUT_SIZE = 224;
    private static final int DEFAULT_SCALE = -1;
    private static final int DEFAULT_OFFSET = 0;
    private static final float DEFAULT_THRESHOLD = 0.1f;
    /**
     * Becomes inputSize for remapBitmap; it is separate from INPUT_SIZE, which sets the 224-pixel
     * side of the bitmap drawn in classify.
     */
    private static final int DEFAULT_INPUT_SIZE = 0;

    /**
     * Shared instance, guarded by the class lock in both getInstance and release.
     */
    private static PlaceClassifier instance = null;
    static String[] configFiles = {"placeClass.cfg", "placeObj.cfg", "placeParent.cfg", "placeTag.cfg"};
    static String modelFile = "place.crz";

    /**
     * Set once initModels finishes, and not cleared by release, so later getInstance calls skip
     * the unzip.
     */
    private static boolean initialized = false;

    public static String modelDir = "classifymodels_v3";
    public static String modelPath = "";

    /**
     * 识别结果阈值
     */
    private float threshold = DEFAULT_THRESHOLD;
    private int inputSize;
    private int outputScale;
    private int outputOffset;
    private int sampleRate = 1;
    /**
     * Reused across classify calls and created again only when missing or recycled.
     */
    private Bitmap cachedBitmap = null;

    /**
     * 获取一个场景识别实例
     *
     * @return 场景识别实例
     */
    public synchronized static PlaceClassifier getInstance(Context context, String modelDir) {

        initModels(context, true);

        if (instance == null) {
            instance = create(context, modelDir, INPUT_SIZE, DEFAULT_SCALE, DEFAULT_OFFSET, DEFAULT_THRESHOLD, DEFAULT_INPUT_SIZE, INPUT_NAME, OUTPUT_NAME);
        }
        return instance;
    }

    /**
     * 手动释放实例
     */
    public synchronized void release() {
        // Locking the class as well keeps release from interleaving with the static synchronized
        // getInstance.
        synchronized (PlaceClassifier.class) {
            instance.close();
            instance = null;
        }
    }

    /**
     * 获取分类器实例
     *
     * @param context          安卓的上下文
     * @param modelPath        模型文件路径
     */
    public static PlaceClassifier create(Context context,
                                         String modelPath,
                                         int size,
                                         int outputScale,
                                         int outputOffset,
                                         float threshold,
                                         int inputSize,
                                         String inputName,
                                         String outputName
    ) {
        PlaceClassifier c = new PlaceClassifier();
        String aimName = modelFile;
        c.initModel(context, modelPath, aimName, 1, size, inputName, outputName);
        c.outputScale = outputScale;
        c.outputOffset = outputOffset;
        c.threshold = threshold;
        c.inputSize = inputSize;

        for (int i = 0; i < configFiles.length; i++) {
            // Each config is registered under its file name. The path is modelPath with the name
            // appended and no separator added, so modelPath needs a trailing separator.
            GuideHelper.pushLabelEx(configFiles[i], modelPath + configFiles[i], 0L);
        }

        return c;
    }

    /**
     * 分类操作
     *
     * @param filename 图片路径
     * @return 识别结果列表
     */
    public synchronized List<RstData> classify(String filename) {
        int scale = 1;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // Decodes only the bounds, without pixels. For an unreadable file the sizes are not
        // positive, scale stays 1 and the full decode below returns null.
        BitmapFactory.decodeFile(filename, opts);
        int w = opts.outWidth;
        int h = opts.outHeight;
        int m = w > h ? h : w;

        if (m > INPUT_SIZE) {
            // 计算采样率
            while (m / scale / 2 > INPUT_SIZE) {
                scale *= 2;
            }
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = scale;
        Bitmap src = BitmapFactory.decodeFile(filename, opts);
        if (src == null) {
            // Undecodable file: empty result rather than an exception.
            return new ArrayList<>();
        }
        int orientation = BitmapUtils.getExifRotation(filename);
        if (null == cachedBitmap || cachedBitmap.isRecycled()) {
            cachedBitmap = Bitmap.createBitmap(INPUT_SIZE, INPUT_SIZE, Bitmap.Config.ARGB_8888);
        }
        BitmapUtils.drawRotated(src, cachedBitmap, orientation);
        // The source is no longer needed once drawn into the cached bitmap.
        src.recycle();
        return classifyBitmap(cachedBitmap);
    }

    /**
     * 分类操作
     */
    public synchronized List<RstData> classifyBitmap(Bitmap inputBitmap) {
        // Fills the inherited pixel buffer from the bitmap, which is then fed as one image of
        // shape 1 by imageSize by imageSize by 3.
        GuideHelper.remapBitmap(inputBitmap, pixels, inputSize, sampleRate);
        inference.feed(inputName, new int[]{1, imageSize, imageSize, 3}, pixels);
        long startime = System.currentTimeMillis();
        inference.run(outputNames);
        Log.e("tooken-rec", "spend:" + (System.currentTimeMillis() - startime));
        inference.fetch(outputName, outputs);

        // 置信度从高到低排序
        PriorityQueue<RstData> pq =
                new PriorityQueue<>(
                        5,
                        new Comparator<RstData>() {
                            @Override
                            public int compare(RstData lhs, RstData rhs) {
                                // Arguments reversed, so poll returns the highest confidence
                                // first; 5 is only the starting capacity.
                                return Float.compare(rhs.getConfidence(), lhs.getConfidence());
                            }
                        });
        for (int i = 0; i < outputs.length; ++i) {
            // Only scores strictly above the threshold, 0.1 by default, are kept.
            if (outputs[i] > threshold) {
                pq.add(new RstData(i, outputs[i]));
            }
        }
        List<RstData> results = new ArrayList<>();
        // Caps the results at five, and indexs keeps their class indices in the same order.
        int size = Math.min(pq.size(), 5);
        int indexs[] = new int[size];
        for (int i = 0; i < size; i++) {
            RstData rst = pq.poll();
            indexs[i] = rst.getIndex();
            results.add(rst);
        }

        for (int i = 0; i < configFiles.length; i++) {
            String strLabels = GuideHelper.readLabelEx(indexs, configFiles[i], outputScale, outputOffset);
            if (!TextUtils.isEmpty(strLabels)) {
                String[] labelsArr = strLabels.split("\n");
                // Lines are matched to results by position, so if the line count differs from
                // size, that config's labels are left unset for every result.
                if (labelsArr.length == size) {
                    for (int j = 0; j < size; j++) {
                        results.get(j).setLabel(i, labelsArr[j]);
                    }
                }
            }
        }

        return results;
    }

    /**
     * 初始化
     */
    public static boolean initModels(Context context, boolean bReloadLib) {
        if (!initialized) {

            if (bReloadLib) {
                // The native library is loaded only when bReloadLib is true, and only on the first
                // successful call.
                SoLoader.loadAiLib(context);
            }

            modelPath = ZipExtractor.ensureFilesDir(context, "classifymodels_v3");
            ZipExtractor.unzipAsset(context, modelDir + ".zip", modelPath);

            initialized = true;
        }
        return initialized;
    }


}
